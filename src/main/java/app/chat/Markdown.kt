/*
 * Parses message markdown in two levels. parseMarkdown scans the lines once and groups them into
 * blocks. It hands each block's text to parseInlines, which tries the INLINE regex at each
 * position. Between matches, characters build up into plain text runs.
 */
package app.chat

/**
 * Reads the markdown of a message into blocks: fenced code, quotes, bullet and numbered lists,
 * tables and paragraphs (a heading becomes a bold paragraph). Blank lines end a block.
 */
fun parseMarkdown(text: String): List<Block> {
    // CRLF is normalised first, so no line keeps a trailing carriage return.
    val lines = text.replace("\r\n", "\n").split('\n')
    val blocks = ArrayList<Block>()
    val paragraph = ArrayList<String>()
    fun flush() {
        if (paragraph.isNotEmpty()) blocks += Paragraph(parseInlines(paragraph.joinToString("\n")))
        paragraph.clear()
    }
    var i = 0
    while (i < lines.size) {
        val line = lines[i]
        val trimmed = line.trimStart()
        when {
            trimmed.startsWith("```") -> {
                flush()
                val language = trimmed.removePrefix("```").trim().ifEmpty { null }
                val code = ArrayList<String>()
                // An unclosed fence takes every remaining line as code; when the fence is closed,
                // the shared i++ below skips the closing line.
                i++
                while (i < lines.size && !lines[i].trimStart().startsWith("```")) code += lines[i++]
                blocks += CodeBlock(code.joinToString("\n"), language)
            }
            trimmed.isBlank() -> flush()
            trimmed.startsWith(">") -> {
                flush()
                val quote = ArrayList<String>()
                while (i < lines.size && lines[i].trimStart().startsWith(">")) quote += lines[i++].trimStart().removePrefix(">").trim()
                blocks += Blockquote(parseInlines(quote.joinToString("\n")))
                continue
            }
            // Checked on the untrimmed line. The first line fixes the list kind, so "- a" followed
            // by "1. b" ends the bullet list and starts an ordered one. Each item holds only its
            // own line.
            BULLET.matches(line) || ORDERED.matches(line) -> {
                flush()
                val ordered = ORDERED.matches(line)
                val marker = if (ordered) ORDERED else BULLET
                val items = ArrayList<List<Block>>()
                while (i < lines.size && marker.matches(lines[i])) {
                    items += listOf(Paragraph(parseInlines(marker.find(lines[i])!!.groupValues[1])))
                    i++
                }
                blocks += if (ordered) OrderedList(items) else BulletList(items)
                continue
            }
            // A table needs a rule line right after its header, e.g. "| a | b |" then "|---|:-:|";
            // i += 2 skips both.
            trimmed.startsWith("|") && i + 1 < lines.size && TABLE_RULE.matches(lines[i + 1].trim()) -> {
                flush()
                val headers = cells(trimmed).map { parseInlines(it) }
                i += 2
                val rows = ArrayList<List<List<Inline>>>()
                while (i < lines.size && lines[i].trimStart().startsWith("|")) rows += cells(lines[i++].trim()).map { parseInlines(it) }
                blocks += Table(headers, rows)
                continue
            }
            // Matched on the untrimmed line, so an indented "#" line stays paragraph text.
            HEADING.matches(line) -> {
                flush()
                blocks += Paragraph(listOf(Bold(parseInlines(HEADING.find(line)!!.groupValues[1]))))
            }
            else -> paragraph += line
        }
        i++
    }
    flush()
    return blocks
}

/** Reads code spans, links, images, bold, italic and struck text; the rest is plain text. */
fun parseInlines(text: String): List<Inline> {
    val nodes = ArrayList<Inline>()
    val plain = StringBuilder()
    fun add(node: Inline) {
        if (plain.isNotEmpty()) nodes += Plain(plain.toString())
        plain.clear()
        nodes += node
    }
    var i = 0
    while (i < text.length) {
        // matchAt only matches starting at i; without a match one character goes to the plain
        // buffer, so "a **b**" yields Plain("a ") then Bold.
        val match = INLINE.matchAt(text, i)
        if (match == null) {
            plain.append(text[i++])
            continue
        }
        // Groups that did not take part come back empty. The when picks the first non-empty group,
        // tells image from link by the first character, and treats italic as the fallback.
        val (code, image, imageUrl, link, linkUrl, bold, strike, italic) = match.destructured
        add(
            when {
                code.isNotEmpty() -> Code(code)
                match.value.startsWith("!") -> ImageInline(image, imageUrl)
                match.value.startsWith("[") -> Link(link, linkUrl)
                bold.isNotEmpty() -> Bold(parseInlines(bold))
                strike.isNotEmpty() -> Strikethrough(parseInlines(strike))
                else -> ItalicInline(parseInlines(italic))
            }
        )
        i = match.range.last + 1
    }
    if (plain.isNotEmpty()) nodes += Plain(plain.toString())
    return nodes
}

/**
 * Outer pipes are dropped before splitting, so "| a | b |" gives ["a", "b"].
 */
private fun cells(row: String): List<String> = row.trim().removePrefix("|").removeSuffix("|").split('|').map { it.trim() }

private val BULLET = Regex("^\\s*[-*+]\\s+(.*)$")
private val ORDERED = Regex("^\\s*\\d+[.)]\\s+(.*)$")
private val HEADING = Regex("^#{1,6}\\s+(.*)$")
private val TABLE_RULE = Regex("^\\|?\\s*:?-+:?\\s*(\\|\\s*:?-+:?\\s*)*\\|?$")
/**
 * In the italic branch, a word character or "*" may not touch the markers from outside, and
 * whitespace may not touch them from inside, so snake_case names stay plain.
 */
private val INLINE = Regex(
    "`([^`]+)`|!\\[([^\\]]*)]\\(([^)\\s]+)\\)|\\[([^\\]]+)]\\(([^)\\s]+)\\)|\\*\\*(.+?)\\*\\*|~~(.+?)~~|(?<![\\w*])[*_](?![\\s*_])(.+?)(?<![\\s*_])[*_](?![\\w*])"
)
