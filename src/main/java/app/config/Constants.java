/*
 * Holds one shared SessionManager, built with the value 27.
 */
package app.config;

import app.speech.SessionManager;

public abstract class Constants {

    public static final SessionManager DEFAULT_CONFIG = new SessionManager(27);
}
