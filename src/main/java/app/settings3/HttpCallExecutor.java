/*
 * Runs one OkHttp request synchronously on the holder's client and returns the Response; every
 * kind value takes the same path.
 */
package app.settings3;

import java.io.IOException;

import kotlin.jvm.functions.Function0;

import okhttp3.Request;

public final class HttpCallExecutor implements Function0 {
	public final int kind;

	public final ApiClientHolder client;

	public final Request request;

	public HttpCallExecutor(ApiClientHolder apiClientHolder, Request request, int kind) {
		this.kind = kind;
		this.client = apiClientHolder;
		this.request = request;
	}

	@Override
	public final Object invoke() {
		try {
			switch (this.kind) {
				case 0:
					// execute blocks the calling thread until a response arrives or an IOException
					// is raised.
					return this.client.client.newCall(this.request).execute();
				case 1:
					return this.client.client.newCall(this.request).execute();
				default:
					return this.client.client.newCall(this.request).execute();
			}
		} catch (IOException e) {
			// Callers expect the original IOException, so it is rethrown unchecked with its type kept.
			throw HttpCallExecutor.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * The cast to T is unchecked and erased, so the original exception object is thrown as is,
	 * without invoke having to declare the checked IOException.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
