/*
 * Runs a follow-up action together with one read or write of a shared MutableState, chosen by
 * mode. In mode 0 the state holds a WebView: a back press navigates it back when possible and
 * otherwise falls through to the follow-up. The other modes treat the state as a Boolean flag or
 * clear it to null, and they order the write before or after the follow-up.
 */
package app.webview;

import android.webkit.WebView;


public final class WebViewBackAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final kotlin.jvm.functions.Function0 next;
    /**
     * Its content type depends on mode: a WebView or null for mode 0, and a Boolean for the
     * others, although mode 6 writes null.
     */
    public final androidx.compose.runtime.MutableState canGoBackState;

    public WebViewBackAction(kotlin.jvm.functions.Function0 action0, androidx.compose.runtime.MutableState mutableState, int mode) {
        this.mode = mode;
        this.next = action0;
        this.canGoBackState = mutableState;
    }

    @Override
    public final Object invoke() {
        kotlin.jvm.functions.Function0 next = this.next;
        androidx.compose.runtime.MutableState canGoBackState = this.canGoBackState;
        kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                WebView webView = (WebView) canGoBackState.getValue();
                // A null WebView counts as unable to go back, so next runs. When history is
                // present, goBack runs and next is skipped.
                if (webView == null || !webView.canGoBack()) {
                    next.invoke();
                } else {
                    webView.goBack();
                }
                return unitValue;
            // Writing after next means next still sees the old value. Modes 1 and 6 write after
            // next, and every other writing mode writes before it.
            case 1:
                next.invoke();
                canGoBackState.setValue(Boolean.TRUE);
                return unitValue;
            case 2:
                canGoBackState.setValue(Boolean.FALSE);
                next.invoke();
                return unitValue;
            case 3:
                canGoBackState.setValue(Boolean.FALSE);
                next.invoke();
                return unitValue;
            case 4:
                canGoBackState.setValue(Boolean.FALSE);
                next.invoke();
                return unitValue;
            case 5:
                canGoBackState.setValue(Boolean.FALSE);
                next.invoke();
                return unitValue;
            case 6:
                next.invoke();
                canGoBackState.setValue(null);
                return unitValue;
            case 7:
                canGoBackState.setValue(Boolean.FALSE);
                next.invoke();
                return unitValue;
            case 8:
                canGoBackState.setValue(Boolean.FALSE);
                next.invoke();
                return unitValue;
            case 9:
                canGoBackState.setValue(Boolean.TRUE);
                next.invoke();
                return unitValue;
            case 10:
                canGoBackState.setValue(Boolean.TRUE);
                next.invoke();
                return unitValue;
            case 11:
                canGoBackState.setValue(Boolean.FALSE);
                next.invoke();
                return unitValue;
            case 12:
                canGoBackState.setValue(Boolean.FALSE);
                next.invoke();
                return unitValue;
            case 13:
                canGoBackState.setValue(Boolean.FALSE);
                next.invoke();
                return unitValue;
            // Reached for mode 14 and above, or for any negative mode. The state must hold a
            // Boolean, since unboxing null here throws NullPointerException.
            default:
                // next runs only while the state holds false.
                if (!((Boolean) canGoBackState.getValue())) {
                    next.invoke();
                }
                return unitValue;
        }
    }
}
