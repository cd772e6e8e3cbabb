/*
 * Turns accelerometer readings into a device rotation angle and reports orientation changes to a
 * listener. SensorEventForwarder computes the angle in the sensor callback and posts it as message
 * 888 to a main-looper handler. The handler sorts the angle into four 90-degree sectors and calls
 * the listener only when a sector flips the portraitEnabled flag, so repeated readings in the same
 * pose stay silent. startListening registers the forwarder; stopListening unregisters both it and
 * PortraitSensorListener, which on matching readings re-registers the forwarder and unregisters
 * itself.
 */
package app.device.orientation;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class OrientationHelper {
    public Sensor accelerometer;
    public SensorManager sensorManager;
    public SensorManager fallbackSensorManager;
    // Reacts to the rotation in degrees posted by the forwarder, notifying only on changes.
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Only messages tagged 888 are handled; arg1 carries the rotation, and -1 (flat)
            // matches no sector.
            if (message.what == 888) {
                int rotation = message.arg1;
                // Sector bounds are exclusive: readings of exactly 0, 45, 135, 225 or 315 fall
                // through every branch and change nothing.
                if (rotation > 45 && rotation < 135) {
                    // The flag starts true, so the first tilt into this sector reports 8 and
                    // clears it; further readings here are ignored until a portrait sector sets it
                    // again.
                    if (portraitEnabled) {
                        notifyOrientation(8);
                        portraitEnabled = false;
                    }
                } else if (rotation > 135 && rotation < 225) {
                    // Both the (135,225) sector and the near-zero sector report 1 through
                    // notifyLandscape, only when a sector that clears the flag has run before.
                    if (!portraitEnabled) {
                        notifyLandscape(1);
                        portraitEnabled = true;
                    }
                } else if (rotation > 225 && rotation < 315) {
                    if (portraitEnabled) {
                        notifyOrientation(0);
                        portraitEnabled = false;
                    }
                } else if ((rotation > 315 && rotation < 360 || rotation > 0 && rotation < 45) && !portraitEnabled) {
                    notifyLandscape(1);
                    portraitEnabled = true;
                }
            }
        }
    };
    public SensorEventForwarder forwarder;
    public OrientationHelper.PortraitSensorListener portraitListener;
    /**
     * Set true by the (135,225) and near-zero sectors and false by the (45,135) and (225,315)
     * sectors; PortraitSensorListener also reads it.
     */
    public boolean portraitEnabled = true;
    public OrientationHelper.OrientationListener listener;

    public final void notifyOrientation(int orientation) {
        if (this.listener != null) {
            this.listener.onPortrait(orientation);
        }
    }

    public final void notifyLandscape(int orientation) {
        if (this.listener != null) {
            this.listener.onLandscape(orientation);
        }
    }

    /**
     * Stops both the forwarder and PortraitSensorListener, so neither sends further readings.
     */
    public void stopListening() {
        this.sensorManager.unregisterListener(this.forwarder);
        this.fallbackSensorManager.unregisterListener(this.portraitListener);
    }

    public void startListening() {
        // Rate 2 is SensorManager.SENSOR_DELAY_UI; the constructor must already have filled
        // sensorManager, accelerometer and forwarder.
        this.sensorManager.registerListener(this.forwarder, this.accelerometer, 2);
    }

    public OrientationHelper(Activity activity, OrientationHelper.OrientationListener listener) {
        this.listener = listener;
        // Both managers come from the sensor service; getDefaultSensor(1) asks for
        // Sensor.TYPE_ACCELEROMETER.
        Object service = activity.getSystemService("sensor");
        this.sensorManager = (SensorManager) service;
        this.accelerometer = this.sensorManager.getDefaultSensor(1);
        this.forwarder = new SensorEventForwarder(this.handler);
        service = activity.getSystemService("sensor");
        this.fallbackSensorManager = (SensorManager) service;
        this.fallbackSensorManager.getDefaultSensor(1);
        this.portraitListener = new OrientationHelper.PortraitSensorListener();
    }


    public class PortraitSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = -values[0];
            float y = -values[1];
            float z = -values[2];
            // Same flat test and angle formula as in SensorEventForwarder.
            float planar = x * x + y * y;
            int rotation;
            // Rotation in degrees from the gravity vector, or -1 while the device lies nearly flat.
            if (4.0F * planar >= z * z) {
                float angle = (float) Math.atan2(-y, x);
                rotation = Math.round(57.29577951308232F * angle);
                float base = (float) 90;
                rotation = (int) (base - (float) rotation);
                while (rotation >= 360) {
                    rotation -= 360;
                }

                while (rotation < 0) {
                    rotation += 360;
                }
            } else {
                rotation = -1;
            }

            // Hands control back to the forwarder for (225,315) while the flag is false, or near
            // zero while it is true; other readings, -1 included, leave this listener registered.
            if (rotation > 225 && rotation < 315) {
                if (!portraitEnabled) {
                    sensorManager.registerListener(forwarder, accelerometer, 2);
                    fallbackSensorManager.unregisterListener(portraitListener);
                }
            } else if ((rotation > 315 && rotation < 360 || rotation > 0 && rotation < 45) && portraitEnabled) {
                sensorManager.registerListener(forwarder, accelerometer, 2);
                fallbackSensorManager.unregisterListener(portraitListener);
            }
        }

    }

    public class SensorEventForwarder implements SensorEventListener {
        public Handler handler;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            // Readings are negated so x, y and z point along gravity rather than along the
            // reported acceleration.
            float x = -values[0];
            float y = -values[1];
            float z = -values[2];
            // The angle is used only when the horizontal part is at least half the vertical part;
            // for example x=3, y=0, z=9 gives 4·9=36 < 81, so the reading counts as flat.
            float planar = x * x + y * y;
            int rotation;
            // Rotation in degrees from the gravity vector, or -1 while the device lies nearly flat.
            if (4.0F * planar >= z * z) {
                // Worked numbers: upright x=0, y=-9.8 gives atan2(9.8,0)=90°, so rotation is
                // 90-90=0; sideways x=-9.8, y=0 gives 180°, so 90-180=-90, which wraps to 270.
                planar = (float) Math.atan2(-y, x);
                rotation = Math.round(57.29577951308232F * planar);
                int base = 90;
                rotation = base - rotation;

                // atan2 spans -180..180, so the subtraction yields -90..270 and at most one wrap
                // step runs.
                while (rotation >= 360) {
                    rotation -= 360;
                }

                while (rotation < 0) {
                    rotation += 360;
                }
            } else {
                rotation = -1;
            }

            Handler target = handler;
            // A null handler drops the reading; otherwise the rotation travels in arg1 and is
            // handled later on the main thread.
            if (target != null) {
                target.obtainMessage(888, rotation, 0).sendToTarget();
            }

        }

        public SensorEventForwarder(Handler handler) {
            this.handler = handler;
        }
    }

    /**
     * Called on the main thread: onPortrait receives 8 or 0, and onLandscape receives 1.
     */
    public interface OrientationListener {
        void onPortrait(int orientation);

        void onLandscape(int orientation);
    }
}
