/*
 * Maps a stage fraction into the slice of overall progress between progressMin and progressMax,
 * and forwards it together with the validation prompt text.
 */
package app.runtime;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import math.MathUtils;

public final class ProgressReporter implements Function1 {

    public final Function2 reportValidationProgress;
    public final String validatePrompt;

    public final float progressMax;

    public final float progressMin;

    @Override
    public Object invoke(final Object value) {
        final Float fraction = (Float) value;
        Float scaledProgress;
        if (fraction != null) {
            final float progress = fraction;
            // Example: min 0.2, max 0.6 and fraction 0.5 give 0.2 + 0.5 × 0.4 = 0.4. The fraction
            // first passes through MathUtils.clamp with bounds 0 and 1.
            scaledProgress =  Float.valueOf( this.progressMin + MathUtils.clamp(progress, 0.0F, 1.0F) * (this.progressMax - this.progressMin));
        } else {
            // A null fraction is forwarded as null, so the receiver gets no number.
            scaledProgress = null;
        }
        this.reportValidationProgress.invoke(scaledProgress, this.validatePrompt);
        return Unit.INSTANCE;
    }

    public ProgressReporter(final Function2 reportValidationProgress, final String validatePrompt, final float progressMin, final float progressMax) {
        super();
        this.reportValidationProgress = reportValidationProgress;
        this.validatePrompt = validatePrompt;
        this.progressMin = progressMin;
        this.progressMax = progressMax;
    }

}
