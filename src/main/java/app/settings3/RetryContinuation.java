/*
 * Suspension frame used by AuthSettingsContentKt.retryOnUnknownHost: on resume it records the
 * result and calls back into that function with itself as the continuation, leaving the saved
 * fields for that function to read.
 */
package app.settings3;

import app.ui2.AuthSettingsContentKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class RetryContinuation extends ContinuationImpl {
	public long offset;
	public Function0 block;
	public int attempt;
	public int attemptCount;
	public Object result;
	public int label;

	public RetryContinuation(Continuation completion) {
		super(completion);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		this.result = result;
		// Marks the call as a resumption of this continuation.
		this.label |= Integer.MIN_VALUE;
		return AuthSettingsContentKt.retryOnUnknownHost(0, 0L, null, this);
	}
}
