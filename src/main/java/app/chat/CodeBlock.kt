package app.chat

// Bloc de code avec son langage éventuel.
data class CodeBlock(
    val code: String,
    val language: String?,
) : TaggedMarker
