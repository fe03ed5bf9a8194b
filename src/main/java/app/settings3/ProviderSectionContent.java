/*
 * Composable body with two variants, fixed by the constructor. Kind 0 draws a surface around a
 * ProviderStatusContent built from the Claude Code state and its actions. It then draws a section
 * title from a string resource, with a ComposeLambda holding the login and logout callbacks. Kind
 * 1 forwards lists, strings, a set and callbacks to UiComponents.SessionSelectorScreen. Both
 * variants leave their content out when the composer reports that it is skipping.
 */
package app.settings3;

import androidx.compose.runtime.Composer;

import app.actions.ModelAction;
import app.actions.ScopeCallback;
import app.actions.ThemeAction;
import app.runtime.ClaudeCodeUiState;
import app.chat.ComposeLambda;
import app.chat.StringRes;
import app.dispatch.CallSiteAdapter;

import java.util.List;
import java.util.Set;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProviderSectionContent implements Function2 {
	public final int kind;

	public final Object api;
	public final Object model;
	public final Object host;
	public final Function1 onAction;
	public final Object scope;
	public final Function1 onSelect;
	public final Object navigator;
	public final Object theme;
	public final Function content;
	public final Object onLogin;
	public final Function onLogout;

	/**
	 * For kind 0, model, host, scope, navigator and theme hold action objects; onLogin and
	 * onLogout are no-argument callbacks and content is a Function1.
	 */
	public ProviderSectionContent(ClaudeCodeUiState api, ModelAction model, DispatchLambda host, ScopeCallback onAction, DispatchLambda scope, CallSiteAdapter onSelect, DispatchLambda navigator, ThemeAction theme, Function1 content, Function0 onLogin, Function0 onLogout) {
		this.kind = 0;
		this.api = api;
		this.model = model;
		this.host = host;
		this.onAction = onAction;
		this.scope = scope;
		this.onSelect = onSelect;
		this.navigator = navigator;
		this.theme = theme;
		this.content = content;
		this.onLogin = onLogin;
		this.onLogout = onLogout;
	}

	/**
	 * For kind 1, api and model are lists; host, scope, navigator and onLogin are strings; theme
	 * is a set; onLogout and content are Function2.
	 */
	public ProviderSectionContent(List api, List model, String host, String scope, String navigator, Set theme, String onLogin, Function1 onAction, Function2 onLogout, Function2 content, Function1 onSelect) {
		this.kind = 1;
		this.api = api;
		this.model = model;
		this.host = host;
		this.scope = scope;
		this.navigator = navigator;
		this.theme = theme;
		this.onLogin = onLogin;
		this.onAction = onAction;
		this.onLogout = onLogout;
		this.content = content;
		this.onSelect = onSelect;
	}

	@Override
	public final Object invoke(Object composerArg, Object changedArg) {
		switch (this.kind) {
			case 0: {
				Composer composer = (Composer) composerArg;
				// The body is left out only when the low two bits of changed equal 2 and the
				// composer is skipping. With changed at 2 and skipping on it skips; with changed
				// at 0 or 3 it draws.
				if ((((Number) changedArg).intValue() & 3) != 2 || !composer.getSkipping()) {
					ModelAction model = (ModelAction) this.model;
					DispatchLambda host = (DispatchLambda) this.host;
					ScopeCallback onAction = (ScopeCallback) this.onAction;
					DispatchLambda scope = (DispatchLambda) this.scope;
					CallSiteAdapter onSelect = (CallSiteAdapter) this.onSelect;
					DispatchLambda navigator = (DispatchLambda) this.navigator;
					ThemeAction theme = (ThemeAction) this.theme;
					ClaudeCodeUiState api = (ClaudeCodeUiState) this.api;
					Function1 content = (Function1) this.content;
					// The surface is emitted before the section title, and its
					// ProviderStatusContent is made with kind 1.
					StringRes.renderSurface(Z.g_2.b(-1864082138, new ProviderStatusContent(1, api, model, host, onAction, scope, onSelect, navigator, theme, content), composer), composer, 6);
					String title = StringRes.stringResource(2131756152, composer);
					// The same api field is read again to build the title's login content.
					ClaudeCodeUiState state = (ClaudeCodeUiState) this.api;
					Function0 onLogin = (Function0) this.onLogin;
					Function0 onLogout = (Function0) this.onLogout;
					AppScreensKt.renderSectionTitle(title, Z.g_2.b(1335441805, new ComposeLambda(state, onLogin, onLogout, 7, false), composer), composer, 48);
				} else {
					composer.skipToGroupEnd();
				}
				return Unit.INSTANCE;
			}
			default: {
				Composer composer = (Composer) composerArg;
				if ((((Number) changedArg).intValue() & 3) != 2 || !composer.getSkipping()) {
					// Both changed-flag arguments are passed as 0.
					UiComponents.SessionSelectorScreen((List) this.api, (List) this.model, (String) this.host, (String) this.scope, (String) this.navigator, (Set) this.theme, (String) this.onLogin, this.onAction, (Function2) this.onLogout, (Function2) this.content, this.onSelect, composer, 0, 0);
				} else {
					composer.skipToGroupEnd();
				}
				return Unit.INSTANCE;
			}
		}
	}
}
