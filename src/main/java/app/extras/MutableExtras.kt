package app.extras

/**
 * A mutable version of [Extras].
 */
public class MutableExtras(initialExtras: Extras) : Extras(0) {
    /**
     * This copies the given entries into this instance's own map. Later changes never touch
     * initialExtras.
     */
    init {
        (map as LinkedHashMap<Any?, Any?>).putAll(initialExtras.map as LinkedHashMap<Any?, Any?>)
    }

    /**
     * Creates an empty [MutableExtras] instance that can be modified.
     */
    public constructor() : this(ActivityHelper)
}
