package app.navigation

/** The agent screens' "open this page" action: the same as [app.context.ContextAction]. */
typealias AppNavigation = app.context.ContextAction
