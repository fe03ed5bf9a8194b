/*
 * Renders, through one F.j.a call, the element tagged "chat-message-input", unless the skip test
 * at the top of invoke applies. Two callbacks are cached between runs: a ShortcutHandler made from
 * $text, $state and $onSendClick, and an EnabledActionLambda made from $keyboardController and
 * $inputStyle. Both feed into that call together with a text style, keyboard options and a solid
 * brush.
 */
package app.chat;

import O.J6;
import O.K6;

import android.content.Context;

public final class ChatInputComposable implements D3.e_2 {
    public final R0.B_2 $fontSize;
    public final boolean $keyboardController;
    public final D3.a_2 $inputStyle;
    public final R.T0_2 $onSendClick;
    public final D3.c_2 $onSlashTrigger;
    public final D0.x0_2 $text;
    public final Context $state;

    /**
     * Arguments map to fields out of order. mutableState is stored in $onSendClick, which is
     * declared as R.T0_2, but it is always an R.X_2, as the cast back when the handler is built
     * requires.
     */
    public ChatInputComposable(D0.x0_2 target, Context context, R.X_2 mutableState, boolean z, D3.a_2 action0, R0.B_2 value, D3.c_2 callback1) {
        this.$text = target;
        this.$state = context;
        this.$onSendClick = mutableState;
        this.$keyboardController = z;
        this.$inputStyle = action0;
        this.$fontSize = value;
        this.$onSlashTrigger = callback1;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        R.q_2 composer = (R.q_2) p1;
        // Skip when nothing changed and the composer allows skipping.
        if ((((Number) p2).intValue() & 3) == 2 && composer.E()) {
            composer.T();
        } else {
            d0.n_2 modifier$iv$iv = d0.n_2.b;
            d0.q_2 modifierTag = androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.c_2.d(modifier$iv$iv, 1.0f), "chat-message-input");
            composer.Z(-1799199825);
            D0.x0_2 text = this.$text;
            boolean textChanged = composer.i(text);
            Context state = this.$state;
            boolean inputsChanged = textChanged | composer.i(state);
            R.T0_2 mutableState = this.$onSendClick;
            boolean invalid = inputsChanged | composer.g(mutableState);
            Object rememberedValue = composer.O();
            // The handler is rebuilt only if $text, $state or $onSendClick reports a change, or if
            // composer.O() yields the R.m_2.a marker. Otherwise the stored object is reused across
            // runs.
            if (invalid || rememberedValue == R.m_2.a) {
                rememberedValue = new ShortcutHandler(text, state, (R.X_2) mutableState, 0);
                composer.j0(rememberedValue);
            }
            D3.c_2 callback1 = (D3.c_2) rememberedValue;
            composer.q(false);
            d0.q_2 modifierOnKeyEvent = androidx.compose.ui.input.key.a_2.b(modifierTag, callback1);
            R.U0_2 colors = O.D0_2.a;
            long j = ((O.B0_2) composer.l(colors)).q;
            R.U0_2 localTypography = K6.a;
            long type$iv = ((J6) composer.l(localTypography)).j.a.b;
            long type$iv2 = ((J6) composer.l(localTypography)).j.b.c;
            L0.M textStyle = new L0.M(j, type$iv, null, null, 0L, 0, 3, type$iv2, 16580604);
            boolean z = this.$keyboardController;
            // This one flag picks 4 when true or 1 when false here, and it also keys the action
            // lambda below, so the options and the action change together.
            int $i$f$DefaultSessionKeyboardOptions = z ? 4 : 1;
            F.i0_2 sessionKeyboardOptions = new F.i0_2(null, 0, $i$f$DefaultSessionKeyboardOptions, 119);
            composer.Z(-1799138481);
            D3.a_2 action = this.$inputStyle;
            boolean actionChanged = composer.h(z) | composer.g(action);
            Object rememberedValue2 = composer.O();
            if (actionChanged || rememberedValue2 == R.m_2.a) {
                rememberedValue2 = new EnabledActionLambda(z, action);
                composer.j0(rememberedValue2);
            }
            composer.q(false);
            F.h0_2 sessionKeyboardActions = new F.h0_2(null, (D3.c_2) rememberedValue2, 31);
            k0.O_2 brushSolidColor$default = new k0.O_2(((O.B0_2) composer.l(colors)).a);
            // $fontSize and $onSlashTrigger are the first two arguments, ahead of the modifier
            // that carries the key handler.
            F.j.a(this.$fontSize, this.$onSlashTrigger, modifierOnKeyEvent, false, false, textStyle, sessionKeyboardOptions, sessionKeyboardActions, false, 4, 1, null, null, null, brushSolidColor$default, null, composer, 805306368, 6, 47384);
        }
        return q3.y_2.a;
    }
}
