/*
 * Composable body that shows a title, a subtitle and a one-argument callback in one of two ways,
 * picked by kind. A kind of 0 calls FileNodeMapper.renderProviderContent, and any other value
 * calls UiComponents.SettingsTextField. Both calls get the stored changed flags with the lowest
 * bit set.
 */
package app.settings3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProviderContent implements Function2 {
	public final int kind;

	public final String title;
	public final String subtitle;
	public final Function1 content;
	public final int changedBits;

	public ProviderContent(int changedBits, int kind, Function1 content, String title, String subtitle) {
		this.kind = kind;
		this.title = title;
		this.subtitle = subtitle;
		this.content = content;
		this.changedBits = changedBits;
	}

	@Override
	public final Object invoke(Object composerArg, Object changedArg) {
		int i = this.kind;
		Composer composer = (Composer) composerArg;
		((Integer) changedArg).intValue();
		// The changed argument is only unboxed, which throws on null; its value is not used.
		switch (i) {
			case 0:
				FileNodeMapper.renderProviderContent(this.title, this.subtitle, this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
				return Unit.INSTANCE;
			default:
				UiComponents.SettingsTextField(this.title, this.subtitle, this.content, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
				return Unit.INSTANCE;
		}
	}
}
