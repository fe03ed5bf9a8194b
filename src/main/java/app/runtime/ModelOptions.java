/*
 * Fixed, ordered option lists: five effort levels from low to max and four model names.
 */
package app.runtime;

import java.util.List;

public abstract class ModelOptions {
    public static final List<String> EFFORTS = kotlin.collections.CollectionsKt.listOf(new String[]{"low", "medium", "high", "xhigh", "max"});
    public static final List<String> MODELS = kotlin.collections.CollectionsKt.listOf(new String[]{"fable", "opus", "sonnet", "haiku"});
}
