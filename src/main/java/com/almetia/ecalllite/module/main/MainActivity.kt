/*
 * Shows the main elevator screen for the building currently stored in LocalSetting and lets the
 * user bind another building by scanning a QR code. Each time the stored building changes, the
 * observer reloads the view model's device lists, rebuilds the floor list and installs a fresh
 * pager adapter with a hall page and, when floors exist, a car page. The tip line is driven by two
 * sources, the building itself and the view model's tips LiveData. A scan first asks for camera
 * and storage permission, opens the scanner, and passes the scanned text to MainVM.bindBuilding as
 * a building id.
 */
package com.almetia.ecalllite.module.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.almetia.ecalllite.R
import com.almetia.ecalllite.base.BaseActivity
import com.almetia.ecalllite.bean.FloorCommand
import com.almetia.ecalllite.databinding.ActivityMainBinding
import com.almetia.ecalllite.extension.resetVisibility
import com.almetia.ecalllite.module.device.DevicesActivity
import com.almetia.ecalllite.util.CommonUtils
import com.almetia.ecalllite.util.LocalSetting
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig

class MainActivity : BaseActivity<ActivityMainBinding>() {
    companion object {
        /**
         * Matched in onActivityResult so that only results from the QR scanner are handled here.
         */
        const val REQUEST_CODE_SCAN = 0x41
    }

    /**
     * Scoped to this activity through ViewModelProviders, so the same MainVM survives
     * configuration changes; the NONE lazy mode assumes access only from the main thread.
     */
    private val mViewModel: MainVM by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(MainVM::class.java)
    }

    /**
     * Rebuilt on every building change and read by the pager adapter's getItemCount, so it decides
     * whether the car page exists.
     */
    var floorCommands: ArrayList<FloorCommand>? = null

    override fun getLayoutId(): Int = R.layout.activity_main


    override fun doTransaction() {

        BarUtils.setStatusBarColor(this, Color.BLACK)
        BarUtils.addMarginTopEqualStatusBarHeight(mBinding.titlebar)

        mBinding.ivUser.setOnClickListener {
            // Drops rapid repeat taps so the devices screen is not opened twice.
            if (CommonUtils.isFastClick()) return@setOnClickListener

            startActivity(Intent(mContext, DevicesActivity::class.java))
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_null)
        }

        mBinding.ivScan.setOnClickListener {
            if (CommonUtils.isFastClick()) return@setOnClickListener
            processScanString()
        }

        subscribeUI()
    }

    private fun subscribeUI() {
        val currentBuildingLD = LocalSetting.get().currentBuildingLD()

        // Runs again on every new building value while the activity is active, including a null
        // value when no building is stored.
        currentBuildingLD.observe(this, Observer { data ->

            mViewModel.initDevice()

            // A missing building or floor total becomes an empty string, so convertTotalFloor
            // still yields a list, and the pager falls back to the hall page only.
            val totalFloor = data?.totalFloor ?: ""
            floorCommands = CommonUtils.convertTotalFloor(totalFloor)

            // A new adapter is set on each emission rather than reusing the old one, so the pages
            // are recreated for the new building.
            mBinding.viewPager.adapter = object : FragmentStateAdapter(this@MainActivity) {
                // The car page is only shown when the building has floors
                override fun getItemCount(): Int {
                    val dataIsEmpty = floorCommands.isNullOrEmpty()
                    return if (dataIsEmpty) 1 else 2
                }

                override fun createFragment(position: Int): Fragment {
                    return if (position == 0) HallFragment() else CarParentFragment()
                }

            }
            // Returns the user to the hall page after a building switch.
            mBinding.viewPager.currentItem = 0
            mBinding.viewPager.adapter?.notifyDataSetChanged()

            // With no building the title becomes a single space.
            mBinding.tvName.text = (data?.communityName ?: "") + " " + (data?.buildingNo
                ?: "")

            // The add-elevator tip is shown only when no building is selected.
            mBinding.tvTips.apply {
                resetVisibility(data == null)
                if (data == null) text = getString(R.string.plz_add_elevator)
            }
        })

        mViewModel.tipsLD().observe(this, Observer {
            // A non-empty message from the view model takes priority over the no-building prompt;
            // the tip is hidden only when neither applies.
            if (!it.isNullOrEmpty()) {
                mBinding.tvTips.apply {
                    resetVisibility(true)
                    text = it
                }
                return@Observer
            }
            if (LocalSetting.get().currentBuilding() == null) {
                mBinding.tvTips.apply {
                    resetVisibility(true)
                    text = getString(R.string.plz_add_elevator)
                }
                return@Observer
            }
            mBinding.tvTips.resetVisibility(false)
        })
    }

    private fun processScanString() {
        PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.STORAGE)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    val intent = Intent(this@MainActivity, CaptureActivity::class.java)
                    val config = ZxingConfig().apply {
                        isPlayBeep = true
                        isShake = true
                    }
                    intent.putExtra("zxingConfig", config)
                    AdaptScreenUtils.closeAdapt(this@MainActivity.resources)
                    startActivityForResult(intent,
                        REQUEST_CODE_SCAN
                    )
                    this@MainActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null)
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>
                ) {
                    // Sends the user to this app's system settings page so the refused permissions
                    // can be granted by hand.
                    val packageURI =
                        Uri.parse("package:" + this@MainActivity.packageName)
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        packageURI
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    this@MainActivity.startActivity(intent)

                    ToastUtils.showShort(
                        getString(R.string.scan_no_permission)
                    )
                }

            }).request()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled scans, other request codes and missing data all go to the superclass
        // unchanged.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            val result = data.getStringExtra("codedContent")
            // A blank or missing scan result only shows an error toast, and nothing is bound.
            if (result.isNullOrBlank()) {
                ToastUtils.showShort("二维码格式错误，请重新扫描")
                return
            }
            mViewModel.bindBuilding(result)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
