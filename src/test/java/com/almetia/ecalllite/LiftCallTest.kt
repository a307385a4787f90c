/*
 * Robolectric tests that drive MainActivity against a stub server and lifts made from shadow
 * Bluetooth devices. setUp writes a buildings file: B1 with HALL-1, HALL-2, CAR-1 and a floor
 * range, and B2 with only CAR-2 and no floors. It starts the server on that file, clears stored
 * preferences and enables a shadow BLE adapter. Each test opens a building, adds scanned lifts
 * with lift, and presses buttons with call, which then advances the main looper. Assertions read
 * the shadow GATT writes, toasts and view state. tearDown destroys the activity, stops the server
 * and clears the server property.
 */
package com.almetia.ecalllite

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.almetia.ecalllite.databinding.ItemCarPageLayoutBinding
import com.almetia.ecalllite.http.Network
import com.almetia.ecalllite.module.main.CarFragment
import com.almetia.ecalllite.module.main.CarParentFragment
import com.almetia.ecalllite.module.main.DebugFragment
import com.almetia.ecalllite.module.main.HallFragment
import com.almetia.ecalllite.module.main.MainActivity
import com.almetia.ecalllite.util.CommonUtils
import com.almetia.ecalllite.util.LocalSetting
import com.almetia.ecalllite.widget.BindingViewHolder
import com.blankj.utilcode.util.SPUtils
import com.clj.fastble.BleManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files
import java.time.Duration
import java.util.UUID

/** Jobs 8, 9 and 12: lift calls through the pages and BluetoothLite, the lifts being Robolectric Bluetooth devices. */
@RunWith(RobolectricTestRunner::class)
class LiftCallTest {
    /**
     * The service and characteristic each served lift offers; the first test reads the command
     * back from fff7 under fff0.
     */
    private val fff0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    private val fff7 = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb")
    private lateinit var server: stubs.server.EcallServer
    private lateinit var adapter: BluetoothAdapter
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var main: MainActivity
    /**
     * Counter for the last MAC byte, so lifts get 00:11:22:33:44:01, then :02, and so on.
     */
    private var macs = 0

    @Before
    fun setUp() {
        // One elevator group holding the named devices. Names starting with HALL get type 1 and
        // all others type 2; every device is on floor "1" with triggerRssi -90. For example,
        // devices("CAR-2") yields a single CAR-2 entry of type "2".
        fun devices(vararg d: String) =
            d.joinToString(",", "[{\"device_group\":[", "]}]") {
                "{\"deviceId\":\"$it\",\"deviceName\":\"$it\",\"deviceType\":\"${if (it.startsWith("HALL")) 1 else 2}\",\"deviceFloor\":\"1\",\"triggerRssi\":-90}"
            }
        // The file is deleted when the JVM exits.
        val file = Files.createTempFile("buildings", ".json").apply { toFile().deleteOnExit() }
        // The car-page test expects B1's floor labels to begin B1, 1, 2, 3, which rests on B1's
        // totalFloor value. B2's empty value and lone car device serve the no-hall-device test.
        Files.writeString(file, """[
            {"buildingId":"B1","communityName":"Court","buildingNo":"1","totalFloor":"1~12/-1:B1","elevator_group":${devices("HALL-1", "HALL-2", "CAR-1")}},
            {"buildingId":"B2","communityName":"Court","buildingNo":"2","totalFloor":"","elevator_group":${devices("CAR-2")}}]""")
        server = startServer(file)
        // Clears the default shared-preferences store so no state carries over from an earlier
        // test.
        SPUtils.getInstance().clear()
        val app = RuntimeEnvironment.getApplication()
        // The adapter's BLE feature and enabled state are set before BleManager is initialised
        // with the app.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        BleManager.getInstance().init(app)
    }

    @After
    fun tearDown() {
        settle()
        // runCatching lets the server stop and the property clear even if closing the activity
        // throws.
        controller?.run { runCatching { pause().stop().destroy() } }
        server.stop()
        // With the property gone, the next Network.service() call sees a URL change and rebuilds.
        System.clearProperty(Network.SERVER_PROPERTY)
    }

    /** Signs in, binds the building on the server and opens the main screen on it. */
    private fun open(building: String) {
        // The phone number ends with the building's last character, so B1 signs in as 13900000001.
        signIn("1390000000${building.last()}")
        // blockingFirst waits on the test thread for the bind reply before the activity opens.
        Network.service().bindBuilding(building, "").blockingFirst()
        LocalSetting.get().saveCurrentBuild(building)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller!!.get()
        waitFor("the building") { main.mBinding.tvName.text.toString() == "Court ${building.last()}" && fragment<HallFragment>() != null }
    }

    /**
     * Looks only at the activity's top-level fragments; CarFragment is found through
     * CarParentFragment's child manager instead.
     */
    private inline fun <reified F> fragment(): F? =
        main.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()

    /** A tap (not a fast repeat), [then] checks, then time for the scan (800 ms), connection and write. */
    private fun call(v: View, then: () -> Unit = {}) {
        tap(v)
        then()
        // then runs before this, so it can see the loading state while the call is still in
        // progress. idleFor runs the main-looper tasks that fall due within the 900 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
    }

    /** A lift device in range: scanned with this signal, answering a connection as [answer] does. */
    private fun lift(name: String, rssi: Int, answer: (BluetoothGatt) -> Unit = ::serve): BluetoothDevice {
        val device = adapter.getRemoteDevice("00:11:22:33:44:%02X".format(++macs))
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { answer(it) }
        // The first test relies on these signals: HALL-1 at -50 is written to, while HALL-2 at -80
        // and the stronger CAR-1 at -40 are never connected.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, rssi, 0))
        return device
    }

    /**
     * Offers a writable fff7 under fff0, then reports the connection as made.
     */
    private fun serve(gatt: BluetoothGatt) {
        val service = BluetoothGattService(fff0, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(BluetoothGattCharacteristic(fff7, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).notifyConnection(gatt.device.address)
    }

    /**
     * Null when the device was never connected or nothing was written on its last connection.
     */
    private fun written(device: BluetoothDevice): ByteArray? =
        shadowOf(device).bluetoothGatts.lastOrNull()?.let { shadowOf(it).latestWrittenBytes }

    private fun loading() = main.mBaseBinding.flLoading.visibility == View.VISIBLE

    @Test
    fun hallCallWritesUpAndDownToTheNearestHallDevice() {
        open("B1")
        val near = lift("HALL-1", -50)
        val far = lift("HALL-2", -80)
        val car = lift("CAR-1", -40)
        val hall = fragment<HallFragment>()!!.mBinding

        call(hall.ivUp)
        // single asserts that exactly one connection was made to the nearest hall device.
        val gatt = shadowOf(near).bluetoothGatts.single()
        assertArrayEquals(CommonUtils.upHallCommand(), gatt.getService(fff0).getCharacteristic(fff7).value)
        assertArrayEquals(CommonUtils.upHallCommand(), written(near))
        assertEquals(4, written(near)!!.size)
        assertTrue(shadowOf(far).bluetoothGatts.isEmpty() && shadowOf(car).bluetoothGatts.isEmpty())
        assertFalse(loading())

        call(hall.ivDown)
        // Each call opens a new connection, so the second call makes two.
        assertEquals(2, shadowOf(near).bluetoothGatts.size)
        assertArrayEquals(CommonUtils.downHallCommand(), written(near))
        assertFalse(CommonUtils.upHallCommand().contentEquals(CommonUtils.downHallCommand()))
    }

    @Test
    fun hallCallWithoutHallDeviceShowsTheToastAndWritesNothing() {
        // B2 has no hall device even though CAR-2 is in range.
        open("B2")
        val car = lift("CAR-2", -40)
        call(fragment<HallFragment>()!!.mBinding.ivUp)
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)
        assertEquals("当前楼栋无法找到外呼设备", toast?.text.toString())
        assertTrue(shadowOf(car).bluetoothGatts.isEmpty())
        assertFalse(loading())
    }

    @Test
    fun carPageListsFloorsInOrderAndLocksOutTheFourthCallForAMinute() {
        open("B1")
        val car = lift("CAR-1", -40)
        main.mBinding.viewPager.currentItem = 1
        waitFor("the car page") { fragment<CarParentFragment>()?.childFragmentManager?.fragments?.isNotEmpty() == true }
        assertEquals(2, fragment<CarParentFragment>()!!.mBinding.tabLayout.tabCount)
        val floors = fragment<CarParentFragment>()!!.childFragmentManager.fragments.filterIsInstance<CarFragment>().single().mBinding.recyclerView
        // Gives the RecyclerView time to lay out its rows, so findViewHolderForAdapterPosition
        // returns them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        @Suppress("UNCHECKED_CAST")
        val button = { i: Int -> (floors.findViewHolderForAdapterPosition(i) as BindingViewHolder<ItemCarPageLayoutBinding>).binding.tvName }
        assertEquals(listOf("B1", "1", "2", "3"), (0..3).map { button(it).text.toString() })

        for (floor in 1..3) {
            call(button(floor))
            assertArrayEquals(CommonUtils.carCommand("$floor"), written(car))
        }
        // The fourth call within the minute: no new connection is made, and the tip shows the
        // 60-second wait.
        call(button(0))
        assertEquals(3, shadowOf(car).bluetoothGatts.size)
        assertEquals(main.getString(R.string.tips_error, 60), main.mBinding.tvTips.text.toString())
        assertEquals(View.VISIBLE, main.mBinding.tvTips.visibility)

        // After 61 s the tip is hidden and the B1 button goes through as carCommand("-1").
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(View.GONE, main.mBinding.tvTips.visibility)
        call(button(0))
        assertEquals(4, shadowOf(car).bluetoothGatts.size)
        assertArrayEquals(CommonUtils.carCommand("-1"), written(car))
    }

    @Test
    fun noDeviceAFailedConnectionAndAFailedWriteEachEndTheLoadingWithoutAWrite() {
        open("B1")
        val up = fragment<HallFragment>()!!.mBinding.ivUp
        val attempt = {
            call(up) { assertTrue(loading()) }
            assertFalse(loading())
        }
        lift("STRANGER", -30)
        attempt()

        // Instead of serving, this lift reports status 133 with a disconnected state.
        val hall = lift("HALL-1", -50) { gatt -> shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED) }
        attempt()
        assertEquals(1, shadowOf(hall).bluetoothGatts.size)
        // Replaces the same device's behaviour: the connection now succeeds, but the write result
        // is forced to GATT_FAILURE.
        shadowOf(hall).setGattConnectionInterceptor { gatt -> shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE); serve(gatt) }
        attempt()
        assertEquals(2, shadowOf(hall).bluetoothGatts.size)
        // Neither connection recorded any written bytes.
        assertTrue(shadowOf(hall).bluetoothGatts.all { shadowOf(it).latestWrittenBytes == null })
    }

    @Test
    fun debugLogShowsTheCallAndTheDeviceFoundAndClears() {
        open("B1")
        lift("HALL-1", -50)
        call(fragment<HallFragment>()!!.mBinding.ivUp)
        val debug = fragment<DebugFragment>()!!.mBinding
        val log = debug.tvLog.text.toString()
        listOf("scan ====> onScanStarted", "connect ====> onConnectSuccess", "write ====> onWriteSuccess, content=> " + String(CommonUtils.upHallCommand(false)))
            .forEach { assertTrue(it, log.contains(it)) }
        assertTrue(debug.tvDevices.text.startsWith("device ====> BleDevice{name=HALL-1"))

        // The clear button empties both the log and the device list.
        call(debug.tvClearlog)
        assertEquals("", debug.tvLog.text.toString())
        assertEquals("", debug.tvDevices.text.toString())
    }
}
