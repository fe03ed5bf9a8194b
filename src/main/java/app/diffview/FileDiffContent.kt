/*
 * Draws one of four Compose layouts from a single callable object. invoke(composer, changed)
 * switches on kind, and the same five fields payload, text, expanded, content and state hold
 * different values for each kind. The constructors set kind to 2 for a changed file row and to 1
 * for an icon row. Otherwise kind is taken as an argument: 0 gives a title row with actions, and
 * any other value gives the folder list. Each branch first tests whether it may skip. It then
 * emits nested nodes through one repeated sequence of composer calls, and reuses callbacks read
 * from composer.O() unless an input check reports a change.
 */
package app.diffview

import O.B0_2
import O.D0_2
import O.E2_2
import O.J6
import O.K6
import O.Q2_2
import O.b6
import O.d4_2
import O.q5
import R.X_2
import androidx.compose.foundation.layout.LayoutWeightElement
import app.chat.BadgeContentLambda
import app.chat.ComposeContentLambda
import app.chat.StringRes
import app.filetype.FileTypeIcons
import app.opencode.util.CodecHelpers
import app.settings3.PatchViews
import app.ui.DiffViewMode
import app.ui.FileActionCallback
import app.ui.FolderPickerState
import app.ui.LazyColumnContent
import app.ui.StateAction
import app.ui.UiComposables
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import y.f0_2

/**
 * Composable content for the diff and folder picker screens; [kind] selects which layout is drawn.
 */
class FileDiffContent : (Any?, Any?) -> Any? {
    /**
     * Branch selector read only by invoke: 0 is the title row with actions, 1 the icon row, 2 the
     * changed file row, and any other value the folder list. It is fixed at construction, so one
     * instance always draws the same layout.
     */
    @JvmField
    val kind: Int

    /**
     * Subtitle string for kinds 0 and 1, the OpenCodeFileChange for kind 2 and the
     * FolderPickerState otherwise. invoke casts it without checking, so a value of the wrong type
     * throws ClassCastException when drawn.
     */
    @JvmField
    val payload: Any?

    @JvmField
    val text: Any?

    @JvmField
    val expanded: Boolean

    /**
     * The primary click callback for kind 0, the icon for kind 1, the Function1 file action for
     * kind 2 and the select callback otherwise. text, expanded and state also change meaning with
     * kind: state is, for example, the secondary callback, the badge string, or the X_2 holder
     * whose value shows the patch.
     */
    @JvmField
    val content: Any?

    @JvmField
    val state: Any?

    constructor(change: OpenCodeFileChange, mode: DiffViewMode, expanded: Boolean, onAction: Function1<*, *>, patchVisible: X_2) {
        // Sets kind to 2: payload gets the change, text the view mode, content the action and
        // state the patch visibility holder, matching the casts in the kind 2 branch of invoke.
        kind = 2
        payload = change
        text = mode
        this.expanded = expanded
        content = onAction
        state = patchVisible
    }

    /**
     * kind is stored as given, so this constructor serves kind 0 and the folder list branch, whose
     * casts expect content to be a Function0.
     */
    constructor(payload: Any?, expanded: Boolean, content: Function0<*>, text: Any?, state: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
        this.expanded = expanded
        this.content = content
        this.text = text
        this.state = state
    }

    /**
     * Sets kind to 1: expanded picks the icon tint, content holds the icon, and a null state means
     * no badge is drawn.
     */
    constructor(expanded: Boolean, icon: q0.f_2, payload: String, text: String, state: String?) {
        kind = 1
        this.expanded = expanded
        content = icon
        this.payload = payload
        this.text = text
        this.state = state
    }

    /**
     * Casts composerArg to R.q_2 and changedArg to Number in every branch, draws the layout chosen
     * by kind and returns Unit.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                // Title row with an optional badge, a subtitle and the action buttons.
                val composer = composerArg as R.q_2
                // Skip test: when changedArg and 3 equals 2 (changedArg 6 gives 6 and 3 = 2) and
                // composer.E() returns true, only composer.T() runs and nothing below is emitted.
                // Any other flag value draws the whole layout.
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    val modifier = d0.n_2.b
                    // The 16f applies to the whole column, so the title, subtitle and actions
                    // share one inset.
                    val paddedModifier = androidx.compose.foundation.layout.a_2.j(modifier, 16f)
                    val spacing = 8f
                    // The spacing of 8f is reused later for the actions row, so changing it here
                    // changes both gaps.
                    val columnPolicy = y.u_2.a(y.m_2.g(spacing), d0.b_2.t, composer, 6)
                    // The key hash is read from composer.P before d0() and compared once the node
                    // is set up. Every node in this file keeps the same read order.
                    val columnKeyHash = composer.P
                    val columnLocals = composer.n()
                    val columnModifier = d0.a_2.d(composer, paddedModifier)
                    val createNode = C0.j.b
                    // hasApplier is computed once and reused for each nested node. When composer.a
                    // is not an R.e_2, R.d_2.N() is called before every node start.
                    val hasApplier = composer.a is R.e_2
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    // composer.O chooses between composer.m(createNode) and composer.m0(). The
                    // setters that follow then run in a fixed order: measure policy, locals, key
                    // hash, modifier.
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.m0()
                    }
                    val setMeasurePolicy = C0.j.f
                    R.d_2.c0(setMeasurePolicy, composer, columnPolicy)
                    val setLocals = C0.j.e
                    R.d_2.c0(setLocals, composer, columnLocals)
                    val setKeyHash = C0.j.g
                    // The key hash setter runs only when composer.O is true or composer.O()
                    // differs from the hash read before the node; otherwise this step is skipped.
                    if (composer.O || composer.O() != columnKeyHash) {
                        CodecHelpers.setCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    val setModifier = C0.j.d
                    R.d_2.c0(setModifier, composer, columnModifier)
                    // The title row gets the base modifier with 1.0f, the same value the single
                    // action below receives.
                    val rowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val rowPolicy = f0_2.b(y.m_2.a, d0.b_2.r, composer, 48)
                    val rowKeyHash = composer.P
                    val rowLocals = composer.n()
                    val rowMaterialized = d0.a_2.d(composer, rowModifier)
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(setMeasurePolicy, composer, rowPolicy)
                    R.d_2.c0(setLocals, composer, rowLocals)
                    if (composer.O || composer.O() != rowKeyHash) {
                        CodecHelpers.setCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    R.d_2.c0(setModifier, composer, rowMaterialized)
                    val typographyLocal = K6.a
                    val titleStyle = (composer.l(typographyLocal) as J6).i
                    val fontWeight = Q0.z_2.m
                    // This check always passes because the weight is the constant 1.0f, and
                    // coerceAtMost leaves it at 1.0f. Every LayoutWeightElement in this file goes
                    // through the same guard.
                    require(1.0f > 0.0) { "invalid weight 1.0; must be greater than zero" }
                    val weightElement = LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true)
                    // The title takes the weighted element, so it fills the row space the badge
                    // leaves.
                    b6.b(text as String, weightElement, 0L, 0L, null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        titleStyle, composer, 196608, 0, 65500)
                    // Every composer.Z(key) in this file is matched by exactly one
                    // composer.q(false) on each path, and each node started with d0() by a later
                    // composer.q(true). Edits must keep these pairs balanced and in order.
                    composer.Z(1484545800)
                    // expanded decides whether the badge is drawn here. It also decides which
                    // action layout follows: two buttons side by side when true, one button with
                    // the 1.0f modifier when false.
                    val showExtras = expanded
                    if (showExtras) {
                        val badgeShape = E.e_2.a(100)
                        val colorsLocal = D0_2.a
                        // The badge background is derived from the colors' a value with 0.14f, and
                        // its content color is that same a value.
                        q5.a(null, badgeShape, k0.t_2.b((composer.l(colorsLocal) as B0_2).a, 0.14f),
                            (composer.l(colorsLocal) as B0_2).a, 0.0f, 0.0f, null,
                            DiffComposables.badgeLabel, composer, 12582912, 113)
                    }
                    composer.q(false)
                    // Closes the title row, so the subtitle below is placed directly in the outer
                    // column.
                    composer.q(true)
                    val subtitleStyle = (composer.l(typographyLocal) as J6).o
                    val subtitleColor = (composer.l(D0_2.a) as B0_2).s
                    // The subtitle uses the colors' s value and the J6 style o, unlike the title's
                    // style i with a font weight.
                    b6.b(payload as String, null, subtitleColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        subtitleStyle, composer, 0, 0, 65530)
                    val onPrimary = content as Function0<*>
                    if (showExtras) {
                        // Two actions: the primary one is weighted 1.0f so it takes the remaining
                        // width, while the secondary one from state gets no modifier.
                        composer.Z(-273087478)
                        val actionsPolicy = f0_2.b(y.m_2.g(spacing), d0.b_2.q, composer, 6)
                        val actionsKeyHash = composer.P
                        val actionsLocals = composer.n()
                        val actionsModifier = d0.a_2.d(composer, modifier)
                        if (!hasApplier) {
                            R.d_2.N()
                        }
                        composer.d0()
                        if (composer.O) {
                            composer.m(createNode)
                        } else {
                            composer.m0()
                        }
                        R.d_2.c0(setMeasurePolicy, composer, actionsPolicy)
                        R.d_2.c0(setLocals, composer, actionsLocals)
                        if (composer.O || composer.O() != actionsKeyHash) {
                            CodecHelpers.setCompositeKeyHash(actionsKeyHash, composer, actionsKeyHash, setKeyHash)
                        }
                        R.d_2.c0(setModifier, composer, actionsModifier)
                        require(1.0f > 0.0) { "invalid weight 1.0; must be greater than zero" }
                        Q2_2.j(onPrimary, LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true), false, null, null,
                            null, null, null, null, DiffComposables.primaryActionLabel, composer, 805306368, 508)
                        val secondaryLabel = DiffComposables.secondaryActionLabel
                        Q2_2.l(state as Function0<*>, null, false, null, null, null, null, null, null, secondaryLabel, composer,
                            805306368, 510)
                        // Closes the actions row, then the group opened for this case.
                        composer.q(true)
                        composer.q(false)
                    } else {
                        composer.Z(-272638350)
                        // Single action: the same onPrimary callback, but given the base modifier
                        // with 1.0f instead of a weight, and no secondary action is drawn.
                        Q2_2.j(onPrimary, androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), false, null, null, null,
                            null, null, null, DiffComposables.fullWidthActionLabel, composer, 805306416, 508)
                        composer.q(false)
                    }
                    // Closes the outer column opened at the start of this branch.
                    composer.q(true)
                }
            }
            1 -> {
                // Icon row with a title, an optional badge and a subtitle.
                val composer = composerArg as R.q_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    val modifier = d0.n_2.b
                    val paddedModifier = androidx.compose.foundation.layout.a_2.j(modifier, 16f)
                    val centerVertically = d0.b_2.q
                    // The outer row uses 13f spacing and holds the icon followed by the weighted
                    // text column.
                    val outerPolicy = f0_2.b(y.m_2.g(13f), centerVertically, composer, 54)
                    val outerKeyHash = composer.P
                    val outerLocals = composer.n()
                    val outerModifier = d0.a_2.d(composer, paddedModifier)
                    val createNode = C0.j.b
                    val hasApplier = composer.a is R.e_2
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.m0()
                    }
                    val setMeasurePolicy = C0.j.f
                    R.d_2.c0(setMeasurePolicy, composer, outerPolicy)
                    val setLocals = C0.j.e
                    R.d_2.c0(setLocals, composer, outerLocals)
                    val setKeyHash = C0.j.g
                    if (composer.O || composer.O() != outerKeyHash) {
                        CodecHelpers.setCompositeKeyHash(outerKeyHash, composer, outerKeyHash, setKeyHash)
                    }
                    val setModifier = C0.j.d
                    R.d_2.c0(setModifier, composer, outerModifier)
                    // The icon description comes from a string resource read through the composer.
                    val iconDescription = StringRes.string(2131755224, composer)
                    val tint: Long
                    // expanded only changes the tint: the colors' a when true and s when false.
                    // Each choice sits in its own group, so both paths close it at the
                    // composer.q(false) below.
                    if (expanded) {
                        composer.Z(1040539752)
                        tint = (composer.l(D0_2.a) as B0_2).a
                    } else {
                        composer.Z(1040541009)
                        tint = (composer.l(D0_2.a) as B0_2).s
                    }
                    composer.q(false)
                    // The icon gets the base modifier with 24f.
                    val iconModifier = androidx.compose.foundation.layout.c_2.n(modifier, 24f)
                    E2_2.b(content as q0.f_2, iconDescription, iconModifier, tint, composer, 384, 0)
                    require(1.0f > 0.0) { "invalid weight 1.0; must be greater than zero" }
                    val weightElement = LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true)
                    // This column takes weight 1.0f, so it fills the row after the icon. It holds
                    // the title row, a 4f spacer and the subtitle.
                    val columnPolicy = y.u_2.a(y.m_2.c, d0.b_2.t, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.n()
                    val columnModifier = d0.a_2.d(composer, weightElement)
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(setMeasurePolicy, composer, columnPolicy)
                    R.d_2.c0(setLocals, composer, columnLocals)
                    if (composer.O || composer.O() != columnKeyHash) {
                        CodecHelpers.setCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    R.d_2.c0(setModifier, composer, columnModifier)
                    val rowAlignment = d0.b_2.r
                    val titleRowPolicy = f0_2.b(y.m_2.a, rowAlignment, composer, 48)
                    val titleRowKeyHash = composer.P
                    val titleRowLocals = composer.n()
                    val titleRowModifier = d0.a_2.d(composer, modifier)
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(setMeasurePolicy, composer, titleRowPolicy)
                    R.d_2.c0(setLocals, composer, titleRowLocals)
                    if (composer.O || composer.O() != titleRowKeyHash) {
                        CodecHelpers.setCompositeKeyHash(titleRowKeyHash, composer, titleRowKeyHash, setKeyHash)
                    }
                    R.d_2.c0(setModifier, composer, titleRowModifier)
                    require(1.0f > 0.0) { "invalid weight 1.0; must be greater than zero" }
                    val titleWeight = LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true)
                    val typographyLocal = K6.a
                    val titleStyle = (composer.l(typographyLocal) as J6).h
                    val fontWeight = Q0.z_2.n
                    b6.b(text as String, titleWeight, 0L, 0L, null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, titleStyle, composer, 196608, 0, 65500)
                    composer.Z(-1899671710)
                    // state is cast to String?. A null value skips the badge, and a non-null value
                    // is handed to BadgeContentLambda as the badge text.
                    val badge = state as String?
                    if (badge != null) {
                        q5.a(null, E.e_2.a(100), k0.t_2.b((composer.l(D0_2.a) as B0_2).a, 0.14f), 0L, 0.0f, 0.0f, null,
                            Z.g_2.b(-1238385577, BadgeContentLambda(badge, 6), composer), composer, 12582912, 121)
                    }
                    composer.q(false)
                    composer.q(true)
                    // A 4f spacer separates the title row from the subtitle.
                    y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, 4f))
                    val subtitleStyle = (composer.l(typographyLocal) as J6).l
                    val subtitleColor = (composer.l(D0_2.a) as B0_2).s
                    b6.b(payload as String, null, subtitleColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, subtitleStyle, composer, 0, 0, 65530)
                    // Two closes: first the text column, then the outer row.
                    composer.q(true)
                    composer.q(true)
                }
            }
            2 -> {
                // Changed file row with line counts and actions, followed by the patch when it is shown.
                val composer = composerArg as R.q_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    val modifier = d0.n_2.b
                    val rowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val rowAlignment = d0.b_2.r
                    // The row holds the file type icon and a weighted column with the path, counts
                    // and status, followed by the optional action and patch toggle.
                    val rowPolicy = f0_2.b(y.m_2.g(10f), rowAlignment, composer, 54)
                    val rowKeyHash = composer.P
                    val rowLocals = composer.n()
                    val rowMaterialized = d0.a_2.d(composer, rowModifier)
                    val createNode = C0.j.b
                    val hasApplier = composer.a is R.e_2
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.m0()
                    }
                    val setMeasurePolicy = C0.j.f
                    R.d_2.c0(setMeasurePolicy, composer, rowPolicy)
                    val setLocals = C0.j.e
                    R.d_2.c0(setLocals, composer, rowLocals)
                    val setKeyHash = C0.j.g
                    if (composer.O || composer.O() != rowKeyHash) {
                        CodecHelpers.setCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    val setModifier = C0.j.d
                    R.d_2.c0(setModifier, composer, rowMaterialized)
                    val fileChange = payload as OpenCodeFileChange
                    val displayPath = fileChange.displayPath
                    // The icon is chosen from the part after the last slash. For example,
                    // src/app/Main.kt gives Main.kt, a path with no slash is used whole, and dir/
                    // gives an empty name.
                    FileTypeIcons.FileTypeIcon(displayPath.substringAfterLast('/', displayPath), false, false, null, composer, 0, 14)
                    require(1.0f > 0.0) { "invalid weight 1.0; must be greater than zero" }
                    val weightElement = LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true)
                    val columnPolicy = y.u_2.a(y.m_2.c, d0.b_2.t, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.n()
                    val columnModifier = d0.a_2.d(composer, weightElement)
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(setMeasurePolicy, composer, columnPolicy)
                    R.d_2.c0(setLocals, composer, columnLocals)
                    if (composer.O || composer.O() != columnKeyHash) {
                        CodecHelpers.setCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    R.d_2.c0(setModifier, composer, columnModifier)
                    // The full displayPath is drawn here, not the shortened name used to pick the
                    // icon.
                    b6.b(fileChange.displayPath, null, 0L, 0L, null, Q0.z_2.n, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null, composer, 196608, 0, 131038)
                    val countsPolicy = f0_2.b(y.m_2.g(8f), d0.b_2.q, composer, 6)
                    val countsKeyHash = composer.P
                    val countsLocals = composer.n()
                    val countsModifier = d0.a_2.d(composer, modifier)
                    if (!hasApplier) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(setMeasurePolicy, composer, countsPolicy)
                    R.d_2.c0(setLocals, composer, countsLocals)
                    if (composer.O || composer.O() != countsKeyHash) {
                        CodecHelpers.setCompositeKeyHash(countsKeyHash, composer, countsKeyHash, setKeyHash)
                    }
                    R.d_2.c0(setModifier, composer, countsModifier)
                    // Additions and deletions are converted with toInt() and passed as the two
                    // format arguments (for example 12 and 3) to the resource string.
                    val summary = StringRes.formattedString(2131755472,
                        arrayOf<Any>(fileChange.additions.toInt(), fileChange.deletions.toInt()), composer)
                    val typographyLocal = K6.a
                    val summaryStyle = (composer.l(typographyLocal) as J6).l
                    val colorsLocal = D0_2.a
                    b6.b(summary, null, (composer.l(colorsLocal) as B0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, summaryStyle, composer, 0, 0, 65530)
                    val status = fileChange.status
                    // A null status is drawn as an empty text, so the counts row keeps the same
                    // children either way.
                    val statusText = status ?: ""
                    val statusStyle = (composer.l(typographyLocal) as J6).l
                    b6.b(statusText, null, (composer.l(colorsLocal) as B0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, statusStyle, composer, 0, 0, 65530)
                    // Closes the counts row, then the column, so the buttons that follow are
                    // children of the outer row.
                    composer.q(true)
                    composer.q(true)
                    composer.Z(1022941308)
                    val emptyMarker = R.m_2.a
                    // The file action button appears only when expanded is true.
                    if (expanded) {
                        composer.Z(1022942948)
                        val onAction = content as Function1<*, *>
                        // The or operator is not short-circuiting, so both composer.g checks
                        // always run. The callback is rebuilt when either check reports true or
                        // composer.O() returns the R.m_2.a marker, and the new FileActionCallback
                        // is then passed to composer.j0.
                        val invalid = composer.g(onAction) or composer.g(fileChange)
                        var action = composer.O()
                        if (invalid || action === emptyMarker) {
                            action = FileActionCallback(onAction, fileChange, 1)
                            composer.j0(action)
                        }
                        val onClick = action as Function0<*>
                        composer.q(false)
                        Q2_2.j(onClick, null, false, null, null, null, null, null, null, UiComposables.fileActionLabel, composer,
                            805306368, 510)
                    }
                    composer.q(false)
                    composer.Z(1022947246)
                    val patch = fileChange.patch
                    val patchVisible = state as X_2
                    // The toggle is offered only when the patch holds non-blank text. Null, empty
                    // or whitespace-only patches get no toggle.
                    if (patch != null && !patch.isBlank()) {
                        composer.Z(1022949514)
                        val invalid = composer.g(patchVisible)
                        var toggle = composer.O()
                        if (invalid || toggle === emptyMarker) {
                            toggle = StateAction(patchVisible, 13)
                            composer.j0(toggle)
                        }
                        val onToggle = toggle as Function0<*>
                        composer.q(false)
                        // The toggle label is built from a ComposeContentLambda that captures
                        // patchVisible.
                        val toggleLabel = Z.g_2.b(-219047768, ComposeContentLambda(patchVisible, 6), composer)
                        Q2_2.j(onToggle, null, false, null, null, null, null, null, null, toggleLabel, composer, 805306368, 510)
                    }
                    composer.q(false)
                    // Closes the outer row, so anything drawn below follows the row as a sibling
                    // rather than sitting inside it.
                    composer.q(true)
                    // patchVisible.value is cast to Boolean and read even when no toggle was
                    // offered. The patch is then tested again because it is read anew from
                    // fileChange.
                    if (patchVisible.value as Boolean) {
                        val shownPatch = fileChange.patch
                        if (shownPatch != null && !shownPatch.isBlank()) {
                            // A 12f spacer separates the row from the patch.
                            y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, 12f))
                            // Mode ordinal 0 draws PatchView and 1 draws AlternatePatchView. Any
                            // other ordinal throws through noWhenBranchMatched, so a new
                            // DiffViewMode entry needs its own case here.
                            val ordinal = (text as DiffViewMode).ordinal
                            if (ordinal != 0) {
                                if (ordinal != 1) {
                                    throw CodecHelpers.noWhenBranchMatched(-552124226, composer, false)
                                }
                                composer.Z(-552120210)
                                PatchViews.AlternatePatchView(fileChange.patch, composer, 0)
                                composer.q(false)
                            } else {
                                composer.Z(-552122384)
                                PatchViews.PatchView(fileChange.patch, composer, 0)
                                composer.q(false)
                            }
                        }
                    }
                }
            }
            else -> {
                // Folder list with its title, a progress bar while loading, or a message instead of the list.
                val composer = composerArg as R.q_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    val modifier = d0.n_2.b
                    // A single column holds either the message alone, or the title, optional
                    // progress bar and list.
                    val columnPolicy = y.u_2.a(y.m_2.c, d0.b_2.t, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.n()
                    val columnModifier = d0.a_2.d(composer, modifier)
                    val createNode = C0.j.b
                    if (composer.a !is R.e_2) {
                        R.d_2.N()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(C0.j.f, composer, columnPolicy)
                    R.d_2.c0(C0.j.e, composer, columnLocals)
                    val setKeyHash = C0.j.g
                    if (composer.O || composer.O() != columnKeyHash) {
                        CodecHelpers.setCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    R.d_2.c0(C0.j.d, composer, columnModifier)
                    // Two groups open here. The empty path closes both right after the message;
                    // the other path closes the inner one at once and the outer one after the
                    // list.
                    composer.Z(1442744861)
                    composer.Z(1432010709)
                    val pickerState = payload as FolderPickerState
                    // An empty state shows only the message, in the colors' s value, with no
                    // title, progress bar or list.
                    if (pickerState.empty) {
                        b6.b(StringRes.string(2131756441, composer), null, (composer.l(D0_2.a) as B0_2).s, 0L, null, null, null, 0L,
                            null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
                        composer.q(false)
                        composer.q(false)
                    } else {
                        composer.q(false)
                        val titleStyle = (composer.l(K6.a) as J6).l
                        val fontWeight = Q0.z_2.m
                        val titleColor = (composer.l(D0_2.a) as B0_2).s
                        b6.b(pickerState.title, null, titleColor, 0L, null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            titleStyle, composer, 196608, 0, 65498)
                        y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, 8f))
                        composer.Z(1432030055)
                        // d4_2.c is drawn only while loading is true, between the title spacer and
                        // the list.
                        if (pickerState.loading) {
                            d4_2.c(androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), 0L, 0L, 0, 0.0f, composer, 6)
                        }
                        composer.q(false)
                        val listModifier = androidx.compose.foundation.layout.c_2.h(modifier, 0.0f, 320f, 1)
                        composer.Z(1432037162)
                        val flag = expanded
                        val flagChanged = composer.h(flag)
                        val onSelect = content as Function0<*>
                        // The list content is rebuilt when the checks on the flag, onSelect,
                        // pickerState or onPick report a change, or when the stored value is the
                        // R.m_2.a marker. The non-short-circuiting or runs every check.
                        val invalidated = flagChanged or composer.g(onSelect) or composer.i(pickerState)
                        val onPick = text as Function1<*, *>
                        val invalid = invalidated or composer.g(onPick)
                        var listContent = composer.O()
                        if (invalid || listContent === R.m_2.a) {
                            // state is cast to X_2 here without a check, and all five inputs are
                            // captured by the new LazyColumnContent.
                            listContent = LazyColumnContent(flag, pickerState, onSelect, state as X_2, onPick)
                            composer.j0(listContent)
                        }
                        val listBody = listContent as Function1<*, *>
                        composer.q(false)
                        PatchViews.LazyList(listModifier, null, null, false, null, null, null, false, listBody, composer, 6, 254)
                        composer.q(false)
                    }
                    composer.q(true)
                }
            }
        }
        // Every branch ends here and returns Unit, including when the skip path ran.
        return Unit
    }
}
