/*
 * Composable body that passes the view-model state and the header, body and footer callbacks to
 * one of two StringRes renderers. A kind of 0 uses renderProviderList, and any other value uses
 * renderProviderListScreen. Both get the stored flags with the lowest bit set through
 * updateChangedFlags.
 */
package app.settings3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.chat.StringRes;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ProviderListContent implements Function2 {
	public final int kind;

	public final AgentUiState viewModel;
	public final Function0 body;
	public final Function0 footer;
	public final int changedBits;
	public final Function0 header;

	/**
	 * kind is the last argument and is the only value that tells the two screens apart, since
	 * every other field is passed the same way.
	 */
	public ProviderListContent(AgentUiState agentUiState, Function0 header, Function0 body, Function0 footer, int changedBits, int kind) {
		this.kind = kind;
		this.viewModel = agentUiState;
		this.header = header;
		this.body = body;
		this.footer = footer;
		this.changedBits = changedBits;
	}

	@Override
	public final Object invoke(Object composerArg, Object changedArg) {
		switch (this.kind) {
			case 0: {
				Composer composer = (Composer) composerArg;
				((Integer) changedArg).intValue();
				StringRes.renderProviderList(this.viewModel, this.header, this.body, this.footer, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
				return Unit.INSTANCE;
			}
			default: {
				Composer composer = (Composer) composerArg;
				((Integer) changedArg).intValue();
				StringRes.renderProviderListScreen(this.viewModel, this.header, this.body, this.footer, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
				return Unit.INSTANCE;
			}
		}
	}
}
