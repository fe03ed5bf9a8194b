package app.chat

import com.dalvaro.andcode.core.api.OpenCodeSession

/** The session details the chat shows for the selected session. */
typealias SessionInfo = OpenCodeSession
