/*
 * Resumes or pauses the WebView held in a MutableState, as a coroutine body. If the boolean field
 * url is true, it calls onResume; if false, it calls onPause. Nothing happens while the state
 * holds null. invoke builds a fresh copy bound to the given continuation and runs invokeSuspend on
 * it at once, so the body finishes without suspending and returns UnitValue.VALUE.
 */
package app.chat;

import android.webkit.WebView;
import app.coroutines2.CoroutineScope;
import compose.MutableState;
import coroutine.Continuation;
import coroutines.CoroutineImpl;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import result.UnitValue;
import app.settings3.AppScreens;

public final class WebViewLifecycleEffect extends CoroutineImpl implements Function2 {
    public final boolean url;

    public final MutableState<WebView> title;

    /**
     * The boolean is stored as url and the WebView state as title, under these names.
     */
    public WebViewLifecycleEffect(boolean z, MutableState<WebView> mutableState, Continuation continuation) {
        super(2, continuation);
        this.url = z;
        this.title = mutableState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The copy shares the same boolean and the same MutableState, so it reads whatever WebView
        // the state holds when it runs.
        return new WebViewLifecycleEffect(this.url, this.title, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        CoroutineScope scope = (CoroutineScope) p0;
        Continuation continuation = (Continuation) p1;
        // The scope is passed only to create, which does not keep it.
        WebViewLifecycleEffect effect = (WebViewLifecycleEffect) create(scope, continuation);
        UnitValue unit = UnitValue.VALUE;
        effect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        if (this.url) {
            // The state is read when the body runs, not when the effect is built, so a WebView set
            // later is still reached.
            WebView webView = (WebView) this.title.getValue();
            if (webView != null) {
                webView.onResume();
            }
        } else {
            WebView webView2 = (WebView) this.title.getValue();
            if (webView2 != null) {
                webView2.onPause();
            }
        }
        return UnitValue.VALUE;
    }
}
