package app.common

/** The process-tree helper of the local runtime, under the name the server code imports. */
typealias DiscoverServices = app.runtime.DiscoverServices
