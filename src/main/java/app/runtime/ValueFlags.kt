package app.runtime

/** The switches an entry of an OpenCode config map (an agent, a model) carries: turned off, or kept out of pickers. */
interface ValueFlags {
    val isDisabled: Boolean
    val isHidden: Boolean
}
