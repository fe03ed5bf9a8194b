/*
 * Action that wraps the captured text in an AnnotatedText, dispatches it, and then shows a short
 * toast. The two variants differ only in the string resource shown: variant 0 uses one, and every
 * other value uses the other.
 */
package app.chat;

import android.content.Context;
import android.widget.Toast;
import app.dispatch.Dispatcher;
import app.dispatch.Store;
import functions.Action0;
import result.UnitValue;
import text.AnnotatedText;

public final class ShowToastAction implements Action0 {
    public final int variant;
    public final Dispatcher dispatcher;
    public final String text;
    public final Context context;

    public ShowToastAction(Dispatcher dispatcher, String text, Context context, int variant) {
        this.variant = variant;
        this.dispatcher = dispatcher;
        this.text = text;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                {
                    AnnotatedText annotatedText = new AnnotatedText(text, null, 6);
                    ((Store) dispatcher).dispatch(annotatedText);
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, 2131755287, 0).show();
                    return UnitValue.value;
                }
            default:
                {
                    AnnotatedText annotatedText = new AnnotatedText(text, null, 6);
                    ((Store) dispatcher).dispatch(annotatedText);
                    Toast.makeText(context, 2131755547, 0).show();
                    return UnitValue.value;
                }
        }
    }
}
