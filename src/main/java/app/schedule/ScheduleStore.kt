/*
 * Keeps scheduled tasks and their run records in preferences as JSON, copies older
 * plain-preference data into a secure store, and publishes both lists as StateFlows. The same six
 * fields also serve four other roles, chosen by the constructor: callbacks for a text action mode
 * menu, an injection lookup description, tables of drawable ids for tint lookups, and a JSON
 * catalog kept in a file. Each method casts the fields to the types its own constructor stored, so
 * a method only works on an instance built by the matching constructor; any other call fails with
 * a ClassCastException. Mutating schedule methods are @Synchronized on the instance, update the
 * in-memory flow first and then write the whole list back.
 */
package app.schedule

import actionmode.MenuItemOption
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.content.res.AppCompatResources
import app.prefs.EncryptedPrefsProvider
import app.prefs.PlaintextFallbackPreferences
import app.session4.SortComparator
import catalog.BuiltInCatalog
import app.runtime.ChatAgent as CatalogEntry
import app.runtime.SystemPromptState as CatalogFile
import androidx.compose.ui.geometry.Rect as Bounds
import androidx.core.graphics.ColorUtils as ColorMixer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.koin.core.logger.Logger as InjectionLogger
import org.koin.ext.getFullName
import org.koin.core.parameter.ParametersHolder as InjectionParameters
import org.koin.core.qualifier.Qualifier as InjectionQualifier
import schedule.RunStatus
import schedule.Schedule
import schedule.ScheduleRun
import schedule.ScheduleSerializers
import org.koin.core.scope.Scope as InjectionScope
import storage.putString
import androidx.appcompat.widget.ResourceManagerInternal as DrawableResources
import widget.DrawableTintManager
import widget.ThemeColors
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.reflect.KClass

/**
 * Holds six values whose meaning depends on the constructor used: the schedule store (context),
 * the text action mode callbacks, an injection resolution context, the tint resource tables,
 * or a file-backed catalog.
 */
@Suppress("UNCHECKED_CAST")
class ScheduleStore {

    /**
     * Holds the resource string, the destroy callback, the logger, an id table or the catalog
     * file, depending on the constructor; backing is the secure preferences, the Copy callback,
     * the scope, an id table or the Json instance.
     */
    @JvmField
    val source: Any?

    @JvmField
    var backing: Any?

    @JvmField
    var itemsState: Any?

    @JvmField
    var items: Any?

    @JvmField
    var extraState: Any?

    @JvmField
    var extra: Any?

    constructor(context: Context) {
        source = context.getString(2131756078)
        // The older plain store; the secure store's name is this name plus "_secure".
        val schedules: SharedPreferences =
            context.getSharedPreferences(SCHEDULES_PREFS_NAME, Context.MODE_PRIVATE)

        // Values still found in the plain preferences are migrated into the secure ones.
        val prefs: SharedPreferences =
            EncryptedPrefsProvider.openPreferences(context, "${SCHEDULES_PREFS_NAME}_secure")
        backing = prefs
        // When the provider hands back a PlaintextFallbackPreferences, the copied keys are left in
        // the old store as well.
        val isPlaintextFallback = prefs is PlaintextFallbackPreferences

        val secureSchedules = prefs.getString(KEY_SCHEDULES, null)
        // Secure data wins. Only when it is absent is the plain value read, parsed, copied as the
        // same raw text into the secure store and removed from the plain one. With neither present
        // the list starts empty.
        val loadedSchedules: List<Schedule> = if (secureSchedules != null) {
            ScheduleSerializers.parseSchedules(secureSchedules)
        } else {
            val plainRaw = schedules.getString(KEY_SCHEDULES, null)
            val parsed = plainRaw?.let { ScheduleSerializers.parseSchedules(it) }
            if (plainRaw != null) {
                prefs.putString(KEY_SCHEDULES, plainRaw)
                if (!isPlaintextFallback) {
                    schedules.edit().remove(KEY_SCHEDULES).apply()
                }
            }
            parsed ?: emptyList()
        }
        // The mutable flow stays in itemsState for writes; items holds the read-only view handed
        // out by scheduleFlow.
        val schedulesState = MutableStateFlow(loadedSchedules)
        itemsState = schedulesState
        items = schedulesState.asStateFlow()

        val secureRuns = prefs.getString(KEY_RUNS, null)
        // Same migration as for schedules, under the runs key, ending in extraState and extra.
        val loadedRuns: List<ScheduleRun> = if (secureRuns != null) {
            ScheduleSerializers.parseRuns(secureRuns)
        } else {
            val plainRaw = schedules.getString(KEY_RUNS, null)
            val parsed = plainRaw?.let { ScheduleSerializers.parseRuns(it) }
            if (plainRaw != null) {
                prefs.putString(KEY_RUNS, plainRaw)
                if (!isPlaintextFallback) {
                    schedules.edit().remove(KEY_RUNS).apply()
                }
            }
            parsed ?: emptyList()
        }
        val runsState = MutableStateFlow(loadedRuns)
        extraState = runsState
        extra = runsState.asStateFlow()
    }

    /**
     * The copy, paste, cut and select-all callbacks start as null and are assigned later through
     * the var fields; extra holds a zero-sized Rect.
     */
    constructor(onActionModeDestroy: () -> Unit) {
        source = onActionModeDestroy
        extra = Bounds.Zero
        backing = null
        itemsState = null
        items = null
        extraState = null
    }

    constructor(
        logger: InjectionLogger,
        scope: InjectionScope,
        clazz: KClass<*>,
        qualifier: InjectionQualifier?,
        parameters: InjectionParameters?
    ) {
        source = logger
        backing = scope
        itemsState = clazz
        items = qualifier
        extraState = parameters
        // For a class named com.example.Foo and no qualifier, the text is t:'com.example.Foo' -
        // q:'null', since a null qualifier concatenates as "null".
        extra = "t:'" + clazz.getFullName() + "' - q:'" + qualifier + "'"
    }

    constructor() {
        // getTintListForDrawableRes looks up ids in the backing, extraState and extra arrays set
        // here.
        source = intArrayOf(2131165260, 2131165258, 2131165184)
        backing = intArrayOf(2131165208, 2131165243, 2131165215, 2131165210, 2131165211, 2131165214, 2131165213)
        itemsState = intArrayOf(2131165257, 2131165259, 2131165201, 2131165253, 2131165254, 2131165255, 2131165256)
        items = intArrayOf(2131165233, 2131165199, 2131165232)
        extraState = intArrayOf(2131165251, 2131165261)
        extra = intArrayOf(2131165187, 2131165193, 2131165188, 2131165194)
    }

    constructor(file: File) {
        source = file
        val json = Json { ignoreUnknownKeys = true }
        backing = json
        // A missing, unreadable or malformed file falls back to no custom entries and no
        // selection; ignoreUnknownKeys lets fields this model does not declare be skipped.
        val loaded = runCatching {
            json.decodeFromString(CatalogFile.serializer(), file.readText())
        }.getOrDefault(CatalogFile(emptyList(), null))
        // Built-in entries come first, so findEntry returns a built-in entry even when a custom
        // entry has the same id.
        val entriesState = MutableStateFlow(BuiltInCatalog.entries + loaded.customPresets)
        itemsState = entriesState
        items = entriesState.asStateFlow()
        val selectedState = MutableStateFlow(loaded.selectedPresetId)
        extraState = selectedState
        extra = selectedState.asStateFlow()
    }

    fun findEntry(id: String?): CatalogEntry? {
        // A null id returns null at once instead of matching an entry.
        if (id == null) {
            return null
        }
        return (itemsState as MutableStateFlow<List<CatalogEntry>>).value.firstOrNull { it.id == id }
    }

    /** Removes the schedule and all of its runs. */
    @Synchronized
    fun deleteSchedule(id: String) {
        (itemsState as MutableStateFlow<List<Schedule>>).update { current ->
            current.filter { it.id != id }
        }
        (extraState as MutableStateFlow<List<ScheduleRun>>).update { current ->
            current.filter { it.scheduleId != id }
        }
        // Both lists are saved only after both updates, and the instance lock keeps other writers
        // out between them.
        saveSchedules()
        saveRuns()
    }

    /** Marks a run as finished with the given status; pending and running statuses are ignored. */
    @Synchronized
    fun updateRunStatus(
        runId: String,
        status: RunStatus,
        error: String? = null
    ) {
        // The timestamp is taken before any check and becomes the run's finish time.
        val now = System.currentTimeMillis()
        if (status == RunStatus.PENDING || status == RunStatus.RUNNING) {
            return
        }
        val runsState = extraState as MutableStateFlow<List<ScheduleRun>>
        // An unknown run id, or a run for which isInProgress() returns false, leaves the list
        // unchanged and nothing is saved.
        val run = runsState.value.firstOrNull { it.id == runId } ?: return
        if (!run.isInProgress()) {
            return
        }
        runsState.update { current ->
            current.map {
                // Only the matching run is replaced; the list order is kept.
                if (it.id == runId) it.copy(finishedAtEpochMs = now, status = status, error = error) else it
            }
        }
        saveRuns()
    }

    /**
     * Returns a tint list for a drawable id by checking fixed ids first, then the id tables; it
     * returns null when nothing matches. It needs an instance made by the no-argument constructor.
     */
    fun getTintListForDrawableRes(context: Context, resId: Int): ColorStateList? {
        if (resId == 2131165204) {
            return AppCompatResources.getColorStateList(context, 2131034133)
        }
        if (resId == 2131165250) {
            return AppCompatResources.getColorStateList(context, 2131034136)
        }
        if (resId == 2131165249) {
            // ColorStateList picks the first state set that matches, so disabled must precede
            // checked and the empty set, which matches anything, must come last.
            val states = arrayOfNulls<IntArray>(3)
            val colors = IntArray(3)
            val colorList = ThemeColors.getThemeAttrColorStateList(context, 2130903132)
            // A stateful theme list supplies its own disabled and default colours; otherwise the
            // disabled colour is derived from the theme attribute.
            if (colorList != null && colorList.isStateful) {
                states[0] = ThemeColors.DISABLED_STATE_SET
                colors[0] = colorList.getColorForState(states[0], 0)
                states[1] = ThemeColors.CHECKED_STATE_SET
                colors[1] = ThemeColors.getThemeAttrColor(context, 2130903126)
                states[2] = ThemeColors.EMPTY_STATE_SET
                colors[2] = colorList.defaultColor
            } else {
                states[0] = ThemeColors.DISABLED_STATE_SET
                colors[0] = ThemeColors.getDisabledThemeAttrColor(context, 2130903132)
                states[1] = ThemeColors.CHECKED_STATE_SET
                colors[1] = ThemeColors.getThemeAttrColor(context, 2130903126)
                states[2] = ThemeColors.EMPTY_STATE_SET
                colors[2] = ThemeColors.getThemeAttrColor(context, 2130903132)
            }
            return ColorStateList(states, colors)
        }
        if (resId == 2131165192) {
            return createButtonColorStateList(context, ThemeColors.getThemeAttrColor(context, 2130903125))
        }
        if (resId == 2131165186) {
            // A base colour of 0 is transparent, so pressed and focused become the highlight
            // colour itself.
            return createButtonColorStateList(context, 0)
        }
        if (resId == 2131165191) {
            return createButtonColorStateList(context, ThemeColors.getThemeAttrColor(context, 2130903123))
        }
        // These two ids skip the table checks and reach the final return.
        if (resId != 2131165245 && resId != 2131165246) {
            if (arrayContains(backing as IntArray, resId)) {
                return ThemeColors.getThemeAttrColorStateList(context, 2130903128)
            }
            if (arrayContains(extraState as IntArray, resId)) {
                return AppCompatResources.getColorStateList(context, 2131034132)
            }
            if (arrayContains(extra as IntArray, resId)) {
                return AppCompatResources.getColorStateList(context, 2131034131)
            }
            if (resId == 2131165242) {
                return AppCompatResources.getColorStateList(context, 2131034134)
            }
            return null
        }
        return AppCompatResources.getColorStateList(context, 2131034135)
    }

    /**
     * Item ids are the MenuItemOption ordinals set by addMenuItem; ids 0 to 3 pick the callback in
     * backing, itemsState, items and extraState. A null callback still finishes the mode and
     * returns true. An unknown id returns false and leaves the mode open, and a null item throws.
     */
    fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        val itemId = item!!.itemId
        when (itemId) {
            0 -> (backing as (() -> Unit)?)?.invoke()
            1 -> (itemsState as (() -> Unit)?)?.invoke()
            2 -> (items as (() -> Unit)?)?.invoke()
            3 -> (extraState as (() -> Unit)?)?.invoke()
            else -> return false
        }
        mode?.finish()
        return true
    }

    fun onCreateActionMode(mode: ActionMode?, menu: Menu?) {
        // Both checks throw IllegalArgumentException before any item is added.
        require(menu != null) { "onCreateActionMode requires a non-null menu" }
        require(mode != null) { "onCreateActionMode requires a non-null mode" }
        // An item appears only for a callback that is set, in the same field order
        // onActionItemClicked uses.
        if (backing != null) {
            addMenuItem(MenuItemOption.Copy, menu)
        }
        if (itemsState != null) {
            addMenuItem(MenuItemOption.Paste, menu)
        }
        if (items != null) {
            addMenuItem(MenuItemOption.Cut, menu)
        }
        if (extraState != null) {
            addMenuItem(MenuItemOption.SelectAll, menu)
        }
    }

    /** Writes the non-built-in entries and the selected id to the file; failures are ignored. */
    fun save() {
        val file = source as File
        // Any exception, including a move that cannot be atomic, is swallowed and the previous
        // file stays as it was.
        runCatching {
            val json = backing as Json
            // Built-in entries are dropped because the constructor adds them again from
            // BuiltInCatalog.
            val customEntries = (itemsState as MutableStateFlow<List<CatalogEntry>>).value.filter { !it.builtIn }
            val selectedId = (extraState as MutableStateFlow<String?>).value
            val document = CatalogFile(customEntries, selectedId)
            val text = json.encodeToString(CatalogFile.serializer(), document)
            val parentFile = file.parentFile
            // A bare relative name has no parent, so the text is written in place without staging.
            if (parentFile == null) {
                file.writeText(text)
            } else {
                parentFile.mkdirs()
                // Write to a staged file first, then move it into place atomically.
                val staged = File.createTempFile(file.name + ".", ".staged", parentFile)
                try {
                    staged.writeText(text)
                    Files.move(
                        staged.toPath(),
                        file.toPath(),
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING
                    )
                } finally {
                    // After a successful move the staged path no longer exists and delete does
                    // nothing; after a failure it removes the leftover file.
                    staged.delete()
                }
            }
        }
    }

    private fun saveRuns() {
        // The whole list is re-encoded on each call; apply() writes to disk asynchronously.
        val editor = (backing as SharedPreferences).edit()
        val runs = (extraState as MutableStateFlow<List<ScheduleRun>>).value
        val raw = ScheduleSerializers.json.encodeToString(ListSerializer(ScheduleRun.serializer()), runs)
        editor.putString(KEY_RUNS, raw).apply()
    }

    private fun saveSchedules() {
        val editor = (backing as SharedPreferences).edit()
        val schedules = (itemsState as MutableStateFlow<List<Schedule>>).value
        val raw = ScheduleSerializers.json.encodeToString(ListSerializer(Schedule.serializer()), schedules)
        editor.putString(KEY_SCHEDULES, raw).apply()
    }

    /** Creates a new run record and returns its initial state; only the newest runs are kept. */
    @Synchronized
    fun startRun(schedule: Schedule, sessionId: String, runtimeId: String): ScheduleRun {
        // Fields other than the three ids are not passed here and keep the ScheduleRun
        // constructor's defaults.
        val run = ScheduleRun(
            scheduleId = schedule.id,
            sessionId = sessionId,
            runtimeId = runtimeId
        )
        (extraState as MutableStateFlow<List<ScheduleRun>>).update { current ->
            (listOf(run) + current).take(MAX_RUNS)
        }
        saveRuns()
        return run
    }

    @Synchronized
    fun getScheduleById(id: String): Schedule? =
        (itemsState as MutableStateFlow<List<Schedule>>).value.firstOrNull { it.id == id }

    @Synchronized
    fun setScheduleEnabled(id: String, enabled: Boolean) {
        (itemsState as MutableStateFlow<List<Schedule>>).update { current ->
            current.map {
                // An unknown id leaves every schedule as it was, but the list is still saved.
                if (it.id == id) {
                    it.copy(enabled = enabled, updatedAt = System.currentTimeMillis())
                } else {
                    it
                }
            }
        }
        saveSchedules()
    }

    /** Inserts or replaces the schedule with the same id and keeps the list sorted. */
    @Synchronized
    fun upsertSchedule(schedule: Schedule) {
        // Any updatedAt the caller set is replaced by the current time.
        val updated = schedule.copy(updatedAt = System.currentTimeMillis())
        (itemsState as MutableStateFlow<List<Schedule>>).update { current ->
            (current.filter { it.id != updated.id } + updated).sortedWith(SortComparator(2))
        }
        saveSchedules()
    }

    /** The stored schedules and runs, for an instance made from a context. */
    val scheduleFlow: StateFlow<List<Schedule>> get() = items as StateFlow<List<Schedule>>

    /**
     * Like scheduleFlow, this works only on an instance made from a context.
     */
    val runFlow: StateFlow<List<ScheduleRun>> get() = extra as StateFlow<List<ScheduleRun>>

    companion object {
        private const val SCHEDULES_PREFS_NAME = "andcode_schedules"
        private const val KEY_SCHEDULES = "schedules"
        private const val KEY_RUNS = "runs"
        // Caps the stored run history in startRun.
        private const val MAX_RUNS = 200

        @JvmStatic
        fun addMenuItem(option: MenuItemOption, menu: Menu) {
            val titleResource = when (option) {
                MenuItemOption.Copy -> android.R.string.copy
                MenuItemOption.Paste -> android.R.string.paste
                MenuItemOption.Cut -> android.R.string.cut
                MenuItemOption.SelectAll -> android.R.string.selectAll
            }
            // The ordinal serves as both item id and order, so items sort in enum order and
            // onActionItemClicked can map the id back.
            menu.add(0, option.ordinal, option.ordinal, titleResource)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

        @JvmStatic
        fun addOrRemoveMenuItem(menu: Menu, option: MenuItemOption, callback: (() -> Unit)?) {
            // Adds an item only when a callback exists and the item is missing, and removes it
            // only when the callback is gone and the item is present. Repeated calls change
            // nothing.
            if (callback != null && menu.findItem(option.ordinal) == null) {
                addMenuItem(option, menu)
            } else if (callback == null && menu.findItem(option.ordinal) != null) {
                menu.removeItem(option.ordinal)
            }
        }

        @JvmStatic
        fun arrayContains(array: IntArray, value: Int): Boolean {
            for (item in array) {
                if (item == value) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun createButtonColorStateList(context: Context, baseColor: Int): ColorStateList {
            val colors = IntArray(4)
            val highlight = ThemeColors.getThemeAttrColor(context, 2130903127)
            colors[0] = ThemeColors.getDisabledThemeAttrColor(context, 2130903125)
            val states = arrayOfNulls<IntArray>(4)
            states[0] = ThemeColors.DISABLED_STATE_SET
            states[1] = ThemeColors.PRESSED_STATE_SET
            val pressedColor = ColorMixer.compositeColors(highlight, baseColor)
            states[2] = ThemeColors.FOCUSED_STATE_SET
            val focusedColor = ColorMixer.compositeColors(highlight, baseColor)
            states[3] = ThemeColors.EMPTY_STATE_SET
            colors[1] = pressedColor
            colors[2] = focusedColor
            colors[3] = baseColor
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun createRatingBarDrawable(resources: DrawableResources, context: Context, sizeRes: Int): LayerDrawable {
            val size = context.resources.getDimensionPixelSize(sizeRes)
            val background = resources.getDrawable(context, 2131165247)
            val foreground = resources.getDrawable(context, 2131165248)
            val backgroundLayer: BitmapDrawable
            val progressLayer: BitmapDrawable
            if (background is BitmapDrawable && background.intrinsicWidth == size && background.intrinsicHeight == size) {
                backgroundLayer = background
                // A second drawable over the same bitmap lets the repeat tile mode apply to the
                // progress layer without changing the background one.
                progressLayer = BitmapDrawable(backgroundLayer.bitmap)
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                background!!.setBounds(0, 0, size, size)
                background.draw(canvas)
                backgroundLayer = BitmapDrawable(bitmap)
                progressLayer = BitmapDrawable(bitmap)
            }
            // Repeating along x draws the one image several times across the progress width.
            progressLayer.setTileModeX(Shader.TileMode.REPEAT)
            val secondaryLayer: BitmapDrawable
            if (foreground is BitmapDrawable && foreground.intrinsicWidth == size && foreground.intrinsicHeight == size) {
                secondaryLayer = foreground
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                foreground!!.setBounds(0, 0, size, size)
                foreground.draw(canvas)
                secondaryLayer = BitmapDrawable(bitmap)
            }
            val layers = LayerDrawable(arrayOf<Drawable>(backgroundLayer, secondaryLayer, progressLayer))
            layers.setId(0, android.R.id.background)
            layers.setId(1, android.R.id.secondaryProgress)
            layers.setId(2, android.R.id.progress)
            return layers
        }

        @JvmStatic
        fun setPorterDuffColorFilter(drawable: Drawable, color: Int) {
            val mode = DrawableTintManager.DEFAULT_MODE
            // Mutating first keeps the filter off other drawables that share the same constant
            // state.
            val mutated = drawable.mutate()
            // The filter lookup runs under a lock on DrawableTintManager's class.
            val filter = synchronized(DrawableTintManager::class.java) {
                DrawableResources.getPorterDuffColorFilter(color, mode)
            }
            mutated.colorFilter = filter
        }
    }
}
