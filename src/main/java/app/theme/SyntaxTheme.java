/*
 * Holds the eight colours of one syntax-highlighting scheme as immutable colour longs, with
 * value-based equality, hashing and a readable text form. Instances are built positionally, so
 * callers must follow the constructor's argument order. Equality and hashing read every field, so
 * two themes with identical colours are interchangeable as map values or set members.
 */
package app.theme;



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
     * Argument order (keyword, string, comment, number, function, type, variable, operator)
     * differs from field declaration order. Every call in SyntaxThemes passes colours in this
     * order, and a swap would still compile because all parameters are long.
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
        return this.keyword == syntaxTheme.keyword && this.string == syntaxTheme.string && this.comment == syntaxTheme.comment && this.number == syntaxTheme.number && this.function == syntaxTheme.function && this.type == syntaxTheme.type && this.variable == syntaxTheme.variable && this.operator == syntaxTheme.operator;
    }

    /**
     * Seeds the hash with keyword's hash times 31, folds string through variable with hashStep,
     * then adds operator's hash without multiplying. Int arithmetic wraps on overflow, so large or
     * negative results are expected.
     */
    public final int hashCode() {
        int hashCode = Long.hashCode(this.keyword) * 31;
        return Long.hashCode(this.operator) + hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashCode, 31, this.string), 31, this.comment), 31, this.number), 31, this.function), 31, this.type), 31, this.variable);
    }

    /** One step of the data-class hash: adds the colour's hash, then multiplies. */
    private static int hashStep(int hash, int factor, long color) {
        return (hash + Long.hashCode(color)) * factor;
    }

    public final String toString() {
        String keywordText = ColorText.text(this.keyword);
        String stringText = ColorText.text(this.string);
        String commentText = ColorText.text(this.comment);
        String numberText = ColorText.text(this.number);
        String functionText = ColorText.text(this.function);
        String typeText = ColorText.text(this.type);
        String variableText = ColorText.text(this.variable);
        String operatorText = ColorText.text(this.operator);
        StringBuilder sb = new StringBuilder("SyntaxTheme(keyword=");
        sb.append(keywordText);
        sb.append(", string=");
        sb.append(stringText);
        sb.append(", comment=");
        sb.append(commentText).append(", number=").append(numberText).append(", function=");
        sb.append(functionText).append(", type=").append(typeText).append(", variable=");
        sb.append(variableText);
        sb.append(", operator=");
        sb.append(operatorText);
        sb.append(")");
        return sb.toString();
    }
}
