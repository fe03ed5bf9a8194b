package selection

/** The runtime entry chosen in the model picker's runtime section; null when none is chosen. */
class ModelSelectionState(val selected: Any?)
