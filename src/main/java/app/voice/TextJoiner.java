package app.voice;

import java.util.Set;

public final class TextJoiner {
    /**
     * No space is added after these characters; both ASCII and full-width forms are listed.
     */
    public static final Set closingPunctuation = r3.A_2.Q(new Character[]{Character.valueOf('、'), Character.valueOf('。'), Character.valueOf('，'), Character.valueOf('．'), Character.valueOf(','), Character.valueOf('.'), Character.valueOf('!'), Character.valueOf('?'), Character.valueOf('！'), Character.valueOf('？'), Character.valueOf(':'), Character.valueOf(';'), Character.valueOf('：'), Character.valueOf('；')});
    public static final Set openingBrackets = r3.A_2.Q(new Character[]{Character.valueOf('('), Character.valueOf('['), Character.valueOf('{'), Character.valueOf('（'), Character.valueOf('「'), Character.valueOf('『'), Character.valueOf('【')});
    public String pendingText;

    // Appends the trimmed addition, with a space only between non-CJK words that no whitespace or punctuation separates.
    public static String join(String text, String addition) {
        String trimmed = L3.r_2.N0(addition).toString();
        // A blank or whitespace-only addition leaves text unchanged.
        if (trimmed.length() == 0) {
            return text;
        }
        if (text.length() == 0) {
            return trimmed;
        }
        String separator;
        // For example, "Hello" and " world " give "Hello world", while "Hello," and "world" give
        // "Hello,world", and CJK neighbours are never spaced.
        if (!a.a_2.q0(L3.r_2.o0(text)) && !a.a_2.q0(L3.r_2.g0(trimmed)) && !isCjkCharacter(L3.r_2.o0(text)) && !isCjkCharacter(L3.r_2.g0(trimmed))) {
            Character last = L3.r_2.o0(text);
            if (!closingPunctuation.contains(last)) {
                Character first = L3.r_2.g0(trimmed);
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
        return C0.A_2.h(text, separator, trimmed);
    }

    public static boolean isCjkCharacter(char c) {
        // 12352–12543 is Hiragana and Katakana, 13312–19903 is CJK Extension A, and 19968–40959 is
        // the unified ideographs; full-width punctuation is outside all three.
        return (c >= 12352 && c <= 12543) || (c >= 13312 && c <= 19903) || (c >= 19968 && c <= 40959);
    }
}
