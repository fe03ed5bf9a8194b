/*
 * Holds the arguments for one of three screen calls and makes that call when invoked with a
 * composer. Each constructor fixes variant to 0, 1 or 2 and stores its arguments in shared,
 * loosely typed fields. invoke switches on variant and casts the fields back to that constructor's
 * types. It then calls HomeScreen.loadDetails, Comparisons.renderGitHub or
 * CodeViewerComposablesKt.CodeViewerScreen with the composer and the stored flags.
 */
package app.schedule2;

import java.util.ArrayList;
import app.github.GitHubStarSnapshot;
import app.ui.CodeViewerComposablesKt;
import app.ui.CodeViewerUiState;
import schedule.Schedule;
import app.settings3.Comparisons;

public final class DeferredActionScreen implements D3.e_2 {
    /**
     * Decides how every other field is cast in invoke; a field holding one variant's type would
     * throw ClassCastException under another variant's casts.
     */
    public final int variant;
    /**
     * data and label are a Schedule and an ArrayList for variant 0, a GitHubStarSnapshot and a
     * String for variant 1, and a CodeViewerUiState and a String for variant 2.
     */
    public final Object data;
    public final Object label;
    public final D3.a_2 onDismiss;
    public final int flags;
    /**
     * onChange holds a D3.c_2 in variants 0 and 2 but a D3.a_2 in variant 1; the q3.e_2 field type
     * lets all of them fit.
     */
    public final q3.e_2 onChange;
    public final q3.e_2 onSubmit;
    public final q3.e_2 onCancel;
    public final q3.e_2 onReset;

    public DeferredActionScreen(Schedule data, ArrayList label, D3.c_2 onChange, D3.a_2 onDismiss, D3.c_2 onSubmit, D3.c_2 onCancel, D3.c_2 onReset, int flags) {
        this.variant = 0;
        this.data = data;
        this.label = label;
        this.onChange = onChange;
        this.onDismiss = onDismiss;
        this.onSubmit = onSubmit;
        this.onCancel = onCancel;
        this.onReset = onReset;
        this.flags = flags;
    }

    public DeferredActionScreen(GitHubStarSnapshot data, String label, D3.a_2 onDismiss, D3.a_2 onChange, D3.a_2 onSubmit, D3.a_2 onCancel, D3.a_2 onReset, int flags) {
        this.variant = 1;
        this.data = data;
        this.label = label;
        this.onDismiss = onDismiss;
        this.onChange = onChange;
        this.onSubmit = onSubmit;
        this.onCancel = onCancel;
        this.onReset = onReset;
        this.flags = flags;
    }

    /**
     * Variant 2 takes its arguments in CodeViewerScreen's order: onDismiss before label, and
     * onSubmit before onChange.
     */
    public DeferredActionScreen(CodeViewerUiState data, D3.a_2 onDismiss, String label, D3.a_2 onSubmit, D3.c_2 onChange, D3.a_2 onCancel, D3.a_2 onReset, int flags) {
        this.variant = 2;
        this.data = data;
        this.onDismiss = onDismiss;
        this.label = label;
        this.onSubmit = onSubmit;
        this.onChange = onChange;
        this.onCancel = onCancel;
        this.onReset = onReset;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changed) {
        q3.y_2 unit;
        switch (this.variant) {
            case 0:
                R.q_2 composer = (R.q_2) composerArg;
                ((Integer) changed).intValue();
                int changedFlags = R.d_2.g0(this.flags | 1);
                HomeScreen.loadDetails((Schedule) this.data, (ArrayList) this.label, (D3.c_2) this.onChange, this.onDismiss, (D3.c_2) this.onSubmit, (D3.c_2) this.onCancel, (D3.c_2) this.onReset, composer, changedFlags);
                unit = q3.y_2.a;
                return unit;
            case 1:
                R.q_2 composer2 = (R.q_2) composerArg;
                ((Integer) changed).intValue();
                Comparisons.renderGitHub((GitHubStarSnapshot) this.data, (String) this.label, this.onDismiss, (D3.a_2) this.onChange, (D3.a_2) this.onSubmit, (D3.a_2) this.onCancel, (D3.a_2) this.onReset, composer2, R.d_2.g0(this.flags | 1));
                unit = q3.y_2.a;
                return unit;
            // Any variant other than 0 or 1 lands here; only variant 2 stores the types these
            // casts expect.
            default:
                R.q_2 composer3 = (R.q_2) composerArg;
                ((Integer) changed).intValue();
                int changedFlags2 = R.d_2.g0(this.flags | 1);
                CodeViewerComposablesKt.CodeViewerScreen((CodeViewerUiState) this.data, this.onDismiss, (String) this.label, (D3.a_2) this.onSubmit, (D3.c_2) this.onChange, (D3.a_2) this.onCancel, (D3.a_2) this.onReset, composer3, changedFlags2);
                unit = q3.y_2.a;
                return unit;
        }
    }
}
