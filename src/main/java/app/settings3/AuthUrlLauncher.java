/*
 * Coroutine body that hands the authorization's URL to onOpenUrl, and does nothing when the
 * authorization or its URL is missing or the URL text is blank. It never suspends: invoke builds a
 * fresh copy through create and runs invokeSuspend on it at once. create carries the same
 * authorization and callback into the new instance.
 */
package app.settings3;

import com.dalvaro.andcode.core.api.ProviderAuthAuthorization;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class AuthUrlLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
	public final ProviderAuthAuthorization authorization;

	public final Function1 onOpenUrl;

	public AuthUrlLauncher(ProviderAuthAuthorization providerAuthAuthorization, Function1 onOpenUrl, Continuation continuation) {
		super(2, continuation);
		this.authorization = providerAuthAuthorization;
		this.onOpenUrl = onOpenUrl;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		return new AuthUrlLauncher(this.authorization, this.onOpenUrl, completion);
	}

	@Override
	public final Object invoke(Object p1, Object p2) {
		// The scope argument is only cast; the given continuation becomes the new instance's
		// completion, and invokeSuspend's return value is dropped in favour of Unit.
		AuthUrlLauncher launcher = (AuthUrlLauncher) create((CoroutineScope) p1, (Continuation) p2);
		Unit unit = Unit.INSTANCE;
		launcher.invokeSuspend(unit);
		return unit;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		String url;
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		AppScreens.throwIfFailed(result);
		ProviderAuthAuthorization providerAuthAuthorization = this.authorization;
		if (providerAuthAuthorization != null && (url = providerAuthAuthorization.getUrl()) != null) {
			// Blank text such as "   " is cleared to null, so the callback below only ever sees
			// text with a non-whitespace character.
			if (!!StringsKt.isBlank(url)) {
				url = null;
			}
			if (url != null) {
				this.onOpenUrl.invoke(url);
			}
		}
		return Unit.INSTANCE;
	}
}
