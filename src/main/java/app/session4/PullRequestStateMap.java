/*
 * Builds a table from PullRequestState ordinal to a small case number: MERGED gives 1, CLOSED
 * gives 2, and every other state stays 0.
 */
package app.session4;

import com.dalvaro.andcode.core.api.PullRequestState;

public abstract class PullRequestStateMap {
    public static final int[] $SwitchMap$com$dalvaro$andcode$core$api$PullRequestState;

    static {
        int[] map = new int[PullRequestState.values().length];
        // A constant missing at run time leaves its slot at 0 instead of failing class
        // initialization.
        try {
            map[PullRequestState.MERGED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[PullRequestState.CLOSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dalvaro$andcode$core$api$PullRequestState = map;
    }
}
