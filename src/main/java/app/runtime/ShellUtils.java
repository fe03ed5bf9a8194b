/*
 * Static helpers: shellQuote puts single quotes around its text, and jsonString reads one string
 * value by key from a d4.x_2.
 */
package app.runtime;

import text.MessageFormatter;

public abstract class ShellUtils {
    /**
     * Built once, when the class is loaded, from a SizedCache of 16.
     */
    public static final d4.q_2 cache = app.settings3.Z0.f(new SizedCache(16));

    // Wraps the string in single quotes for a POSIX shell
    public static String shellQuote(String str) {
        return MessageFormatter.concat("'", L3.y_2.V(str, "'", "'\\''"), "'");
    }

    public static String jsonString(d4.x_2 jsonObject, String str) {
        // A value that is absent or is not an app.serial.C_2 leaves the result null.
        Object obj = jsonObject.get(str);
        String string = null;
        app.serial.C_2 jsonPrimitive = obj instanceof app.serial.C_2 ? (app.serial.C_2) obj : null;
        if (jsonPrimitive != null) {
            string = d4.n_2.f(jsonPrimitive);
        }
        return string;
    }
}
