/*
 * Composable body for choosing an agent. Kind 0 lists four agent rows, AgentId.OPEN_CODE,
 * CLAUDE_CODE, ANTIGRAVITY and CODEX in that order, with a divider between each pair. Any other
 * kind draws a section title whose content is a new ToolbarContent of kind 0 holding the same four
 * callbacks.
 */
package app.settings3;

import androidx.compose.runtime.Composer;

import app.agent.status.AgentId;
import app.chat.StringRes;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ToolbarContent implements Function2 {
	public final int kind;

	public final Function0 onOpenCode;
	public final Function0 onClaudeCode;
	public final Function0 onAntigravity;
	public final Function0 onCodex;

	public ToolbarContent(Function0 onOpenCode, Function0 onClaudeCode, Function0 onAntigravity, Function0 onCodex, int kind) {
		this.kind = kind;
		this.onOpenCode = onOpenCode;
		this.onClaudeCode = onClaudeCode;
		this.onAntigravity = onAntigravity;
		this.onCodex = onCodex;
	}

	@Override
	public final Object invoke(Object composerArg, Object changedArg) {
		switch (this.kind) {
			case 0: {
				Composer composer = (Composer) composerArg;
				// Skips when nothing changed and the composer allows skipping.
				if ((((Number) changedArg).intValue() & 3) != 2 || !composer.getSkipping()) {
					// Each row gets its own callback, and three dividers sit between the four
					// rows.
					StringRes.renderAgentItem(AgentId.OPEN_CODE, this.onOpenCode, composer, 6);
					AppScreensKt.renderDivider(0, composer);
					StringRes.renderAgentItem(AgentId.CLAUDE_CODE, this.onClaudeCode, composer, 6);
					AppScreensKt.renderDivider(0, composer);
					StringRes.renderAgentItem(AgentId.ANTIGRAVITY, this.onAntigravity, composer, 6);
					AppScreensKt.renderDivider(0, composer);
					StringRes.renderAgentItem(AgentId.CODEX, this.onCodex, composer, 6);
				} else {
					composer.skipToGroupEnd();
				}
				return Unit.INSTANCE;
			}
			default: {
				Composer composer = (Composer) composerArg;
				// The same skip rule as kind 0 applies here.
				if ((((Number) changedArg).intValue() & 3) != 2 || !composer.getSkipping()) {
					// This is the same string resource id as the section title in
					// ProviderSectionContent.
					String title = StringRes.stringResource(2131756152, composer);
					// The nested content gets this instance's four callbacks, so each row calls
					// the handler held here.
					AppScreensKt.renderSectionTitle(title, Z.g_2.b(835926471, new ToolbarContent(this.onOpenCode, this.onClaudeCode, this.onAntigravity, this.onCodex, 0), composer), composer, 48);
				} else {
					composer.skipToGroupEnd();
				}
				return Unit.INSTANCE;
			}
		}
	}
}
