/*
 * Resolves fixed string resources through the held Context for the session monitor's activity log.
 * Each numbered getter reads one id on every call, with nothing cached, and each named method
 * delegates to exactly one numbered getter, so callers ask for a text by its meaning.
 */
package app.session4

import android.content.Context

/**
 * Strings are resolved against this Context's resources, so they follow its current configuration,
 * such as its locale.
 */
class StringResources(val context: Context) {
    fun getString042(): String = context.getString(  2131755042)

    fun getString043(): String = context.getString(  2131755043)

    fun getString044(): String = context.getString(  2131755044)

    fun getString045(): String = context.getString(  2131755045)

    fun getString046(): String = context.getString(  2131755046)

    fun getString047(): String = context.getString(  2131755047)

    fun getString048(): String = context.getString(  2131755048)

    fun getString049(): String = context.getString(  2131755049)

    fun getString050(): String = context.getString(  2131755050)

    fun getString051(): String = context.getString(  2131755051)

    fun getString052(): String = context.getString(  2131755052)

    fun getString053(): String = context.getString(  2131755053)

    // Titles of the session monitor's activity log, in the order of their resource names.
    fun permissionAskedTitle(): String = getString042()

    fun questionAskedTitle(): String = getString043()

    fun reasoningTitle(): String = getString044()

    /**
     * This returns detail text rather than a title, meant to sit under serverConnectedTitle in an
     * entry.
     */
    fun serverConnectedDetail(): String = getString045()

    fun serverConnectedTitle(): String = getString046()

    fun sessionErrorTitle(): String = getString047()

    fun sessionIdleTitle(): String = getString048()

    fun sessionStalledTitle(): String = getString049()

    fun sessionStoppedTitle(): String = getString050()

    fun toolCallTitle(): String = getString051()

    /**
     * Intended for events that match none of the other titles.
     */
    fun unknownEventTitle(): String = getString052()
}
