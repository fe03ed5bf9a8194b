/*
 * Class with no state that exposes one shared object through INSTANCE.
 */
package app.runtime;

public final class DefaultInstance {
    public static final DefaultInstance INSTANCE = new DefaultInstance();
}
