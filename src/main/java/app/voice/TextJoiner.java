/*
 * Joins text fragments so that a space appears only between words from non-CJK scripts. The two
 * sets hold the characters after which, or before which, no space is added.
 */
package app.voice;

import java.util.Set;

public final class TextJoiner {
    /**
     * Half-width and full-width closing punctuation; after any of these no space is inserted.
     */
    public static final Set closingPunctuation = kotlin.collections.SetsKt.setOf(new Character[]{Character.valueOf('、'), Character.valueOf('。'), Character.valueOf('，'), Character.valueOf('．'), Character.valueOf(','), Character.valueOf('.'), Character.valueOf('!'), Character.valueOf('?'), Character.valueOf('！'), Character.valueOf('？'), Character.valueOf(':'), Character.valueOf(';'), Character.valueOf('：'), Character.valueOf('；')});
    /**
     * Opening brackets, both ASCII and full-width; no space is inserted before any of these.
     */
    public static final Set openingBrackets = kotlin.collections.SetsKt.setOf(new Character[]{Character.valueOf('('), Character.valueOf('['), Character.valueOf('{'), Character.valueOf('（'), Character.valueOf('「'), Character.valueOf('『'), Character.valueOf('【')});
    public String pendingText;

    // Appends the trimmed addition, with a space only between non-CJK words that no whitespace or punctuation separates.
    public static String join(String text, String addition) {
        String trimmed = kotlin.text.StringsKt.trim((CharSequence) addition).toString();
        // An addition that is empty or only whitespace leaves text unchanged, so join("abc", "  ")
        // returns "abc".
        if (trimmed.length() == 0) {
            return text;
        }
        // Nothing to separate from: join("", " hi ") returns "hi".
        if (text.length() == 0) {
            return trimmed;
        }
        String separator;
        // last and first cannot throw here because both strings were checked as non-empty above.
        // Examples: join("Hello", "world ") gives "Hello world"; join("Hi.", "there") gives
        // "Hi.there"; join("call", "(x)") gives "call(x)"; join("日本", "語") gives "日本語".
        if (!kotlin.text.CharsKt.isWhitespace(kotlin.text.StringsKt.last(text)) && !kotlin.text.CharsKt.isWhitespace(kotlin.text.StringsKt.first(trimmed)) && !isCjkCharacter(kotlin.text.StringsKt.last(text)) && !isCjkCharacter(kotlin.text.StringsKt.first(trimmed))) {
            Character last = kotlin.text.StringsKt.last(text);
            if (!closingPunctuation.contains(last)) {
                Character first = kotlin.text.StringsKt.first(trimmed);
                if (!openingBrackets.contains(first)) {
                    separator = " ";
                } else {
                    separator = "";
                }
            } else {
                separator = "";
            }
        } else {
            separator = "";
        }
        return text + separator + trimmed;
    }

    public static boolean isCjkCharacter(char c) {
        // Ranges: U+3040–U+30FF (Hiragana and Katakana), U+3400–U+4DBF (CJK Extension A) and
        // U+4E00–U+9FFF (CJK Unified Ideographs); full-width punctuation such as '。' lies outside
        // them and is handled by the sets.
        return (c >= 12352 && c <= 12543) || (c >= 13312 && c <= 19903) || (c >= 19968 && c <= 40959);
    }
}
