/*
 * Suspend function that pairs a position with its CustomProviderDialogState and returns a
 * kotlin.Pair without ever suspending. Each invoke builds a new instance holding the two arguments
 * and runs invokeSuspend on it directly, so calls never share the index and item fields.
 */
package app.settings3;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class IndexPairMapper extends SuspendLambda implements Function3<Object, Object, Object, Object> {
	public int index;
	public CustomProviderDialogState item;

	/**
	 * invoke always passes an arity of 3: index, item and continuation.
	 */
	public IndexPairMapper(int arity, Continuation continuation) {
		super(arity, continuation);
	}

	@Override
	public final Object invoke(Object indexArg, Object itemArg, Object continuationArg) {
		int intValue = ((Number) indexArg).intValue();
		CustomProviderDialogState customProviderDialogState = (CustomProviderDialogState) itemArg;
		Continuation continuation = (Continuation) continuationArg;
		IndexPairMapper indexPairMapper = new IndexPairMapper(3, continuation);
		indexPairMapper.index = intValue;
		indexPairMapper.item = customProviderDialogState;
		return indexPairMapper.invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		AppScreens.throwIfFailed(result);
		int index = this.index;
		CustomProviderDialogState customProviderDialogState = this.item;
		// The index is boxed into an Integer; for invoke(2, state, cont) the result is Pair(2,
		// state).
		Integer integer = new Integer(index);
		return new Pair(integer, customProviderDialogState);
	}
}
