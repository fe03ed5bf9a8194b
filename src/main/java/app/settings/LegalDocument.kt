package app.settings

/** A legal document page, named by its route segment: [app.settings3.AssetConfig]. */
typealias LegalDocument = app.settings3.AssetConfig
