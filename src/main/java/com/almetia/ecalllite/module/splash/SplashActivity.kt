/*
 * Launch screen that asks for location, phone and camera permissions. Once they are granted, it
 * waits one second and opens either the main screen or the login screen, depending on the stored
 * login state. The only way forward is through onGranted; a denial shows a dialog that points to
 * the app's settings page instead.
 */
package com.almetia.ecalllite.module.splash

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.almetia.ecalllite.R
import com.almetia.ecalllite.base.BaseActivity
import com.almetia.ecalllite.common.Dispatcher
import com.almetia.ecalllite.databinding.ActivitySplashBinding
import com.almetia.ecalllite.extension.isActivityAlive
import com.almetia.ecalllite.module.login.LoginActivity
import com.almetia.ecalllite.module.main.MainActivity
import com.almetia.ecalllite.util.LocalSetting

/**
 * @function：启动页
 */
class SplashActivity : BaseActivity<ActivitySplashBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * Leaves full-screen mode before the permission prompt appears, then starts the request, so
     * navigation depends entirely on its callback.
     */
    override fun doTransaction() {
        ScreenUtils.setNonFullScreen(this)

        requestPermission()
    }

    /**
     * 在延时后，跳转到主页或登录页
     */
    private fun goHome() {
        // The 1000 ms delay runs on the main thread, so startActivity and finish are called from
        // the UI thread. The login flag is read when the delay ends, not when goHome is called.
        Dispatcher.get().postToMainThreadDelay({
            val setting = LocalSetting.get()
            if (setting.isLogin()) {
                val intent = Intent(mContext, MainActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(mContext, LoginActivity::class.java)
                startActivity(intent)
            }
            overridePendingTransition(-1, -1)
            // Finishing removes the splash screen from the back stack, so Back from the next
            // screen does not return here.
            finish()
        }, 1000L)
    }

    private fun requestPermission() {
        //申请定位、电话、相机权限
        PermissionUtils.permission(
            PermissionConstants.LOCATION,
            PermissionConstants.PHONE,
            PermissionConstants.CAMERA
        ).callback(object : PermissionUtils.FullCallback {
            override fun onGranted(permissionsGranted: List<String>) {
                //已授权，跳转主页
                goHome()
            }

            override fun onDenied(
                permissionsDeniedForever: List<String>,
                permissionsDenied: List<String>
            ) {
                // The positive button only opens the app details settings; nothing here
                // re-requests the permissions or closes this activity.
                val dialog = AlertDialog.Builder(mContext).setMessage(getString(R.string.permission_require))
                    .setPositiveButton(getString(R.string.yes)) { di, _ ->
                        di.dismiss()
                        val intent = IntentUtils.getLaunchAppDetailsSettingsIntent(packageName)
                        startActivity(intent)
                    }.create()
                // The callback can arrive after the activity has gone, and showing a dialog on a
                // dead activity fails, so show() is guarded.
                if (this@SplashActivity.isActivityAlive()) {
                    dialog.show()
                }
            }
        }).request()
    }
}
