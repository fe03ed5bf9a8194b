/*
 * Composable body for the provider detail screen. It holds the view-model state, a title and
 * sixteen no-argument callbacks. On invoke it passes them all, in a fixed order, to
 * StringRes.renderProviderDetail together with two changed-flag words.
 */
package app.settings3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.chat.StringRes;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ProviderDetailContent implements Function2 {
	public final AgentUiState viewModel;
	public final Function0 onRuntimeChange;
	public final Function0 onOperationChange;
	public final Function0 onRetry;
	public final Function0 onRefresh;
	public final Function0 onSelect;
	public final Function0 onDismiss;
	public final Function0 onSubmit;
	public final Function0 onBack;
	public final Function0 onLoad;
	public final Function0 onSync;
	public final Function0 onCancel;
	public final Function0 onClear;
	public final Function0 onInstall;
	public final Function0 onRemove;
	public final String title;
	public final Function0 onClose;
	public final Function0 onOpen;
	/**
	 * Two words of change flags are kept because the callee takes two; in invoke only the first
	 * gets its lowest bit set, and the second passes through updateChangedFlags as recorded.
	 */
	public final int changedBits;
	public final int changedBits2;

	/**
	 * Each parameter is stored in its matching field, with nothing checked.
	 */
	public ProviderDetailContent(
			AgentUiState viewModel,
			Function0 onRuntimeChange, Function0 onOperationChange, Function0 onRetry, Function0 onRefresh,
			Function0 onSelect, Function0 onDismiss, Function0 onSubmit, Function0 onBack,
			Function0 onLoad, Function0 onSync, Function0 onCancel, Function0 onClear,
			Function0 onInstall, Function0 onRemove, String title, Function0 onClose,
			Function0 onOpen, int changedBits, int changedBits2) {
		this.viewModel = viewModel;
		this.onRuntimeChange = onRuntimeChange;
		this.onOperationChange = onOperationChange;
		this.onRetry = onRetry;
		this.onRefresh = onRefresh;
		this.onSelect = onSelect;
		this.onDismiss = onDismiss;
		this.onSubmit = onSubmit;
		this.onBack = onBack;
		this.onLoad = onLoad;
		this.onSync = onSync;
		this.onCancel = onCancel;
		this.onClear = onClear;
		this.onInstall = onInstall;
		this.onRemove = onRemove;
		this.title = title;
		this.onClose = onClose;
		this.onOpen = onOpen;
		this.changedBits = changedBits;
		this.changedBits2 = changedBits2;
	}

	@Override
	public final Object invoke(Object composerArg, Object changedArg) {
		Composer composer = (Composer) composerArg;
		((Integer) changedArg).intValue();
		// The changed argument is only unboxed and ignored. Every callback here is a Function0, so
		// swapping two neighbours still compiles. This order must match the callee's parameter
		// order exactly, with the composer placed after onOpen.
		StringRes.renderProviderDetail(
				this.viewModel,
				this.onRuntimeChange, this.onOperationChange, this.onRetry, this.onRefresh,
				this.onSelect, this.onDismiss, this.onSubmit, this.onBack, this.onLoad,
				this.onSync, this.onCancel, this.onClear, this.onInstall, this.onRemove,
				this.title, this.onClose, this.onOpen, composer,
				RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1),
				RecomposeScopeImplKt.updateChangedFlags(this.changedBits2));
		return Unit.INSTANCE;
	}
}
