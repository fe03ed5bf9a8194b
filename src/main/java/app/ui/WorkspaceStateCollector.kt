package app.ui

// Never returns: collecting the state flow runs until the coroutine is cancelled.
suspend fun WorkspaceViewModel.collectWorkspaceState(): Nothing {
    // Every emitted state is handed to a StateCollectorAction bound to this view model.
    serverState.state.collect(
        StateCollectorAction(8, this),
    )
}
