/*
 * Writes a fixed result into one MutableState, chosen by kind, and always returns UnitValue.VALUE.
 * Depending on kind, it writes false, true, a flipped Boolean, an empty string, null, or a
 * PlatformType or DisplayMode constant, or it reloads the WebView held in the state. Many kinds do
 * the same thing: for example, 0, 8 and 9 all set false.
 */
package app.chat;

import android.webkit.WebView;
import app.diffview.PlatformType;
import app.schedule2.DateFormats;
import app.schedule2.DisplayMode;
import compose.MutableState;
import functions.Action0;
import java.time.format.DateTimeFormatter;
import result.UnitValue;
import app.settings3.AppScreensKt;

public final class StateResetAction implements Action0 {
    public final int kind;
    public final MutableState state;

    /**
     * kind is the second argument and is fixed per instance, so each instance always performs the
     * same write.
     */
    public StateResetAction(MutableState mutableState, int i) {
        this.kind = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        UnitValue unit = UnitValue.VALUE;
        MutableState mutableState = this.state;
        switch (this.kind) {
            case 0:
                mutableState.setValue(Boolean.FALSE);
                return unit;
            case 1:
                // Kinds 1 and 2 behave identically: they reload the WebView held in the state and
                // do nothing while the state still holds null.
                WebView webView = (WebView) mutableState.getValue();
                if (webView != null) {
                    webView.reload();
                }
                return unit;
            case 2:
                WebView webView2 = (WebView) mutableState.getValue();
                if (webView2 != null) {
                    webView2.reload();
                }
                return unit;
            case 3:
                // Kinds 3 and 4 flip the stored Boolean, so true becomes false and false becomes
                // true. A null value throws NullPointerException on unboxing.
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
            case 4:
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return unit;
            case 5:
                // Kinds 5 and 27 store an empty string.
                mutableState.setValue("");
                return unit;
            case 6:
                // Kind 6 stores PlatformType.ANDROID and kind 7 stores PlatformType.REMOTE.
                mutableState.setValue(PlatformType.ANDROID);
                return unit;
            case 7:
                mutableState.setValue(PlatformType.REMOTE);
                return unit;
            case 8:
                mutableState.setValue(Boolean.FALSE);
                return unit;
            case 9:
                mutableState.setValue(Boolean.FALSE);
                return unit;
            case 10:
                // Kinds 10 and 12 pass false, and 13, 14, 19 and 20 pass true, through
                // DateFormats.setBoolean instead of calling setValue directly.
                DateFormats.setBoolean(mutableState, false);
                return unit;
            case 11: {
                // Kinds 11 and 17 store false, and 15, 16 and 18 store true, directly with
                // setValue.
                DateTimeFormatter formatter = DateFormats.formatter;
                mutableState.setValue(Boolean.FALSE);
                return unit;
            }
            case 12:
                DateFormats.setBoolean(mutableState, false);
                return unit;
            case 13:
                DateFormats.setBoolean(mutableState, true);
                return unit;
            case 14:
                DateFormats.setBoolean(mutableState, true);
                return unit;
            case 15: {
                DateTimeFormatter formatter = DateFormats.formatter;
                mutableState.setValue(Boolean.TRUE);
                return unit;
            }
            case 16: {
                DateTimeFormatter formatter = DateFormats.formatter;
                mutableState.setValue(Boolean.TRUE);
                return unit;
            }
            case 17: {
                DateTimeFormatter formatter = DateFormats.formatter;
                mutableState.setValue(Boolean.FALSE);
                return unit;
            }
            case 18: {
                DateTimeFormatter formatter = DateFormats.formatter;
                mutableState.setValue(Boolean.TRUE);
                return unit;
            }
            case 19:
                DateFormats.setBoolean(mutableState, true);
                return unit;
            case 20:
                DateFormats.setBoolean(mutableState, true);
                return unit;
            case 21: {
                // Kind 21 stores DisplayMode.DEFAULT and kind 22 stores DisplayMode.ALWAYS.
                DisplayMode displayMode = DisplayMode.DEFAULT;
                DateTimeFormatter formatter = DateFormats.formatter;
                mutableState.setValue(displayMode);
                return unit;
            }
            case 22: {
                DisplayMode displayMode1 = DisplayMode.ALWAYS;
                DateTimeFormatter formatter = DateFormats.formatter;
                mutableState.setValue(displayMode1);
                return unit;
            }
            case 23:
                // Kinds 23 and 24 store null, so this state can hold null afterwards.
                mutableState.setValue(null);
                return unit;
            case 24:
                mutableState.setValue(null);
                return unit;
            case 25:
                // Kind 25 stores true; 26 and 28 store false.
                mutableState.setValue(Boolean.TRUE);
                return unit;
            case 26:
                mutableState.setValue(Boolean.FALSE);
                return unit;
            case 27:
                mutableState.setValue("");
                return unit;
            case 28:
                mutableState.setValue(Boolean.FALSE);
                return unit;
            default:
                // Any kind above 28 or below 0 passes the state and false to
                // AppScreensKt.setPalettePickerOpen.
                AppScreensKt.setPalettePickerOpen(mutableState, false);
                return unit;
        }
    }
}
