/*
 * Watches the default accelerometer and calls a registered listener when any single axis reading
 * exceeds 40 in magnitude. start registers this object with the SensorManager and stop unregisters
 * it, so events arrive only between those calls. setListener may be called at any time, and a null
 * listener simply drops shakes.
 */
package app.share;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager = null;
    private ShakeListener listener = null;

    public interface ShakeListener {
        public void onShake();
    }

    @SuppressWarnings("deprecation")
    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }


    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL
        );
    }

    @SuppressWarnings("deprecation")
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @SuppressWarnings("deprecation")
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Readings are in m/s² and include gravity. Each event over the threshold fires
            // onShake with no debounce, so one vigorous shake can be reported several times.
            if ((Math.abs(values[0]) > 40 || Math.abs(values[1]) > 40 || Math.abs(values[2]) > 40)) {
                Logger.d("ShakeUtils", "sensor value ==  " + values[0] + " " + values[1] + " " + values[2]);
                if (listener != null) {
                    this.listener.onShake();

                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }


}
