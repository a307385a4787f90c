/*
 * Checks where the splash screen leads: with no stored login token it opens LoginActivity, with
 * one it opens MainActivity. startSplash grants every permission the app's manifest requests and
 * launches the screen. It asserts nothing starts at once, then advances the main looper one second
 * and returns the class name of whatever started.
 */
package com.almetia.ecalllite.module.splash

import android.content.pm.PackageManager
import android.os.Looper
import com.almetia.ecalllite.bean.LoginTokenBean
import com.almetia.ecalllite.module.login.LoginActivity
import com.almetia.ecalllite.module.main.MainActivity
import com.almetia.ecalllite.util.LocalSetting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clears the token so one stored here can't carry into the next test.
     */
    @After
    fun signOut() = LocalSetting.get().setLoginTokenBean(null)

    private fun startSplash(): String? {
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        // Grants every permission the manifest requests, so the result doesn't depend on a
        // permission request.
        shadowOf(app).grantPermissions(*requested.requestedPermissions!!)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Nothing may open before the looper's clock has moved on.
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun withoutTokenOpensLoginAfterOneSecond() {
        assertEquals(LoginActivity::class.java.name, startSplash())
    }

    @Test
    fun withStoredTokenOpensMain() {
        LocalSetting.get().setLoginTokenBean(LoginTokenBean().apply { token = "t" })
        assertEquals(MainActivity::class.java.name, startSplash())
    }
}
