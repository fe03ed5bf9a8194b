/*
 * Private function object that returns System.currentTimeMillis() on each call.
 */
package app.runtime

private object CurrentTimeMillisFunction : () -> Long by System::currentTimeMillis
