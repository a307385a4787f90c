/*
 * Runs the login, building-binding, device-list and error flows end to end against a local
 * EcallServer loaded from a buildings JSON file, with Network pointed at it through a system
 * property. Each test starts signed out with the privacy policy accepted. Activities opened
 * through launch() are recorded, and tearDown first drains pending callbacks with settle(), then
 * pauses, stops and destroys them, stops the server and clears the property and the token. Network
 * replies arrive on background threads, so tests poll with waitFor rather than idling once, and
 * each PIN is read back from SmsGateway.
 */
package com.almetia.ecalllite

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.almetia.ecalllite.bean.MetaBean
import com.almetia.ecalllite.databinding.ItemDevicesLayoutBinding
import com.almetia.ecalllite.extension.run2BR
import com.almetia.ecalllite.http.Network
import com.almetia.ecalllite.http.manager.HttpExceptionMessageBodyUtil
import com.almetia.ecalllite.module.device.DevicesActivity
import com.almetia.ecalllite.module.login.LoginActivity
import com.almetia.ecalllite.module.main.MainActivity
import com.almetia.ecalllite.util.LocalSetting
import com.almetia.ecalllite.widget.BindingViewHolder
import com.blankj.utilcode.util.SPUtils
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.SmsGateway
import java.net.ConnectException
import java.nio.file.Paths
import java.time.Duration

/** Jobs 4-7, 10, 11 and the error path, through the screens against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerFlowTest {
    /**
     * Started fresh for every test on a free port; one test stops it early to cause a connection
     * error.
     */
    private lateinit var server: stubs.server.EcallServer
    /**
     * Every activity this class launched, so tearDown can close all of them even when a test fails
     * midway.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        server = startServer(Paths.get("stubs/server/buildings.json"))
        SPUtils.getInstance().clear()
        // Signed out but with the policy accepted, so each test starts from the same login state.
        LocalSetting.get().loginTokenBean = null
        LocalSetting.get().agreePolicy(true)
    }

    @After
    fun tearDown() {
        settle()
        // runCatching keeps an activity that already finished, or a server already stopped, from
        // failing the rest of the teardown.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        runCatching { server.stop() }
        // Removes the server address so later tests in the same JVM don't reach this stopped
        // server.
        System.clearProperty(Network.SERVER_PROPERTY)
        LocalSetting.get().loginTokenBean = null
    }

    private fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    private fun click(v: View) {
        tap(v)
        // idle() runs only work already due; server replies still need waitFor.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A toast with this text was shown, by Toast.makeText or by ToastUtils' own view. */
    private fun toasted(text: String) =
        ShadowToast.showedToast(text) || ShadowToast.showedCustomToast(text, android.R.id.message)

    /** Types the number, asks for a PIN and waits for the answer; returns the PIN texted to [sentTo]. */
    private fun requestPin(login: LoginActivity, phone: String, sentTo: String = phone): String {
        login.mBinding.etPhone.setText(phone)
        click(login.mBinding.tvPin)
        // The server records each PIN it texts, and the disabled button shows the app has received
        // the reply and started counting down.
        waitFor("the PIN's SMS") { SmsGateway.lastPin(sentTo) != null }
        waitFor("the countdown") { !login.mBinding.tvPin.isEnabled }
        return SmsGateway.lastPin(sentTo)
    }

    @Test
    fun pinButtonAsksTheServerAndCountsDown() {
        val login = launch(LoginActivity::class.java)
        // With no number typed, the button shows the wrong-number toast and stays enabled.
        click(login.mBinding.tvPin)
        assertTrue(toasted(login.getString(R.string.wrong_phone_number)))
        assertTrue(login.mBinding.tvPin.isEnabled)

        // a three-digit code that ends in 86 is still joined to the number
        click(login.mBinding.tvZonecode)
        // The picker's result is faked with 886 under ZONECODE, so the PIN must go to
        // 886-912345678, code and number joined by a hyphen.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, 888, Intent().putExtra("ZONECODE", "886"))
        requestPin(login, "912345678", sentTo = "886-912345678")
        // While counting down the button reads whole seconds, the localised word for second and a
        // trailing space.
        assertTrue(login.mBinding.tvPin.text.matches(Regex("\\d+" + Regex.escape(login.getString(R.string.second)) + " ")))
    }

    @Test
    fun issuedPinSignsInAndWrongPinIsRefused() {
        val login = launch(LoginActivity::class.java)
        val pin = requestPin(login, "13900000002")
        // A six-digit code sure to differ from the real one.
        login.mBinding.etPincode.setText(if (pin == "000000") "000001" else "000000")
        click(login.mBinding.tvStart)
        // A wrong code shows invalid_code, hides the loading overlay and stores no token.
        waitFor("invalid_code") { toasted(login.getString(R.string.invalid_code)) }
        assertFalse(login.mBaseBinding.flLoading.visibility == View.VISIBLE)
        assertNull(LocalSetting.get().loginTokenBean)

        login.mBinding.etPincode.setText(pin)
        click(login.mBinding.tvStart)
        // The right code stores a token, opens MainActivity and finishes the login screen.
        waitFor("MainActivity") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertFalse(LocalSetting.get().loginTokenBean?.token.isNullOrEmpty())
    }

    @Test
    fun scannedBuildingIsBoundAndBecomesCurrent() {
        // Signs in through the API directly; the permissions are granted so the scan button can
        // open the capture screen.
        signIn("13900000003")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val main = launch(MainActivity::class.java)
        // With no building bound the main screen shows the add-a-lift tip.
        waitFor("the add-a-lift tip") { main.mBinding.tvTips.visibility == View.VISIBLE }
        click(main.mBinding.ivScan)
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component?.className)
        // Types the text into the capture screen's manual-entry field (first child of its first
        // content view), presses the view beside it and passes the capture result back to the main
        // screen.
        val scanned = { text: String ->
            val capture = launch(CaptureActivity::class.java, scan.intent)
            val box = capture.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
            (box.getChildAt(0) as EditText).setText(text)
            box.getChildAt(1).performClick()
            shadowOf(main).receiveResult(scan.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        }

        // Binding 1001 makes it the current building: its name becomes the title, the pager holds
        // 2 pages and the tip hides.
        scanned("1001")
        waitFor("the title") { main.mBinding.tvName.text.toString() == "Maple Garden 3" }
        assertEquals(2, main.mBinding.viewPager.adapter!!.itemCount)
        assertEquals(View.GONE, main.mBinding.tvTips.visibility)

        // An unknown id shows the server's own message, while a blank scan is refused by the app
        // with its own toast.
        scanned("9999")
        waitFor("the server's message") { toasted("Unknown building: 9999") }
        scanned(" ")
        waitFor("the blank-scan toast") { toasted("二维码格式错误，请重新扫描") }
    }

    @Test
    fun devicesListPicksDeletesAndLogsOut() {
        signIn("13900000004")
        // Binds two buildings through the API, then calls invalidateCurrentBuilding so the pick
        // below is what sets the current building.
        listOf("1001", "2001").forEach { Network.service().bindBuilding(it, "").blockingFirst() }
        LocalSetting.get().invalidateCurrentBuilding()
        var devices = launch(DevicesActivity::class.java)
        val rows = { devices.mBinding.recyclerView.adapter!!.itemCount }
        // Idles 100 ms first so the row is laid out, since findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        @Suppress("UNCHECKED_CAST")
        val row = { i: Int ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            (devices.mBinding.recyclerView.findViewHolderForAdapterPosition(i) as BindingViewHolder<ItemDevicesLayoutBinding>).binding
        }
        waitFor("two buildings") { rows() == 2 }

        // Tapping the second row makes 2001 current and closes the screen.
        click(row(1).root)
        assertEquals("2001", LocalSetting.get().currentBuilding()?.buildingId)
        assertTrue(devices.isFinishing)

        devices = launch(DevicesActivity::class.java)
        // Deletes the top row twice, confirming each dialog, and waits for the count to drop to 1
        // and then 0.
        for (left in 1 downTo 0) {
            click(row(0).ivDelete)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor("$left left") { rows() == left }
        }
        assertEquals(View.VISIBLE, devices.mBinding.tvEmpty.visibility)
        // The server's list is empty as well, so deleting unbinds on the server, not only on
        // screen.
        assertTrue(Network.service().downLoadElevatorDatas().execute().body()!!.data.isEmpty())

        // Confirming the logout clears the token and opens the login screen.
        click(devices.mBinding.tvLogout)
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertNull(LocalSetting.get().loginTokenBean)
        assertEquals(LoginActivity::class.java.name, shadowOf(devices).nextStartedActivity.component?.className)
    }

    @Test
    fun httpErrorReportsTheMetaCodeAndADownServerItsMessage() {
        var meta: MetaBean? = null
        // With no token, binding gets a 401, and the callback that receives a MetaBean is given
        // that code.
        Network.service().bindBuilding("1001", "").run2BR(null, { m, _ -> meta = m }, { _, _ -> })
        waitFor("the 401's meta") { meta != null }
        assertEquals(401, meta!!.code)

        // With the server stopped, the PIN request can't connect, and the toast carries the text
        // getErrorMessage gives for a ConnectException.
        server.stop()
        val login = launch(LoginActivity::class.java)
        login.mBinding.etPhone.setText("13900000005")
        click(login.mBinding.tvPin)
        waitFor("the no-connection toast") { toasted(HttpExceptionMessageBodyUtil.getErrorMessage(ConnectException())) }
    }
}
