package app.alert;

import app.sensor.ProximityCallback;
import app.sensor.ProximityEvent;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * SensorEventListener that, while a callback is set, posts an event on the handler once the
 * sensor's first value falls to the near threshold or rises to the far threshold.
 */
public final class ProximitySensorListener implements SensorEventListener {

    /**
     * Must be set together with callback. Events are posted on handler, and a null handler with a
     * non-null callback throws on the first qualifying reading.
     */
    public ProximityCallback callback;
    public Handler handler;

    private static final float NEAR_THRESHOLD = 45f;
    private static final float FAR_THRESHOLD = 450f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        if (callback == null) {
            return;
        }
        // Readings between 45 and 450 post nothing. Repeated readings on the same side post again
        // each time; nothing suppresses duplicates.
        if (distance <= NEAR_THRESHOLD) {
            handler.post(new ProximityEvent(1, this, true));
        } else if (distance >= FAR_THRESHOLD) {
            handler.post(new ProximityEvent(1, this, false));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
