/*
 * Gathers unrelated helpers in one object: icon vectors built on first use and cached in mutable
 * fields, assistant and clipboard checks, text and hex utilities, Compose state and dialog
 * wrappers, serialization error helpers, and a directory swap for a runtime install. The swap path
 * starts in activateRuntimeOrRollback, which uses requireSameParentDirs and moveRuntimeDirectory
 * to park and promote directories, then replaceFileAtomically to copy metadata through a staged
 * file and a backup rename. Each icon builder checks its own cache field first, so repeated calls
 * return the same ImageVector instance. cachedTextLayout keeps its second-chance match in the
 * shared TextLayoutKey.h field, and writeHexLong reads digits from the hexPairs table.
 */
package andcode.support

import android.app.role.RoleManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.provider.Settings
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.autoSaver
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.resolveDefaults
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastJoinToString
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavDestination
import androidx.navigation.NavType
import app.runtime.SymlinkRelinker
import app.settings3.CustomProviderDialogState
import app.settings3.ProviderDialogContent
import app.settings3.TitleText
import app.settings3.ToggleContent
import app.voice.AssistantRoleUtils
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.feature.assistant.AndCodeVoiceInteractionService
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.Reader
import java.io.StringWriter
import java.nio.file.Files
import java.util.Arrays
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.serialization.generateRouteWithArgs
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder

/**
 * As an object, every field here is one instance for the whole process: the icon caches and
 * TextLayoutKey.h are shared by all callers and keep their values until the process ends.
 */
object AndCodeUtils {
    /** One Paint per thread for typeface variation work. */
    private val paintCache = ThreadLocal<Paint>()

    /** Each byte as two lowercase hex digits: the first in the high 8 bits, the second in the low 8. */
    private val hexPairs = IntArray(256) { ("0123456789abcdef"[it shr 4].code shl 8) or "0123456789abcdef"[it and 15].code }

    /** The error of a polymorphic serializer that has no serializer for [subClassName] under [baseClass]. */
    private fun subtypeNotRegistered(subClassName: String?, baseClass: KClass<*>): Nothing =
        throw SerializationException(
            (if (subClassName == null) "Class discriminator was missing and no default serializers were registered" else "Serializer for subclass '$subClassName' is not found") +
                " in the polymorphic scope of '${baseClass.simpleName}'.",
        )

    /** The inputs a text layout was made for; [h] is the last one made. */
    class TextLayoutKey(val a: LayoutDirection, val b: TextStyle, val c: Density, val d: FontFamily.Resolver) {
        companion object {
            /**
             * Written only by cachedTextLayout and read there as its second match; it holds a
             * single key, so alternating between two different inputs replaces it on every call.
             */
            var h: TextLayoutKey? = null
        }
    }


    // Lazily built icon vectors.
    var androidIconCache: ImageVector? = null
    /**
     * Each cache stays null until its builder runs and then holds the built vector; setting one
     * back to null makes the next call build a new instance.
     */
    var contentCopyCache: ImageVector? = null
    var errorCache: ImageVector? = null
    var keyCache: ImageVector? = null
    var musicNoteCache: ImageVector? = null
    var stopIconCache: ImageVector? = null

    /**
     * Three subpaths on a 24 by 24 viewport: an L-shaped back sheet, the front sheet's outer
     * outline, and an inner rectangle from (8,7) to (19,21). The inner rectangle is traced in the
     * opposite direction to the outer outline, so under NonZero fill it cuts a hole and the front
     * sheet shows as an outline.
     */
    fun contentCopyVector(): ImageVector {
        contentCopyCache?.let { return it }
        val b = ImageVector.Builder(
            name = "Filled.ContentCopy", defaultWidth = 24f.dp, defaultHeight = 24f.dp,
            viewportWidth = 24f, viewportHeight = 24f, autoMirror = false,
        )
        val color = SolidColor(Color.Black)
        val p = PathBuilder()
        p.moveTo(16f, 1f); p.lineTo(4f, 1f); p.curveToRelative(-1.1f, 0f, -2f, .9f, -2f, 2f)
        p.verticalLineToRelative(14f); p.horizontalLineToRelative(2f); p.lineTo(4f, 3f); p.horizontalLineToRelative(12f); p.lineTo(16f, 1f); p.close()
        p.moveTo(19f, 5f); p.lineTo(8f, 5f); p.curveToRelative(-1.1f, 0f, -2f, .9f, -2f, 2f)
        p.verticalLineToRelative(14f); p.curveToRelative(0f, 1.1f, .9f, 2f, 2f, 2f); p.horizontalLineToRelative(11f)
        p.curveToRelative(1.1f, 0f, 2f, -.9f, 2f, -2f)
        p.lineTo(21f, 7f); p.curveToRelative(0f, -1.1f, -.9f, -2f, -2f, -2f); p.close()
        p.moveTo(19f, 21f); p.lineTo(8f, 21f); p.lineTo(8f, 7f); p.horizontalLineToRelative(11f)
        p.verticalLineToRelative(14f); p.close()
        // The whole node list goes in as one path, so all subpaths share this fill and fill rule.
        b.addPath(p.nodes, PathFillType.NonZero, fill = color)
        // The cache is set before returning, so only the first call pays for building.
        return b.build().also { contentCopyCache = it }
    }

    /**
     * The outer outline runs the shaft from (21,10) to the bow, around the circle, and back along
     * the teeth. The second subpath is a circle of radius 3 centred at (7,12), traced opposite to
     * the bow, so NonZero fill leaves it as a hole.
     */
    fun keyVector(): ImageVector {
        keyCache?.let { return it }
        val b = ImageVector.Builder(
            name = "Filled.Key", defaultWidth = 24f.dp, defaultHeight = 24f.dp,
            viewportWidth = 24f, viewportHeight = 24f, autoMirror = false,
        )
        val color = SolidColor(Color.Black)
        val p = PathBuilder()
        p.moveTo(21f, 10f); p.horizontalLineToRelative(-8.35f); p.curveTo(11.83f, 7.67f, 9.61f, 6f, 7f, 6f)
        p.curveToRelative(-3.31f, 0f, -6f, 2.69f, -6f, 6f); p.reflectiveCurveToRelative(2.69f, 6f, 6f, 6f)
        // From (13,14) the relative steps zigzag to (15,16), (17,14) and (19,16), then to
        // (23,11.96), before lineTo closes the shape at (21,10).
        p.curveToRelative(2.61f, 0f, 4.83f, -1.67f, 5.65f, -4f); p.horizontalLineTo(13f)
        p.lineToRelative(2f, 2f); p.lineToRelative(2f, -2f); p.lineToRelative(2f, 2f); p.lineToRelative(4f, -4.04f); p.lineTo(21f, 10f); p.close()
        p.moveTo(7f, 15f); p.curveToRelative(-1.65f, 0f, -3f, -1.35f, -3f, -3f)
        p.curveToRelative(0f, -1.65f, 1.35f, -3f, 3f, -3f); p.reflectiveCurveToRelative(3f, 1.35f, 3f, 3f)
        p.curveTo(10f, 13.65f, 8.65f, 15f, 7f, 15f); p.close()
        b.addPath(p.nodes, PathFillType.NonZero, fill = color)
        return b.build().also { keyCache = it }
    }

    /**
     * One subpath: the stem rises from (12,3) to (12,13.55), then the curves trace a note head of
     * radius 4 around (10,17). The path climbs from (14,17) to (14,7), runs right to (18,7) for
     * the flag, and goes back to (12,3).
     */
    fun musicNoteVector(): ImageVector {
        musicNoteCache?.let { return it }
        val b = ImageVector.Builder(
            name = "Filled.MusicNote", defaultWidth = 24f.dp, defaultHeight = 24f.dp,
            viewportWidth = 24f, viewportHeight = 24f, autoMirror = false,
        )
        val color = SolidColor(Color.Black)
        val p = PathBuilder()
        p.moveTo(12f, 3f); p.verticalLineToRelative(10.55f)
        p.curveToRelative(-.59f, -.34f, -1.27f, -.55f, -2f, -.55f)
        p.curveToRelative(-2.21f, 0f, -4f, 1.79f, -4f, 4f)
        p.reflectiveCurveToRelative(1.79f, 4f, 4f, 4f); p.reflectiveCurveToRelative(4f, -1.79f, 4f, -4f)
        p.verticalLineTo(7f); p.horizontalLineToRelative(4f); p.verticalLineTo(3f); p.horizontalLineToRelative(-6f); p.close()
        b.addPath(p.nodes, PathFillType.NonZero, fill = color)
        return b.build().also { musicNoteCache = it }
    }

    /**
     * A circle of radius 10 centred at (12,12), plus a dot from (11,15) to (13,17) and a bar from
     * (11,7) to (13,13). Both rectangles wind opposite to the circle, so NonZero fill shows them
     * as holes in the filled disc.
     */
    fun errorVector(): ImageVector {
        errorCache?.let { return it }
        val b = ImageVector.Builder(
            name = "Filled.Error", defaultWidth = 24f.dp, defaultHeight = 24f.dp,
            viewportWidth = 24f, viewportHeight = 24f, autoMirror = false,
        )
        val color = SolidColor(Color.Black)
        val p = PathBuilder()
        p.moveTo(12f, 2f)
        p.curveTo(6.48f, 2f, 2f, 6.48f, 2f, 12f); p.reflectiveCurveToRelative(4.48f, 10f, 10f, 10f)
        p.reflectiveCurveToRelative(10f, -4.48f, 10f, -10f); p.reflectiveCurveTo(17.52f, 2f, 12f, 2f); p.close()
        p.moveTo(13f, 17f); p.horizontalLineToRelative(-2f); p.verticalLineToRelative(-2f); p.horizontalLineToRelative(2f); p.verticalLineToRelative(2f); p.close()
        p.moveTo(13f, 13f); p.horizontalLineToRelative(-2f); p.lineTo(11f, 7f); p.horizontalLineToRelative(2f); p.verticalLineToRelative(6f); p.close()
        b.addPath(p.nodes, PathFillType.NonZero, fill = color)
        return b.build().also { errorCache = it }
    }

    /**
     * Builds the node list directly instead of with a PathBuilder. The square runs from (6,6)
     * right 12 to (18,6), down 12 to (18,18), and back to x 6 before closing, so it covers 6..18
     * on both axes; the capacity of 32 only presizes the list.
     */
    fun stopIcon(): ImageVector {
        stopIconCache?.let { return it }
        val b = ImageVector.Builder(
            name = "Filled.Stop", defaultWidth = 24f.dp, defaultHeight = 24f.dp,
            viewportWidth = 24f, viewportHeight = 24f, autoMirror = false,
        )
        val color = SolidColor(Color.Black)
        val p = ArrayList<PathNode>(32)
        p.add(PathNode.MoveTo(6f, 6f)); p.add(PathNode.RelativeHorizontalTo(12f)); p.add(PathNode.RelativeVerticalTo(12f))
        p.add(PathNode.HorizontalTo(6f)); p.add(PathNode.Close)
        b.addPath(p, PathFillType.NonZero, fill = color)
        return b.build().also { stopIconCache = it }
    }

    /**
     * The head outline runs from the right antenna base across the top and down to a flat base
     * from (1,18) to (23,18). Each eye is a circle of radius 1.25 at (7,14) and (17,14), wound
     * opposite to the head, so NonZero fill leaves them as holes.
     */
    fun androidIcon(): ImageVector {
        androidIconCache?.let { return it }
        val b = ImageVector.Builder(
            name = "Filled.Android", defaultWidth = 24f.dp, defaultHeight = 24f.dp,
            viewportWidth = 24f, viewportHeight = 24f, autoMirror = false,
        )
        val color = SolidColor(Color.Black)
        val p = PathBuilder()
        p.moveTo(17.6f, 9.48f); p.lineToRelative(1.84f, -3.18f)
        p.curveToRelative(.16f, -.31f, .04f, -.69f, -.26f, -.85f)
        p.curveToRelative(-.29f, -.15f, -.65f, -.06f, -.83f, .22f)
        p.lineToRelative(-1.88f, 3.24f)
        // Starting from (16.47,8.91), this arc spans 8.94 units across the top of the head to
        // (7.53,8.91), where the left antenna begins.
        p.curveToRelative(-2.86f, -1.21f, -6.08f, -1.21f, -8.94f, 0f)
        p.lineTo(5.65f, 5.67f)
        p.curveToRelative(-.19f, -.29f, -.58f, -.38f, -.87f, -.2f)
        p.curveTo(4.5f, 5.65f, 4.41f, 6.01f, 4.56f, 6.3f)
        p.lineTo(6.4f, 9.48f)
        p.curveTo(3.3f, 11.25f, 1.28f, 14.44f, 1f, 18f)
        p.horizontalLineToRelative(22f)
        p.curveTo(22.72f, 14.44f, 20.7f, 11.25f, 17.6f, 9.48f); p.close()
        p.moveTo(7f, 15.25f)
        p.curveToRelative(-.69f, 0f, -1.25f, -.56f, -1.25f, -1.25f)
        p.curveToRelative(0f, -.69f, .56f, -1.25f, 1.25f, -1.25f)
        p.reflectiveCurveTo(8.25f, 13.31f, 8.25f, 14f)
        p.curveTo(8.25f, 14.69f, 7.69f, 15.25f, 7f, 15.25f); p.close()
        p.moveTo(17f, 15.25f)
        p.curveToRelative(-.69f, 0f, -1.25f, -.56f, -1.25f, -1.25f)
        p.curveToRelative(0f, -.69f, .56f, -1.25f, 1.25f, -1.25f)
        p.reflectiveCurveToRelative(1.25f, .56f, 1.25f, 1.25f)
        p.curveTo(18.25f, 14.69f, 17.69f, 15.25f, 17f, 15.25f); p.close()
        b.addPath(p.nodes, PathFillType.NonZero, fill = color)
        return b.build().also { androidIconCache = it }
    }

    /**
     * Whether this app is the current assistant, checked through the role manager where
     * available and otherwise through the voice interaction service setting.
     */
    fun isAssistantDefault(context: Context): Boolean {
        // RoleManager exists from API 29. Below that, or when the platform offers no assistant
        // role, the check falls through to the secure setting.
        if (Build.VERSION.SDK_INT >= 29) {
            val roleManager = context.getSystemService(android.app.role.RoleManager::class.java)
            if (roleManager != null && AssistantRoleUtils.isAssistantRoleAvailable(roleManager)) {
                return AssistantRoleUtils.isAssistantRoleHeld(roleManager)
            }
        }
        // The setting holds a flattened component name, or null when unset; null equals neither
        // expected string, so the result is false.
        val current = Settings.Secure.getString(context.contentResolver, "voice_interaction_service")
        val expected = ComponentName(context, AndCodeVoiceInteractionService::class.java)
        val expectedFlat = expected.flattenToString()
        // Both forms are compared because flattenToShortString abbreviates the class name to a
        // leading "." when it starts with the package name, and the stored value may use either
        // form.
        val expectedShort = expected.flattenToShortString()
        return current == expectedFlat || current == expectedShort
    }

    /**
     * Walks [environment] once with a [SymlinkRelinker] covering the environment and its
     * staging, rollback and failed siblings; the marker file records a completed pass.
     */
    fun normalizeEnvironmentDir(environment: File) {
        // A missing path or a plain file returns early without writing the marker.
        if (!environment.isDirectory) return
        val marker = File(environment, ".internal-symlinks-relative")
        // The marker makes the walk run only once per directory; deleting it forces another full
        // walk on the next call.
        if (marker.isFile) return
        // toAbsolutePath plus normalize only cleans the path lexically; symlinks in it are not
        // resolved.
        val canonicalRoot = environment.toPath().toAbsolutePath().normalize()
        // resolveSibling uses the parent of the root, so for /a/env the extra roots are
        // /a/environment.staging, /a/environment.rollback and /a/environment.failed, whatever the
        // environment folder is named.
        val internalRoots = mutableListOf(
            canonicalRoot,
            canonicalRoot.resolveSibling("environment.staging"),
            canonicalRoot.resolveSibling("environment.rollback"),
            canonicalRoot.resolveSibling("environment.failed"),
        )
        Files.walkFileTree(canonicalRoot, SymlinkRelinker(canonicalRoot, internalRoots))
        // If the walk throws, this line is not reached and no marker exists, so the next call
        // walks again.
        marker.writeText("normalized\n")
    }

    /** Reads everything left in [reader] without closing it. */
    fun readAllText(reader: Reader): String {
        val writer = StringWriter()
        val buffer = CharArray(8192)
        var read = reader.read(buffer)
        // read returns -1 only at end of stream. Each positive count is written in order, so the
        // result is every remaining character; the caller still owns and closes the reader.
        while (read >= 0) {
            writer.write(buffer, 0, read)
            read = reader.read(buffer)
        }
        return writer.toString()
    }

    /**
     * Null base gives null and empty settings return base unchanged. Otherwise each setting
     * becomes a "'axis' value" pair joined with ", ". The pairs are applied to a Paint holding
     * base, and the Paint's derived typeface is returned.
     */
    fun applyFontVariations(base: Typeface?, fontData: FontVariation.Settings, context: Context): Typeface? {
        if (base == null) return null
        if (fontData.settings.isEmpty()) return base
        val threadPaint = paintCache
        // The ThreadLocal gives each thread its own Paint, so callers on different threads never
        // overwrite each other's typeface or variation settings between set and read.
        val paint = threadPaint.get() as Paint? ?: Paint().also { threadPaint.set(it) }
        paint.setTypeface(base)
        // toVariationValue takes a density, so values that depend on it are converted with this
        // context's display metrics.
        val density = Density(context)
        paint.setFontVariationSettings(
            fontData.settings.fastJoinToString(transform = { "'${it.axisName}' ${it.toVariationValue(density)}" })
        )
        return paint.typeface
    }

    /** Removes the common minimal indent and blank first/last lines. */
    fun trimIndentText(text: String): String {
        // lines() splits on \n, \r\n and \r alike.
        val lines = text.lines()
        // Blank lines are left out, so a short empty line cannot lower the indent. When every line
        // is blank the list is empty and the indent is 0.
        val minIndent = lines
            .filter { !it.isBlank() }
            .map { line ->
                val firstNonWhitespace = line.indexOfFirst { !it.isWhitespace() }
                if (firstNonWhitespace == -1) line.length else firstNonWhitespace
            }
            .minOrNull() ?: 0
        val lastIndex = lines.lastIndex
        // Example: "\n    a\n      b\n" gives lines "", "    a", "      b", "" with indent 4.
        // Dropping the blank first and last lines yields "a" and "  b". Blank middle lines shorter
        // than the indent become empty.
        val result = lines.mapIndexedNotNull { index, line ->
            if ((index == 0 || index == lastIndex) && line.isBlank()) null else line.drop(minIndent)
        }
        // Lines are joined with "\n" only, so any \r\n endings in the input come out as \n.
        return result.joinTo(StringBuilder(text.length), "\n").toString()
    }

    /** Strips leading whitespace followed by "|" from each line and blank first/last lines. */
    fun stripMarginPrefix(text: String): String {
        require(!"|".isBlank()) { "marginPrefix must be non-blank string." }
        val lines = text.lines()
        val lastIndex = lines.lastIndex
        // Example: "  |a\n b" becomes "a\n b". Only the first "|" after leading whitespace is
        // removed, and spaces after it are kept.
        val result = lines.mapIndexedNotNull { index, line ->
            if ((index == 0 || index == lastIndex) && line.isBlank()) {
                null
            } else {
                val firstNonWhitespace = line.indexOfFirst { !it.isWhitespace() }
                // A line with no "|" after its indentation is kept whole, indentation included.
                if (firstNonWhitespace != -1 && line.startsWith("|", firstNonWhitespace)) {
                    line.substring(firstNonWhitespace + 1)
                } else {
                    line
                }
            }
        }
        return result.joinTo(StringBuilder(text.length), "\n").toString()
    }

    /**
     * Both buttons are drawn by ToggleContent, the dismiss one with the extra argument 1, and
     * tapping outside calls onDismiss. ProviderDialogContent receives the api-key callback before
     * the models callback, unlike the order of this function's parameters.
     */
    @Composable
    fun ProviderFormDialog(
        state: CustomProviderDialogState,
        onIdChange: (String) -> Unit,
        onNameChange: (String) -> Unit,
        onBaseUrlChange: (String) -> Unit,
        onModelsChange: (String) -> Unit,
        onApiKeyChange: (String) -> Unit,
        onFetchModels: () -> Unit,
        onSubmit: () -> Unit,
        onDismiss: () -> Unit
    ) {
        AlertDialog(
            onDismissRequest = { onDismiss() },
            confirmButton = { ToggleContent(state, onSubmit) },
            dismissButton = { ToggleContent(state, onDismiss, 1) },
            title = { TitleText(state) },
            text = { ProviderDialogContent(state, onIdChange, onNameChange, onBaseUrlChange, onApiKeyChange, onModelsChange, onFetchModels) },
        )
    }

    /**
     * With density and font scale both 1, one dp equals one pixel and one sp equals one dp.
     */
    fun unitDensity(): Density = Density(1.0f, 1.0f)

    /** Shows one item of [scope] inside the saveable state scope of its key. */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun ItemSlotContent(scope: LazyLayoutItemProvider, content: Any, index: Int, item: Any) {
        (content as SaveableStateHolder).SaveableStateProvider(item) {
            // The saveable state is keyed by item, not by index, so saved state follows an item
            // when its position changes; content must be a SaveableStateHolder or the cast throws.
            scope.Item(index, item)
        }
    }

    /**
     * Throws IllegalArgumentException when the character at index is not '-'; an index outside
     * text throws from the string access instead.
     */
    fun checkHyphenAt(index: Int, text: String) {
        if (text[index] != '-') {
            throw IllegalArgumentException("Expected '-' (hyphen) at index 8, but was ${text[index]}")
        }
    }

    /**
     * The callback is created enabled and receives itself, so the handler can disable or remove
     * it. With an owner, the dispatcher ties it to that lifecycle; without one, it stays
     * registered until removed.
     */
    fun observeWithOwner(source: OnBackPressedDispatcher, owner: LifecycleOwner?, callback: (OnBackPressedCallback) -> Unit) {
        val observer = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                callback(this)
            }
        }
        if (owner != null) source.addCallback(owner, observer)
        else source.addCallback(observer)
    }

    /**
     * A transform must return a CharSequence or the cast throws ClassCastException. Without a
     * transform, null appends "null", a Char appends the character rather than its code, and other
     * values append toString().
     */
    fun appendWithTransform(builder: StringBuilder, value: Any?, transform: ((Any?) -> Any?)?) {
        if (transform != null) {
            builder.append(transform(value) as CharSequence)
        } else when (value) {
            null, is CharSequence -> builder.append(value as CharSequence?)
            is Char -> builder.append(value)
            else -> builder.append(value.toString())
        }
    }

    /** Whether the system clipboard currently describes image content. */
    fun hasImageInClipboard(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            cm?.primaryClipDescription?.hasMimeType("image/*") == true
        } catch (_: Throwable) { false }
    }

    /**
     * A file that does not exist is a no-op. deleteRecursively may remove part of a tree before
     * returning false, so a throw can leave a partly deleted directory.
     */
    fun deleteOrThrow(file: File) {
        if (file.exists() && !file.deleteRecursively()) {
            throw IllegalArgumentException("Unable to delete ${file.name}")
        }
    }

    fun sameInt(a: Int, b: Int): Boolean = a == b

    /**
     * Never returns normally. With value "Foo" and base class Shape it throws "Serializer for
     * subclass 'Foo' is not found in the polymorphic scope of 'Shape'."; a null value gives the
     * missing-discriminator message instead.
     */
    fun decodePolymorphicNotFound(receiver: PolymorphicSerializer<*>, decoder: CompositeDecoder, value: String?) {
        decoder.serializersModule
        val baseClass = receiver.baseClass
        subtypeNotRegistered(value, baseClass)
    }

    /**
     * Always throws. Anonymous or local classes have no simpleName, so the KClass toString is used
     * in the message instead.
     */
    fun encodePolymorphic(receiver: PolymorphicSerializer<*>, encoder: Encoder, value: Any) {
        encoder.serializersModule
        val cls = receiver.baseClass
        val actualClass = value::class
        subtypeNotRegistered(actualClass.simpleName ?: actualClass.toString(), cls)
    }

    /**
     * use closes the reader after the last line, even when action throws; lines are passed without
     * their terminators.
     */
    fun forEachLine(reader: BufferedReader, action: (String) -> Unit) {
        reader.use { it.lineSequence().forEach(action) }
    }

    /**
     * Returns [previous] or the last created instance when layout direction, style, density
     * and font resolver all match; otherwise creates and remembers a new one.
     */
    fun cachedTextLayout(
        previous: TextLayoutKey?,
        constraints: LayoutDirection,
        style: TextStyle,
        density: Density,
        font: FontFamily.Resolver,
    ): TextLayoutKey {
        // Density matches on density alone; fontScale is not compared. The font resolver must be
        // the same instance, not just an equal one.
        if (previous != null &&
            constraints == previous.a &&
            style == previous.b &&
            density.density == previous.c.density &&
            font === previous.d
        ) {
            return previous
        }
        // Second chance against the single shared key, so callers passing no previous key can
        // still reuse one instance.
        val last = TextLayoutKey.h
        if (last != null &&
            constraints == last.a &&
            style == last.b &&
            density.density == last.c.density &&
            font === last.d
        ) {
            return last
        }
        // The new key stores its own Density built from density and fontScale, not the caller's
        // object, and becomes the shared last key.
        val created = TextLayoutKey(constraints, resolveDefaults(style, constraints), Density(density.density, density.fontScale), font)
        TextLayoutKey.h = created
        return created
    }

    /**
     * $value uses toString, so a null value yields "null cannot be saved ...".
     */
    fun unsavableMessage(value: Any?): String {
        return "$value cannot be saved using the current SaveableStateRegistry. " +
            "The default implementation only supports types which can be stored inside the Bundle. " +
            "Please consider implementing a custom Saver for this class and pass it to rememberSaveable()."
    }

    /**
     * Combines the serial name with each element name in order, multiplying by 31 each step, with
     * Int overflow wrapping. For name "P" and elements "a", "b": (hash("P")*31 + hash("a"))*31 +
     * hash("b"). Element kinds are not included, so descriptors with the same names hash alike.
     */
    fun serialDescriptorHash(serializer: KSerializer<*>): Int {
        var result = serializer.descriptor.serialName.hashCode()
        val count = serializer.descriptor.elementsCount
        var len = 0
        while (len < count) {
            result = result * 31 + serializer.descriptor.getElementName(len).hashCode()
            len++
        }
        return result
    }

    /**
     * Wraps the value saver in a saver for the MutableState, so only the inner value is saved, and
     * restore puts it into a fresh mutableStateOf. keys is copied before being spread as inputs.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun rememberMutableStateSaveable(
        keys: Array<Any?>,
        saver: Saver<Any?, Any>,
        init: () -> MutableState<Any?>
    ): MutableState<Any?> =
        keys.copyOf().let {
            // key is null, so rememberSaveableValue stores the state under the composite key hash.
            rememberSaveableValue(
                *it,
                saver = Saver<MutableState<Any?>, Any>(
                    save = { state -> with(saver) { save(state.value) } },
                    restore = { restored -> mutableStateOf(saver.restore(restored)) },
                ) as Saver<Any?, Any>,
                key = null,
                init = init,
            ) as MutableState<Any?>
        }

    /**
     * Remembers a value that survives saved-state restoration under [key], or under the
     * composite key hash in base 36 when no key is given.
     */
    @Composable
    fun rememberSaveableValue(
        vararg inputs: Any?,
        saver: Saver<Any?, Any> = autoSaver(),
        key: String? = null,
        init: () -> Any?,
    ): Any? {
        // The casts widen the nullable types to fit rememberSaveable's non-null signature; inputs
        // still act as keys that reset the value when they change.
        @Suppress("UNCHECKED_CAST")
        return rememberSaveable(*inputs, saver = saver as Saver<Any, Any>, key = key, init = init as () -> Any)
    }

    /**
     * Each entry in map gives the NavType used to encode the route argument of that name.
     */
    fun buildRouteString(route: Any, map: LinkedHashMap<String, NavType<Any?>>): String {
        return generateRouteWithArgs(route, map)
    }

    /** Writes [nibbles] bytes of [value] as hex digit pairs, ending at offset + nibbles * 2. */
    fun writeHexLong(value: Long, dest: ByteArray, offset: Int, nibbles: Int) {
        // Writes backwards from the end. For value 0x1A2B with 2 iterations and offset 0, idx
        // starts at 4. Byte 0x2B writes 'b' at 3 and '2' at 2, then 0x1A writes 'a' at 1 and '1'
        // at 0, giving "1a2b". Bytes above the written count are ignored.
        var v = value
        var idx = offset + nibbles * 2
        repeat(nibbles) {
            val entry = hexPairs[(v and 0xFF).toInt()]
            dest[--idx] = entry.toByte()
            dest[--idx] = (entry shr 8).toByte()
            v = v shr 8
        }
    }

    /**
     * Masking with 0xFF stops sign extension, so byte -1 contributes 0xFF. Bytes 00 00 00 00 00 00
     * 01 02 give 258; offset + 7 must be inside src.
     */
    fun readLongBigEndian(src: ByteArray, offset: Int): Long =
        ((src[offset].toLong() and 0xFF) shl 56) or
        ((src[offset + 1].toLong() and 0xFF) shl 48) or
        ((src[offset + 2].toLong() and 0xFF) shl 40) or
        ((src[offset + 3].toLong() and 0xFF) shl 32) or
        ((src[offset + 4].toLong() and 0xFF) shl 24) or
        ((src[offset + 5].toLong() and 0xFF) shl 16) or
        ((src[offset + 6].toLong() and 0xFF) shl 8) or
        (src[offset + 7].toLong() and 0xFF)

    /**
     * The first provider with a matching id wins; no match, or a provider whose models are null,
     * gives an empty map.
     */
    fun findProviderModels(providers: ArrayList<OpenCodeProvider>, providerId: String): Map<String, OpenCodeModel> =
        providers.find { it.id == providerId }?.models ?: emptyMap()

    /** Ids without a package byte are shown as numbers; others by resource name when known. */
    fun resourceDisplayName(context: Context, id: Int): String {
        // Resource ids carry the package in the top byte. Any id up to 0xFFFFFF, including every
        // negative id, has no valid package byte and is shown as a number.
        return if (id <= 0xFFFFFF) {
            id.toString()
        } else {
            try {
                context.resources.getResourceName(id)
            } catch (e: Resources.NotFoundException) {
                id.toString()
            }
        }
    }

    /**
     * The sequence starts with destination itself and follows parent links until a destination
     * with no parent, usually the root graph.
     */
    fun destinationHierarchy(destination: NavDestination): Sequence<NavDestination> =
        generateSequence(destination) { it.parent }

    /**
     * Replaces the runtime directory with [rollback] and restores its metadata.json
     * into [metadataFile]. The previous runtime is parked as "<name>.failed" and moved
     * back if activation fails.
     *
     * @return false when [rollback] is not a directory.
     */
    fun activateRuntimeOrRollback(
        runtime: File,
        rollback: File,
        metadataFile: File
    ): Boolean {
        // A missing rollback returns false before anything is moved, leaving the live runtime
        // untouched.
        if (!rollback.isDirectory) return false
        // Checked first so every later rename stays inside one directory; moveRuntimeDirectory
        // repeats the check for each move.
        requireSameParentDirs(runtime, rollback)
        // For runtime /x/rt the parked copy is /x/rt.failed; a leftover one is deleted just below
        // so the move into it can succeed.
        val failed = File(runtime.parentFile, "${runtime.name}.failed")

        // Move the live runtime (if any) aside, then promote the rollback directory.
        deleteOrThrow(failed)
        // With no live runtime this step is skipped and only the promotion happens.
        if (runtime.exists()) moveRuntimeDirectory(runtime, failed)
        try {
            moveRuntimeDirectory(rollback, runtime)
            val rollbackMeta = File(runtime, "metadata.json")
            if (!rollbackMeta.isFile) throw IllegalArgumentException("Rollback runtime metadata is missing")
            replaceFileAtomically(rollbackMeta, metadataFile)
            // Reads both files back and compares them byte for byte, so a short or altered copy
            // fails activation.
            if (!metadataFile.isFile || !Arrays.equals(metadataFile.readBytes(), rollbackMeta.readBytes()))
                throw IllegalArgumentException("Restored runtime metadata verification failed")
            // If this delete throws, runtime already exists, so the catch below does not restore
            // the parked copy and only rethrows.
            deleteOrThrow(failed)
            return true
        } catch (error: Throwable) {
            // Put the parked runtime back if nothing took its place.
            if (!runtime.exists() && failed.exists()) {
                // A failed restore is attached as suppressed, and the original error is still the
                // one rethrown.
                val restoreError = runCatching { moveRuntimeDirectory(failed, runtime) }.exceptionOrNull()
                if (restoreError != null) error.addSuppressed(restoreError)
            }
            throw error
        }
    }

    /** Verifies that all given files have the same canonical parent directory. */
    fun requireSameParentDirs(vararg files: File) {
        // Files without a parent are left out of the comparison.
        val parents = files.mapNotNull { it.parentFile?.canonicalFile }.toSet()
        // Canonical paths resolve symlinks and relative parts, so two spellings of one directory
        // count once. If every file lacks a parent, the set is empty and this throws.
        if (parents.size != 1) throw IllegalArgumentException("Runtime activation directories must share one parent")
    }

    /**
     * Replaces [destination] with a copy of [source]: the copy is written and synced to a
     * ".staged" file, the old file is renamed to ".backup", and the staged file is renamed
     * into place. On failure the backup is renamed back.
     */
    fun replaceFileAtomically(source: File, destination: File) {
        // A missing source throws before anything on disk changes.
        if (!source.isFile) throw IllegalArgumentException("Replacement source is missing: ${source.name}")
        destination.parentFile?.mkdirs()
        // For meta.json the helpers are meta.json.staged and meta.json.backup in the same
        // directory, so both renames stay within one parent.
        val staged = File(destination.parentFile, "${destination.name}.staged")
        val backup = File(destination.parentFile, "${destination.name}.backup")
        // Clears a staged file left by an interrupted earlier call.
        staged.delete()
        // If an earlier call stopped after moving destination to backup, the backup is moved back
        // before the new copy is made.
        if (!destination.exists() && backup.exists() && !backup.renameTo(destination))
            throw IllegalArgumentException("Unable to recover ${destination.name} backup")
        FileOutputStream(staged).use { output ->
            FileInputStream(source).use { input ->
                input.copyTo(output, bufferSize = 8 * 1024)
            }
            // Syncing the staged file's descriptor before any rename makes its contents durable
            // before it can replace destination.
            output.fd.sync()
        }

        // Records whether destination was moved aside, so the catch only restores a backup this
        // call created.
        var replaced=false
        try {
            if(destination.exists()){
                // Any older backup is removed first so the rename into that name starts from a
                // free path.
                if(backup.exists() && !backup.delete()) throw IllegalArgumentException("Unable to remove stale ${backup.name}")
                if(!destination.renameTo(backup)) throw IllegalArgumentException("Unable to preserve ${destination.name}")
                replaced=true
            }
            // Once this rename succeeds, the backup is no longer needed and is deleted.
            if(!staged.renameTo(destination)) throw IllegalArgumentException("Unable to activate ${destination.name}")
            backup.delete()
        }catch(error:Throwable){
            // Restore the original from the backup; a failed restore is attached to the original error.
            if(replaced) destination.delete()
            // Only runs when this call moved destination aside; a failed restore is attached as
            // suppressed.
            if(replaced && backup.exists()){
                val cleanupError=runCatching{
                    if(!backup.renameTo(destination)) throw IllegalArgumentException("Unable to restore ${destination.name}")
                }.exceptionOrNull()
                if(cleanupError!=null) error.addSuppressed(cleanupError)
            }
            throw error
        }finally{
            // The staged copy never outlives the call, whether it succeeded or failed.
            staged.delete()
            // The backup is kept when destination is missing, so the recovery step near the start
            // of the next call can rename it back.
            if(destination.exists()) backup.delete()
        }
    }

    /**
     * Renames [source] to [destination]. Fails if the two do not share the same canonical
     * parent, if [destination] already exists, or if the rename does not succeed.
     */
    fun moveRuntimeDirectory(source: File, destination: File) {
        // Parents are compared canonically; two files that both lack a parent compare equal and
        // pass.
        val parentA = source.parentFile?.canonicalFile
        val parentB = destination.parentFile?.canonicalFile
        if (parentA != parentB) throw IllegalArgumentException("Atomic runtime directory move requires the same parent")
        // Checked before renaming, since whether renameTo replaces an existing target depends on
        // the platform.
        if (destination.exists()) throw IllegalArgumentException("Runtime destination already exists: ${destination.name}")
        if (!source.renameTo(destination)) throw IllegalArgumentException("Unable to move ${source.name} to ${destination.name}")
    }
}
