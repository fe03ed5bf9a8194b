/*
 * Click handler for the quick input screen; which constructor built it decides the action. The
 * first constructor gives mode 0, which trims the edit text's content and submits it to the
 * activity with the text view, skipping input that trims to empty. The second gives mode 1, which
 * starts voice input for the edit text and text view.
 */
package app.voice2;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvaro.andcode.feature.widget.QuickInputActivity;

import andcode.support.StringUtils;

public final class InputClickListener implements View.OnClickListener {
    public final int mode;

    public final QuickInputActivity activity;
    public final TextView textView;
    public final EditText editText;

    /**
     * The argument order alone tells this constructor apart from the other one and selects mode 0.
     */
    public InputClickListener(EditText editText, QuickInputActivity quickInputActivity, TextView textView) {
        mode = 0;
        this.editText = editText;
        this.activity = quickInputActivity;
        this.textView = textView;
    }

    public InputClickListener(QuickInputActivity quickInputActivity, EditText editText, TextView textView) {
        mode = 1;
        this.activity = quickInputActivity;
        this.editText = editText;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        TextView textView = this.textView;
        EditText editText = this.editText;
        QuickInputActivity quickInputActivity = this.activity;
        switch (mode) {
            case 0:
                int i = QuickInputActivity.REQUEST_CODE;
                String obj = StringUtils.trim(editText.getText().toString()).toString();
                // Input that trims to an empty string submits nothing.
                if (obj.length() > 0) {
                    quickInputActivity.submitText(textView, obj);
                }
                return;
            default:
                int i2 = QuickInputActivity.REQUEST_CODE;
                // Voice input is handed the same edit text and text view this listener holds.
                quickInputActivity.startVoiceInput(editText, textView);
                return;
        }
    }

}
