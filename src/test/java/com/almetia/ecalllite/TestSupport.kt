package com.almetia.ecalllite

import android.os.Looper
import android.view.View
import com.almetia.ecalllite.http.Network
import com.almetia.ecalllite.util.CommonUtils
import com.almetia.ecalllite.util.LocalSetting
import com.blankj.utilcode.util.EncryptUtils
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.server.EcallServer
import stubs.server.SmsGateway
import java.nio.file.Path
import java.time.Duration

/** Idles the main looper, [step] of its time at a go, until the condition holds (about 5 s at most). */
fun waitFor(what: String, step: Duration = Duration.ofMillis(20), cond: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (cond()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** A new tap, not a fast repeat of the last one. */
fun tap(v: View) {
    CommonUtils::class.java.getDeclaredField("sLastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    v.performClick()
}

/** Lets the background work that a test started reach the main looper before the next test. */
fun settle() = repeat(25) {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(20)
}

/** The server stand-in on a free port, with the app pointed at it. */
fun startServer(buildings: Path): EcallServer = EcallServer(0, buildings).start().also {
    System.setProperty(Network.SERVER_PROPERTY, "http://127.0.0.1:${it.port()}/")
}

/** Signs in through the service as LoginVM does, and stores the token as LoginActivity does. */
fun signIn(phone: String) {
    val api = Network.service()
    api.getVerifyNum(EncryptUtils.encryptMD5ToString("$phone#YOUR_SIGN_SALT"), phone).blockingFirst()
    LocalSetting.get().loginTokenBean = api.checkVerifyNum(phone, SmsGateway.lastPin(phone)).blockingFirst().data
}
