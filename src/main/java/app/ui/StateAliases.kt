package app.ui

/** The graph's state setters under the name the navigation graph uses. */
typealias StateAction = BooleanSetterLambda
