package app.install

/** Where the model for one language stands: not installed, downloading, installed or failed. */
interface VoskModelState

/** No model is on disk and none is being downloaded. */
data object NotInstalled : VoskModelState
