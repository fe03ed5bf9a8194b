/*
 * Holds a WorkspaceUiState, eighteen callbacks and two int values. When invoked with a composer,
 * it forwards all of them to AppScreens.WorkspaceScreen. The constructor and the call list the
 * arguments in the same positional order. Adding, removing or reordering a callback must therefore
 * change both together, or values will land in the wrong parameter. Nothing here changes after
 * construction.
 */
package app.ui;

import app.settings3.AppScreens;

public final class ScreenActions implements D3.e_2 {
    public final WorkspaceUiState service;
    public final D3.c_2 onStart;
    public final D3.c_2 onStop;
    public final D3.c_2 onReset;
    public final D3.e_2 onResult;
    public final D3.a_2 toggle;
    public final D3.c_2 onChange;
    public final D3.a_2 onOpen;
    public final D3.a_2 onClose;
    public final D3.a_2 onSave;
    public final D3.c_2 onRetry;
    public final D3.a_2 onSelect;
    public final D3.a_2 onShare;
    public final D3.a_2 onRefresh;
    public final D3.a_2 onDismiss;
    public final D3.c_2 onConfirm;
    public final D3.c_2 onCancel;
    public final D3.c_2 onCustom;
    public final D3.a_2 onTap;
    /**
     * Both ints pass through R.d_2.g0 before the call, and flags first has its lowest bit set.
     */
    public final int flags;
    public final int mode;

    public ScreenActions(WorkspaceUiState workspaceUiState, D3.c_2 callback1, D3.c_2 callback12, D3.c_2 callback13, D3.e_2 function2, D3.a_2 action0, D3.c_2 callback14, D3.a_2 action02, D3.a_2 action03, D3.a_2 action04, D3.c_2 callback15, D3.a_2 action05, D3.a_2 action06, D3.a_2 action07, D3.a_2 action08, D3.c_2 callback16, D3.c_2 callback17, D3.c_2 callback18, D3.a_2 action09, int i, int i2) {
        this.service = workspaceUiState;
        this.onStart = callback1;
        this.onStop = callback12;
        this.onReset = callback13;
        this.onResult = function2;
        this.toggle = action0;
        this.onChange = callback14;
        this.onOpen = action02;
        this.onClose = action03;
        this.onSave = action04;
        this.onRetry = callback15;
        this.onSelect = action05;
        this.onShare = action06;
        this.onRefresh = action07;
        this.onDismiss = action08;
        this.onConfirm = callback16;
        this.onCancel = callback17;
        this.onCustom = callback18;
        this.onTap = action09;
        this.flags = i;
        this.mode = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be an R.q_2 and the second an Integer, or a ClassCastException
        // is thrown. A null second argument throws NullPointerException from getClass before
        // WorkspaceScreen is called.
        R.q_2 composer = (R.q_2) obj;
        ((Integer) obj2).getClass();
        // flags | 1 forces bit 0 on: flags = 6 becomes 7, while flags = 7 stays 7. mode goes to g0
        // unchanged.
        int updateChangedFlags = R.d_2.g0(this.flags | 1);
        int updateChangedFlags2 = R.d_2.g0(this.mode);
        WorkspaceUiState workspaceUiState = this.service;
        D3.c_2 callback1 = this.onStart;
        D3.c_2 callback12 = this.onStop;
        D3.c_2 callback13 = this.onReset;
        D3.e_2 function2 = this.onResult;
        D3.a_2 action0 = this.toggle;
        D3.c_2 callback14 = this.onChange;
        D3.a_2 action02 = this.onOpen;
        D3.a_2 action03 = this.onClose;
        D3.a_2 action04 = this.onSave;
        D3.c_2 callback15 = this.onRetry;
        D3.a_2 action05 = this.onSelect;
        D3.a_2 action06 = this.onShare;
        D3.a_2 action07 = this.onRefresh;
        D3.a_2 action08 = this.onDismiss;
        D3.c_2 callback16 = this.onConfirm;
        D3.c_2 callback17 = this.onCancel;
        D3.c_2 callback18 = this.onCustom;
        D3.a_2 action09 = this.onTap;
        // The argument order here has to mirror WorkspaceScreen's parameter list exactly. The
        // composer and the two derived ints go last.
        AppScreens.WorkspaceScreen(workspaceUiState, callback1, callback12, callback13, function2, action0, callback14, action02, action03, action04, callback15, action05, action06, action07, action08, callback16, callback17, callback18, action09, composer, updateChangedFlags, updateChangedFlags2);
        return q3.y_2.a;
    }
}
