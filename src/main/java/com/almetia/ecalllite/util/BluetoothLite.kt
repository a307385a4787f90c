/*
 * Sends one command byte array to a nearby BLE device through the FastBle library. It scans for
 * devices whose names match the given list, connects to the one with the strongest signal, and
 * writes the bytes to characteristic fff7 of service fff0. sendCommand wraps the caller's
 * callback, so each reported result clears the timestamp cache, destroys BleManager and updates
 * the failure counters before the caller sees it. State shared across calls is the commands cache,
 * the two counters and an optional Handler that receives progress and log messages. The init block
 * sets up BleManager once and tears it down when the app stays in the background.
 */
package com.almetia.ecalllite.util

import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.almetia.ecalllite.R
import com.almetia.ecalllite.bean.OtisBluetoothDevice
import java.util.UUID

object BluetoothLite {
    /**
     * fff0 is the service looked up on the connected GATT, and also the service UUID passed to the
     * write.
     */
    private val SERVICE_UUID_0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    private val SERVICE_UUID_1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
    private val SERVICE_UUID_5 = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb")
    private val SERVICE_UUID_6 = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb")
    /**
     * fff7 is the characteristic that receives the command bytes inside service fff0.
     */
    private val SERVICE_UUID_7 = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb")

    /**
     * 失败计数
     */
    private var errorCount = 0

    /**
     * 失败计数达到上限的次数
     */
    private var error2ResetBT = 0
    /**
     * Optional receiver for status messages 65, 66 and 67 built in log, devicePrint and
     * onScanStarted; while it is null those messages are skipped and only Logcat output remains.
     */
    private var mHandler: Handler? = null

    /**
     * 操作蓝牙的命令缓存
     * [时间戳]
     */
    private val commands = arrayListOf<Long>()

    /**
     * Posts to the main looper, so backgroundTask runs on the UI thread, and removeCallbacks can
     * cancel a pending run.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs on the first access to the object, so BleManager is initialized and the app-status
     * listener registered just once per process.
     */
    init {
        initBle()
    }

    /**
     * 切到后台后, 若仍处于后台则销毁BLE
     */
    private val backgroundTask = Runnable {
        // Checks again at run time, because the app may have returned to the foreground within the
        // delay without this post being removed.
        if (!AppUtils.isAppForeground()) {
            BleManager.getInstance().destroy()
        }
    }

    /**
     * 初始化蓝牙
     */
    private fun initBle() {
        // Uses the application context from Utils, so there is no Activity reference to leak.
        BleManager.getInstance().init(Utils.getApp())

        AppUtils.registerAppStatusChangedListener(object : Utils.OnAppStatusChangedListener {
            override fun onForeground(activity: Activity) {
                mainHandler.removeCallbacks(backgroundTask)
            }

            // Removing before posting keeps at most one pending teardown, measured from the latest
            // move to the background.
            override fun onBackground(activity: Activity) {
                mainHandler.removeCallbacks(backgroundTask)
                // Example: the app goes to the background at t=0 and returns at t=2s; onForeground
                // removes the task and BLE survives. If it is still hidden at t=3s, BleManager is
                // destroyed.
                mainHandler.postDelayed(backgroundTask, 3000)
            }
        })
    }

    /**
     * Passing null stops all Handler messages sent by this object.
     */
    fun handle(handler: Handler?) {
        mHandler = handler
    }

    /**
     * 发送命令
     */
    fun sendCommand(command: ByteArray, devices: List<OtisBluetoothDevice>?, callback: BlueCallback? = null) {

        // Wraps the caller's callback so that cache and counter bookkeeping happens before the
        // result is forwarded, whichever stage failed.
        val cb = object : BlueCallback {
            override fun onSuccess(msg: String) {
                // Emptying the cache lets the next command start at once instead of meeting the
                // three-second duplicate window.
                commands.clear()
                errorCount = 0
                error2ResetBT = 0
                callback?.onSuccess(msg)
                // Tears down the BLE session after each success, so every command begins with a
                // fresh scan and connection.
                BleManager.getInstance().destroy()
            }

            // Every failure also clears the cache and destroys BleManager, so a new attempt is not
            // blocked by the previous timestamp.
            override fun onFailure(code: Int, msg: String, data: Any?) {
                LogUtils.e("BluetoothLite ====> $code $msg ${data ?: ""}")
                commands.clear()
                BleManager.getInstance().destroy()
                // Code 66 (no BLE support) shows a toast and leaves errorCount unchanged; all
                // other codes count toward the limit.
                when (code) {
                    66 -> ToastUtils.showShort(msg)
                    else -> {
                        // Example: with errorCount at 3, the fourth counted failure resets it to 0
                        // and raises error2ResetBT by one. Either branch forwards exactly one
                        // onFailure.
                        if (errorCount >= 3) {
                            errorCount = 0
                            error2ResetBT++
                            callback?.onFailure(code, msg, data)
                            return
                        }
                        errorCount++
                    }
                }
                callback?.onFailure(code, msg, data)
            }
        }

        // After the enable request the command is still sent straight away, whether or not the
        // adapter is on yet.
        if (!BleManager.getInstance().isBlueEnable) {
            BleManager.getInstance().enableBluetooth() //打开蓝牙
            commands.clear()
        }
        sendCommandInner(command, devices, cb)
    }

    /**
     * Runs the checks in a fixed order, then scan, pick, connect and write; each stage reports
     * through the wrapped callback with its own failure code.
     */
    private fun sendCommandInner(
        command: ByteArray,
        devices: List<OtisBluetoothDevice>?,
        callback: BlueCallback
    ) {
        if (!BleManager.getInstance().isSupportBle) {
            ToastUtils.showShort(R.string.ble_not_supported)
            return callback.onFailure(66, Utils.getApp().getString(R.string.ble_not_supported))
        }
        // Smart-casts devices to non-null for the name loop below; an empty list means no name
        // filter can be built.
        if (devices.isNullOrEmpty()) {
            log("scan", "当前需要检索的设备限定名称为空, 请确定楼栋存在该指令的设备")
            return callback.onFailure(67, "当前需要检索的设备限定名称为空, 请确定楼栋存在该指令的设备")
        }
        // Avoids starting a second scan while FastBle is still scanning.
        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
            return callback.onFailure(68, "当前蓝牙正在scaning")
        }
        /**
         * 3秒内的重复命令直接忽略, 否则清空缓存并重置扫描
         */
        commands.firstOrNull()?.let {
            // Returns without calling back at all, so a repeat request within 3000 ms is silently
            // dropped. An older timestamp is treated as stale and resets scan state.
            if (System.currentTimeMillis() - it <= 3000) return
            commands.clear()
            BleManager.getInstance().cancelScan()
            BleManager.getInstance().destroy()
        }

        // Stored only after all checks pass; this timestamp is what the duplicate window compares
        // against.
        commands.add(System.currentTimeMillis())

        /**
         * 通过设备名称, 过滤周围的蓝牙
         */
        val names = arrayListOf<String?>()
        devices.forEach {
            names.add(it.deviceName)
        }
        // The first argument turns on FastBle's fuzzy name matching. The 800 ms timeout keeps the
        // scan short before onScanFinished receives the results.
        BleManager.getInstance().initScanRule(
            BleScanRuleConfig.Builder()
                .setDeviceName(true, names)
                .setScanTimeOut(800)
                .build()
        )
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                // Sends message 67 whether or not the scan actually started; the success flag is
                // checked afterwards.
                mHandler?.let {
                    val msg = it.obtainMessage().apply {
                        what = 67
                    }
                    it.sendMessage(msg)
                }
                log("scan", "onScanStarted success11=$success")
                if (!success) return callback.onFailure(68, "蓝牙设备处于scaning")
            }

            override fun onScanning(result: BleDevice?) {
            }

            // Receives the whole filtered result list once the 800 ms timeout ends.
            override fun onScanFinished(scanResultList: List<BleDevice>?) {
                log("scan", "onScanFinished size=${scanResultList?.size ?: 0}")
                // Code 69 covers an empty result. The second check on ecall can only repeat this,
                // since every scanned device is copied into it.
                if (scanResultList.isNullOrEmpty()) return callback.onFailure(69, "bt device not found")

                val ecall = arrayListOf<BleDevice>()
                scanResultList.forEach {
                    log("scan", "onScanFinished scanResult:$it")
                    BluetoothLite.devicePrint(it)
                    ecall.add(it)
                }
                log("scan", "onScanFinished ecall size=${ecall.size}")
                if (ecall.isEmpty()) return callback.onFailure(69, "bt device not found")

                // Picks the device with the highest RSSI. Example: -70 beats -85, so the
                // closest-sounding device gets the command.
                val bleDevice = ecall.sortedByDescending { it.rssi }.firstOrNull()
                bleDevice?.let {
                    BleManager.getInstance().connect(it, object : BleGattCallback() {
                        /**
                         * 连接开始前
                         */
                        override fun onStartConnect() {
                            log("connect", "onStartConnect")
                        }

                        /**
                         * 连接中断后调用
                         *
                         * @param isActiveDisConnected
                         * @param device
                         * @param gatt
                         * @param status
                         */
                        override fun onDisConnected(
                            isActiveDisConnected: Boolean,
                            device: BleDevice?,
                            gatt: BluetoothGatt?,
                            status: Int
                        ) {
                            log("connect", "onDisConnected isActiveDisConnected=$isActiveDisConnected deviceuuid=$device")
                        }

                        /**
                         * 连接成功后调用
                         */
                        override fun onConnectSuccess(
                            bleDevice: BleDevice?,
                            gatt: BluetoothGatt?,
                            status: Int
                        ) {
                            log("connect", "onConnectSuccess bleDevice=$bleDevice}")
                            // If gatt or its device is null, nothing is written and no callback is
                            // made for this attempt.
                            gatt?.let {
                                it.device?.let { device ->
                                    it.getService(SERVICE_UUID_0)?.let { fff0 ->

                                        /**
                                         * 短暂延迟后再写入指令
                                         */
                                        try {
                                            // Blocks the callback thread for 100 ms before
                                            // writing; an interruption is ignored and the write
                                            // goes ahead.
                                            Thread.sleep(100)
                                        } catch (e: Exception) {
                                        }

                                        log("indicate", "onIndicateSuccess")
                                        log(
                                            "write",
                                            "write content => ${ConvertUtils.bytes2HexString(command)}"
                                        )
                                        BleManager.getInstance().write(
                                            bleDevice,
                                            SERVICE_UUID_0.toString(),
                                            SERVICE_UUID_7.toString(),
                                            command,
                                            object : BleWriteCallback() {
                                                override fun onWriteSuccess(
                                                    current: Int,
                                                    total: Int,
                                                    justWrite: ByteArray?
                                                ) {
                                                    // Logs the bytes FastBle reports as written, passed
                                                    // through RC4 with CommonUtils.RC4_KEY, and then
                                                    // reports success with a localized message.
                                                    log("write", "onWriteSuccess, content=> ${String(RC4(CommonUtils.RC4_KEY).decrypt(justWrite))}")
                                                    return callback.onSuccess(Utils.getApp().getString(R.string.ele_called))
                                                }

                                                override fun onWriteFailure(exception: BleException?) {
                                                    // Code 70 reaches the caller with a localized text;
                                                    // the exception detail goes only to the log.
                                                    callback.onFailure(70, Utils.getApp().getString(R.string.call_failed_info))
                                                    log("write", "SERVICE_UUID_0 onWriteFailure exception:$exception")

                                                }
                                            })
                                    } ?: return callback.onFailure(72, "指定的service 没有找到")
                                }
                            }
                        }

                        /**
                         * 连接失败后调用
                         *
                         * @param exception 比如连接超时
                         */
                        override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                            // Code 73 covers connect failures such as timeouts, naming the device
                            // when it is known.
                            callback.onFailure(73, "${bleDevice?.name} 设备连接失败 ")
                            log("connect", "onConnectFail bleDevice:${bleDevice?.toString()} exception: $exception")
                        }
                    })
                }
            }
        })
    }


    /**
     * 是否支持蓝牙
     */
    val isSupportBle: Boolean
        get() = BleManager.getInstance().isSupportBle

    /**
     * 蓝牙是否已打开
     */
    val isBluetoothEnable: Boolean
        get() = BleManager.getInstance().isBlueEnable

    /**
     * 是否已连接
     */
    fun isConnected(device: BleDevice) = BleManager.getInstance().isConnected(device)

    /**
     * 取消扫描
     */
    fun cancelScan() = BleManager.getInstance().cancelScan()

    /**
     * 销毁
     */
    fun destory() {
        // Stops the scan first, then drops every connection; unlike the teardown in sendCommand,
        // it does not destroy BleManager.
        cancelScan()
        disconnectAllDevice()
    }

    /**
     * 断开连接
     */
    fun disconnect(device: BleDevice) = BleManager.getInstance().disconnect(device)

    /**
     * 断开所有连接
     */
    fun disconnectAllDevice() = BleManager.getInstance().disconnectAllDevice()

    /**
     * 关闭所有蓝牙连接
     */
    fun closeAllDevice() = BleManager.getInstance().closeAllDevice()

    /**
     * Sends the device description as message 66 under key log_content; it does nothing when no
     * Handler is set.
     */
    fun devicePrint(device: BleDevice) {
        mHandler?.let {
            val msg = it.obtainMessage().apply {
                what = 66
            }
            val bundle = Bundle()
            bundle.putString("log_content", device.toString())
            msg.data = bundle
            it.sendMessage(msg)
        }
    }

    /**
     * Writes to Logcat at error level in every case, and also forwards to the Handler as message
     * 65 when one is set.
     */
    fun log(tag: String, log: String) {
        mHandler?.let {
            val msg = it.obtainMessage().apply {
                what = 65
            }

            val bundle = Bundle()
            // Prefixes the tag with the epoch time in milliseconds so the receiver can order
            // entries.
            bundle.putString("log_tag", "${System.currentTimeMillis()}  $tag")
            bundle.putString("log_content", log)
            msg.data = bundle
            it.sendMessage(msg)
        }
        Log.e("BluetoothLite", "$tag ====> $log")
    }

    /**
     * 通过RC4对蓝牙指令进行加密
     */
    private fun ByteArray.encrypt() =
        EncryptUtils.rc4(this, "PLACEHOLDER_RC4_KEY".toByteArray())


    /**
     * Callers implement this to get one outcome per accepted command; the data argument is
     * optional and defaults to null.
     */
    interface BlueCallback {
        fun onSuccess(msg: String)
        fun onFailure(code: Int, msg: String, data: Any? = null)
    }
}
