/*
 * Interface for UI text: 32 methods take no arguments, while codeLabel, countLabel, formatPair,
 * format, lookup, range and wrap take values to build their string from. The wording comes only
 * from implementations.
 */
package app.runtime;

public interface UiStrings {
    String action();

    String cancelLabel();

    String caption();

    String codeLabel(int code);

    String confirmLabel();

    String connectTitle();

    String deleteLabel();

    String description();

    String detail();

    String disconnectTitle();

    String emptyState();

    String formatPair(String label, String value);

    String empty();

    String errorTitle();

    String footer();

    String format(String template);

    String heading();

    String helpText();

    String lookup(String key);

    String hint();

    String label();

    /**
     * range takes two longs, and nothing here orders or bounds them.
     */
    String range(long first, long second);

    String loadingTitle();

    String message();

    String note();

    String pendingTitle();

    String placeholder();

    String prompt();

    String countLabel(int count);

    String retryLabel();

    String saveLabel();

    String status();

    String subtitle();

    String summary();

    String title();

    String wrap(String arg);

    String tooltip();

    String version();

    String warning();
}
