/*
 * Reads an image from a content Uri and returns the result of MessageSet.scaleBitmap on its bytes,
 * or null. create builds a fresh instance for each run with the same context and Uri, and invoke
 * uses it to start invokeSuspend. The stream is closed on both the success and the failure path.
 */
package app.chat;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import app.settings3.AppScreens;

public final class LoadImageCoroutine extends w3.j implements D3.e_2 {
    public final Context context;
    public final Uri uri;

    public LoadImageCoroutine(Context context, Uri uri, u3.d_2 continuation) {
        super(2, continuation);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final u3.d_2 create(Object value, u3.d_2 continuation) {
        return new LoadImageCoroutine(this.context, this.uri, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The scope argument is only cast, never stored, and the fresh instance does the work
        // rather than this one.
        return ((LoadImageCoroutine) create((O3.B_2) scope, (u3.d_2) continuation)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        // The incoming result is checked before any I/O begins.
        AppScreens.throwIfFailed(result);
        try {
            Context context = this.context;
            Uri uri = this.uri;
            InputStream stream = context.getContentResolver().openInputStream(uri);
            // openInputStream may return null, for example when the provider has nothing for the
            // Uri. That path falls through and returns null.
            if (stream != null) {
                byte[] bytes;
                try {
                    bytes = MessageSet.readBytes(stream);
                } catch (Throwable error) {
                    try {
                        throw error;
                    } catch (Throwable rethrown) {
                        // close the stream, attaching any close failure to the original error
                        a.a_2.b0(stream, error);
                        throw rethrown;
                    }
                }
                // On success the stream is closed with a null error, before scaling, so it is not
                // held open during that work.
                a.a_2.b0(stream, null);
                return MessageSet.scaleBitmap(bytes, 1024);
            }
        } catch (Exception e) {
            Log.w("ChatImage", "Failed to load image", e);
        }
        return null;
    }
}
