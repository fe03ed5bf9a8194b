/*
 * Builds an OkHttp Request from a single string argument.
 */
package app.voice;

import okhttp3.Request;

public interface RequestFactory {
    Request buildRequest(String str);
}
