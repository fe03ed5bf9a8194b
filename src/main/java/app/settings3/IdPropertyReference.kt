/*
 * Holds a reference to ChatAgent's id property, so the getter can be passed as a function value.
 */
package app.settings3

import app.runtime.ChatAgent

internal val IdPropertyReference = ChatAgent::id
