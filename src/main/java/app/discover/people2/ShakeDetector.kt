/*
 * Detects shakes from the accelerometer and reports each one to the registered listener. The
 * constructor looks up the sensor service and the default accelerometer, start subscribes this
 * object at game rate, and stop unsubscribes it. Each reading that arrives at least 50 ms after
 * the last accepted one is compared with the previous reading, and a large enough change per
 * millisecond calls onShake. setListener is expected before start, as the callback is asserted
 * non-null.
 */
package app.discover.people2

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeDetector(private val context: Context) : SensorEventListener {
    private var sensorManager: SensorManager? = null //声明一个SensorManager对象
    private var accelerometer: Sensor? = null //声明一个加速度传感器对象
    private var listener: ShakeListener? = null // 摇动监听事件

    // 手机上一个位置时重力感应坐标
    private var lastX = 0f

    private var lastY = 0f

    private var lastZ = 0f

    // 上一次检测时间
    private var lastTime: Long = 0

    private val shakeThreshold: Int = 5000//设置摇动灵敏度（数值越小越灵敏）

    private val minInterval: Int = 50 // 两次检测的时间间隔

    init {
        initSensor()
    }

    fun start() {
        // Does nothing when the device has no accelerometer.
        accelerometer?.let { sensor->
            sensorManager?.let {
                it.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
            }
        }
    }

    fun setListener(listener: ShakeListener) {
        this.listener = listener
    }

    fun initSensor() {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager?.let {
            accelerometer = it.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        }
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val now = System.currentTimeMillis()
        val dur = now - lastTime
        // Readings closer than minInterval are dropped without updating the stored values, so the
        // next delta spans the whole gap.
        if (dur < minInterval)
            return
        lastTime = now

        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]

        val deltaX = x - lastX
        val deltaY = y - lastY
        val deltaZ = z - lastZ

        lastX = x
        lastY = y
        lastZ = z

        // 当三轴晃动速度大于预设值时触发摇动回调
        val speed = sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ).toDouble()) / dur * 10000
        if (speed >= shakeThreshold) {
            listener!!.onShake()
        }
    }

    interface ShakeListener {
        fun onShake()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }
}
