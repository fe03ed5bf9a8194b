package com.dalvaro.andcode.core.api

/** A workspace a runtime reports is the same record as the app's own workspace entries. */
typealias OpenCodeWorkspace = app.agent.status.WorkspaceRef
