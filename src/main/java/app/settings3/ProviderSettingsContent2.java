/*
 * Composable body for the provider settings screen. It stores the Claude Code state, eleven
 * handlers and two change-flag words. On invoke it forwards them all to
 * StringRes.renderProviderSettings.
 */
package app.settings3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.actions.ModelAction;
import app.actions.ScopeCallback;
import app.actions.ThemeAction;
import app.runtime.ClaudeCodeUiState;
import app.chat.StringRes;
import app.dispatch.CallSiteAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProviderSettingsContent2 implements Function2 {

	public final ClaudeCodeUiState api;
	public final Function0 onAction;
	public final Function0 onSubmit;
	public final Function1 host;
	public final Function0 onClose;
	public final Function0 onLogin;
	public final Function0 onLogout;
	public final Function1 content;
	public final Function0 footer;
	public final int changedBits;
	public final int changedBits2;
	public final Function0 model;
	public final Function1 scope;
	public final Function0 theme;

	/**
	 * Action objects are kept in loosely typed fields, and invoke casts them back to ModelAction,
	 * DispatchLambda, ScopeCallback, CallSiteAdapter and ThemeAction. These casts hold because
	 * this constructor is the only writer of those final fields.
	 */
	public ProviderSettingsContent2(ClaudeCodeUiState api, ModelAction model, DispatchLambda onAction, ScopeCallback scope, DispatchLambda onSubmit, CallSiteAdapter host, DispatchLambda onClose, ThemeAction theme, Function0 onLogin, Function0 onLogout, Function1 content, Function0 footer, int changedBits, int changedBits2) {
		this.api = api;
		this.model = model;
		this.onAction = onAction;
		this.scope = scope;
		this.onSubmit = onSubmit;
		this.host = host;
		this.onClose = onClose;
		this.theme = theme;
		this.onLogin = onLogin;
		this.onLogout = onLogout;
		this.content = content;
		this.footer = footer;
		this.changedBits = changedBits;
		this.changedBits2 = changedBits2;
	}

	@Override
	public final Object invoke(Object composerArg, Object changedArg) {
		Composer composer = (Composer) composerArg;
		((Integer) changedArg).getClass();
		// The changed argument is only cast and then ignored. The first flag word gets its lowest
		// bit set before updateChangedFlags, and the second passes through as recorded. The
		// argument order must match the callee exactly, because several handlers share a type.
		StringRes.renderProviderSettings(this.api, (ModelAction) this.model, (DispatchLambda) this.onAction, (ScopeCallback) this.scope, (DispatchLambda) this.onSubmit, (CallSiteAdapter) this.host, (DispatchLambda) this.onClose, (ThemeAction) this.theme, this.onLogin, this.onLogout, this.content, this.footer, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1), RecomposeScopeImplKt.updateChangedFlags(this.changedBits2));
		return Unit.INSTANCE;
	}
}
