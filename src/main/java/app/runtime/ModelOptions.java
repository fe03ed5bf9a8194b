package app.runtime;

import java.util.List;

public abstract class ModelOptions {
    /**
     * Values are kept in declared order; EFFORTS runs from "low" to "max".
     */
    public static final List EFFORTS = r3.n_2.P(new String[]{"low", "medium", "high", "xhigh", "max"});
    public static final List MODELS = r3.n_2.P(new String[]{"fable", "opus", "sonnet", "haiku"});
}
