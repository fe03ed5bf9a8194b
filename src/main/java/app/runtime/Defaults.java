/*
 * Holds LAZY_DEFAULT, created once at class initialisation from DefaultValueFactory(18).
 */
package app.runtime;

public abstract class Defaults {
    public static final d4.q_2 LAZY_DEFAULT = app.settings3.Z0.f(new DefaultValueFactory(18));
}
