/*
 * Composable body that draws an action-button group for an error message, with a dismiss callback
 * and nested content. The constructor used fixes kind. The message-first constructor gives 0 and
 * StringRes.renderActionButtonGroup. The content-first one gives 1 and
 * AppScreensKt.renderActionButton. Both renderers receive the same message, callback, content and
 * recorded flags.
 */
package app.settings3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.chat.StringRes;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ErrorContent implements Function2 {
	public final int kind;

	public final String message;
	public final Function0 onDismiss;
	public final int changedBits;
	public final Function2 content;

	public ErrorContent(String str, Function0 onDismiss, androidx.compose.runtime.internal.ComposableLambda content, int changedBits) {
		this.kind = 0;
		this.message = str;
		this.onDismiss = onDismiss;
		this.content = content;
		this.changedBits = changedBits;
	}

	public ErrorContent(androidx.compose.runtime.internal.ComposableLambda content, String str, Function0 onDismiss, int changedBits) {
		this.kind = 1;
		this.content = content;
		this.message = str;
		this.onDismiss = onDismiss;
		this.changedBits = changedBits;
	}

	@Override
	public final Object invoke(Object composerArg, Object changedArg) {
		int i = this.kind;
		Composer composer = (Composer) composerArg;
		((Integer) changedArg).getClass();
		// The changed argument is only cast, which fails on a non-Integer; the stored changedBits
		// are used instead of its value.
		switch (i) {
			case 0:
				// The lowest bit is set on the recorded flags before they go through
				// updateChangedFlags, and the other branch does the same.
				int changed = RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1);
				androidx.compose.runtime.internal.ComposableLambda lambda = (androidx.compose.runtime.internal.ComposableLambda) this.content;
				String str = this.message;
				StringRes.renderActionButtonGroup(changed, this.onDismiss, composer, lambda, str);
				break;
			default:
				AppScreensKt.renderActionButton(RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1), this.onDismiss, composer, (androidx.compose.runtime.internal.ComposableLambda) this.content, this.message);
				break;
		}
		return Unit.INSTANCE;
	}
}
