/*
 * Composable body with three variants, set by the constructor used. Kind 0 draws the provider auth
 * screen through StringRes.renderProviderAuth. Kind 1 draws the provider auth dialog through
 * UiHelpers.renderProviderAuthDialog. Kind 2 draws the terminal session panel through
 * TerminalScreens.SessionPanel. Fields are typed loosely so that one class can hold each variant's
 * arguments, and invoke casts them back by kind.
 */
package app.settings3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.runtime.CodexUiState;
import app.chat.StringRes;
import app.terminal.SessionPanelState;
import app.ui.TerminalScreens;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProviderScreenContent implements Function2 {
	public final int kind;

	public final Object state;
	public final Object provider;
	public final Object options;
	public final Function onChange;
	public final Function0 onRefresh;
	public final Function onUpdate;
	public final Function onSelect;
	public final Function0 onDismiss;
	public final int changedBits;

	/**
	 * For kind 0, provider is a CodexUiState, state is the dialog state and options the auth info;
	 * onChange, onUpdate and onSelect are Function0.
	 */
	public ProviderScreenContent(CodexUiState provider, ProviderAuthDialogState state, ProviderAuthInfo options, Function0 onRefresh, Function0 onDismiss, Function0 onChange, Function0 onUpdate, Function0 onSelect, int changedBits) {
		this.kind = 0;
		this.provider = provider;
		this.state = state;
		this.options = options;
		this.onRefresh = onRefresh;
		this.onDismiss = onDismiss;
		this.onChange = onChange;
		this.onUpdate = onUpdate;
		this.onSelect = onSelect;
		this.changedBits = changedBits;
	}

	/**
	 * For kind 2, provider holds the SessionPanelState, state a Function2 and options a Function1;
	 * onUpdate and onSelect are Function1 and onChange is a Function0.
	 */
	public ProviderScreenContent(SessionPanelState provider, Function2 state, Function1 options, Function0 onRefresh, Function1 onUpdate, Function0 onDismiss, Function0 onChange, Function1 onSelect, int changedBits) {
		this.kind = 2;
		this.provider = provider;
		this.state = state;
		this.options = options;
		this.onRefresh = onRefresh;
		this.onUpdate = onUpdate;
		this.onDismiss = onDismiss;
		this.onChange = onChange;
		this.onSelect = onSelect;
		this.changedBits = changedBits;
	}

	/**
	 * For kind 1, state is the dialog state, provider a Function1 and options a Function2;
	 * onChange, onUpdate and onSelect are Function1.
	 */
	public ProviderScreenContent(ProviderAuthDialogState state, Function1 provider, Function2 options, Function1 onChange, Function0 onRefresh, Function1 onUpdate, Function1 onSelect, Function0 onDismiss, int changedBits) {
		this.kind = 1;
		this.state = state;
		this.provider = provider;
		this.options = options;
		this.onChange = onChange;
		this.onRefresh = onRefresh;
		this.onUpdate = onUpdate;
		this.onSelect = onSelect;
		this.onDismiss = onDismiss;
		this.changedBits = changedBits;
	}

	@Override
	public final Object invoke(Object composerArg, Object changedArg) {
		switch (this.kind) {
			case 0: {
				Composer composer = (Composer) composerArg;
				((Integer) changedArg).intValue();
				// These casts match only what the kind 0 constructor stores; since each
				// constructor sets kind together with the fields, a branch only sees its own
				// variant's values.
				StringRes.renderProviderAuth((CodexUiState) this.provider, (ProviderAuthDialogState) this.state, (ProviderAuthInfo) this.options, this.onRefresh, this.onDismiss, (Function0) this.onChange, (Function0) this.onUpdate, (Function0) this.onSelect, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
				return Unit.INSTANCE;
			}
			case 1: {
				Composer composer = (Composer) composerArg;
				((Integer) changedArg).intValue();
				UiHelpers.renderProviderAuthDialog((ProviderAuthDialogState) this.state, (Function1) this.provider, (Function2) this.options, (Function1) this.onChange, this.onRefresh, (Function1) this.onUpdate, (Function1) this.onSelect, this.onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
				return Unit.INSTANCE;
			}
			default: {
				Composer composer = (Composer) composerArg;
				((Integer) changedArg).intValue();
				// The callee's order differs from the field names: provider goes first, then
				// state, options, onRefresh, onUpdate, onDismiss, onChange and onSelect.
				TerminalScreens.SessionPanel((SessionPanelState) this.provider, (Function2) this.state, (Function1) this.options, this.onRefresh, (Function1) this.onUpdate, this.onDismiss, (Function0) this.onChange, (Function1) this.onSelect, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
				return Unit.INSTANCE;
			}
		}
	}
}
