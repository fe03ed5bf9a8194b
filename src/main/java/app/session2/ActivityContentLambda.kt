/*
 * Composable content lambda that stores every argument of an annotated text block and replays them
 * into TextBlocks.annotatedText with the composer it is given.
 */
package app.session2

// Re-invokes the annotated text block with the captured arguments.
class ActivityContentLambda(
    val text: L0.f_2,
    val modifier: d0.q_2,
    val style: L0.M,
    val onTextLayout: ((L0.I_2) -> Unit)?,
    val overflow: Int,
    val wrap: Boolean,
    val maxLines: Int,
    val minLines: Int,
    val contentMap: Map<*, *>,
    val color: k0.u_2?,
    val changed: Int
) : (R.q_2, Int) -> Unit {
    override fun invoke(composer: R.q_2, changedFlags: Int) {
        // The lowest bit is always set on the captured flags before R.d_2.g0, and the incoming
        // changedFlags argument is ignored.
        val flags = R.d_2.g0(changed or 1)
        TextBlocks.annotatedText(text, modifier, style, onTextLayout, overflow, wrap, maxLines, minLines, contentMap, color, composer, flags)
    }
}
