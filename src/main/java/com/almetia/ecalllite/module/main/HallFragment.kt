/*
 * Provides the up and down hall call buttons. On start it warns when BLE is unsupported and
 * shrinks the down button if the measured height is short. Each tap is dropped if it comes too
 * fast or if the activity-scoped MainVM has no hallDevices. Otherwise it disables the button for
 * 500 ms, shows the activity's loading indicator and sends an up or down command through
 * BluetoothLite to those devices. The loading indicator is dismissed on either callback.
 */
package com.almetia.ecalllite.module.main

import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.almetia.ecalllite.R
import com.almetia.ecalllite.base.BaseActivity
import com.almetia.ecalllite.base.BaseFragment
import com.almetia.ecalllite.common.Dispatcher
import com.almetia.ecalllite.databinding.FragmentHallBinding
import com.almetia.ecalllite.extension.resize
import com.almetia.ecalllite.util.BluetoothLite
import com.almetia.ecalllite.util.CommonUtils

class HallFragment : BaseFragment<FragmentHallBinding>() {

    /**
     * Scoped to the hosting activity, so hallDevices is the list held by that activity's MainVM.
     * The first access throws if the fragment is detached, because activity!! is null then.
     */
    internal val mViewModel: MainVM by lazy {
        ViewModelProviders.of(activity!!).get(MainVM::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hall
    }

    override fun doTransaction() {
        if (!BluetoothLite.isSupportBle)
            ToastUtils.showShort(R.string.ble_not_supported)

        // 可用高度不足时缩小按钮
        val defaultUpDownBtnSize = AdaptScreenUtils.pt2Px(150f)
        // An UNSPECIFIED measure yields the content's own desired height, not a height limited by
        // the screen.
        mBinding.root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val availableHeight = mBinding.root.measuredHeight - AdaptScreenUtils.pt2Px(40f)
        // Half the height left after the 40pt margin, rounded down. E.g. 300px measured minus 40px
        // gives 260, half is 130, and 130 < 150 triggers the shrink.
        val upDownBtnSize = Math.floor((availableHeight / 2.0f).toDouble()).toFloat()
        if (upDownBtnSize < defaultUpDownBtnSize) {
            // The new size is the fixed default minus 10pt, e.g. 150 − 10 = 140px, and not the
            // computed half-height.
            val reducedSize = (defaultUpDownBtnSize - AdaptScreenUtils.pt2Px(10f)).toInt()
            mBinding.ivDown.resize(reducedSize, reducedSize)
        }

        mBinding.ivUp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (CommonUtils.isFastClick()) return

                // With a null or empty device list, a toast reports that no hall device was found
                // and nothing is sent.
                if (mViewModel.hallDevices.isNullOrEmpty()) {
                    ToastUtils.showShort("当前楼栋无法找到外呼设备")
                    return
                }
                // Disabling the button for 500 ms blocks repeat sends on top of the isFastClick
                // check.
                mBinding.ivUp.isEnabled = false
                Dispatcher.get().postToMainThreadDelay(object : Runnable {
                    override fun run() {
                        mBinding.ivUp.isEnabled = true
                    }
                }, 500)

                (activity as? BaseActivity<*>)?.showLoading()
                // Both callbacks only hide the loading indicator. The safe cast makes this a no-op
                // if the activity is not a BaseActivity.
                BluetoothLite.sendCommand(CommonUtils.upHallCommand(), mViewModel.hallDevices, object : BluetoothLite.BlueCallback {
                    override fun onSuccess(msg: String) {
                        (activity as? BaseActivity<*>)?.dismissLoading()
                    }

                    override fun onFailure(code: Int, msg: String, data: Any?) {
                        (activity as? BaseActivity<*>)?.dismissLoading()
                    }
                })
            }
        })

        // Mirrors the up button, but sends downHallCommand.
        mBinding.ivDown.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (CommonUtils.isFastClick()) return
                if (mViewModel.hallDevices.isNullOrEmpty()) {
                    ToastUtils.showShort("当前楼栋无法找到外呼设备")
                    return
                }
                mBinding.ivDown.isEnabled = false
                Dispatcher.get().postToMainThreadDelay(object : Runnable {
                    override fun run() {
                        mBinding.ivDown.isEnabled = true
                    }
                }, 500)

                (activity as? BaseActivity<*>)?.showLoading()
                BluetoothLite.sendCommand(CommonUtils.downHallCommand(), mViewModel.hallDevices, object : BluetoothLite.BlueCallback {
                    override fun onSuccess(msg: String) {
                        (activity as? BaseActivity<*>)?.dismissLoading()
                    }

                    override fun onFailure(code: Int, msg: String, data: Any?) {
                        (activity as? BaseActivity<*>)?.dismissLoading()
                    }
                })
            }
        })

    }

}
