package app.theme;

import k0.t_2;

import r.H_2;

/**
 * Immutable set of eight highlight colors. The themes in SyntaxThemes are shared static instances
 * of it.
 */
public final class SyntaxTheme {
    public final long comment;
    public final long function;
    public final long keyword;
    public final long number;
    public final long operator;
    public final long string;
    public final long type;
    public final long variable;

    /**
     * Parameter order is keyword, string, comment, number, function, type, variable, operator,
     * which is not the field declaration order. SyntaxThemes passes all eight by position, so
     * reordering parameters silently swaps colors.
     */
    public SyntaxTheme(long keyword, long string, long comment, long number, long function, long type, long variable, long operator) {
        this.keyword = keyword;
        this.string = string;
        this.comment = comment;
        this.number = number;
        this.function = function;
        this.type = type;
        this.variable = variable;
        this.operator = operator;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SyntaxTheme)) {
            return false;
        }
        SyntaxTheme syntaxTheme = (SyntaxTheme) other;
        return t_2.c(this.keyword, syntaxTheme.keyword) && t_2.c(this.string, syntaxTheme.string) && t_2.c(this.comment, syntaxTheme.comment) && t_2.c(this.number, syntaxTheme.number) && t_2.c(this.function, syntaxTheme.function) && t_2.c(this.type, syntaxTheme.type) && t_2.c(this.variable, syntaxTheme.variable) && t_2.c(this.operator, syntaxTheme.operator);
    }

    /**
     * Fields are combined in constructor order. Keyword seeds the value times 31, string through
     * variable are folded in by H_2.b, and operator is added last. Keep this chain and equals
     * covering the same fields.
     */
    public final int hashCode() {
        int hashCode = Long.hashCode(this.keyword) * 31;
        int ignored = t_2.h;
        return Long.hashCode(this.operator) + H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(hashCode, 31, this.string), 31, this.comment), 31, this.number), 31, this.function), 31, this.type), 31, this.variable);
    }

    public final String toString() {
        String keywordText = t_2.i(this.keyword);
        String stringText = t_2.i(this.string);
        String commentText = t_2.i(this.comment);
        String numberText = t_2.i(this.number);
        String functionText = t_2.i(this.function);
        String typeText = t_2.i(this.type);
        String variableText = t_2.i(this.variable);
        String operatorText = t_2.i(this.operator);
        StringBuilder sb = new StringBuilder("SyntaxTheme(keyword=");
        sb.append(keywordText);
        sb.append(", string=");
        sb.append(stringText);
        sb.append(", comment=");
        T1.a_2.B(sb, commentText, ", number=", numberText, ", function=");
        T1.a_2.B(sb, functionText, ", type=", typeText, ", variable=");
        sb.append(variableText);
        sb.append(", operator=");
        sb.append(operatorText);
        sb.append(")");
        return sb.toString();
    }
}
