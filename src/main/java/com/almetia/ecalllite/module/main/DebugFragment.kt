/*
 * Shows Bluetooth debug output in two text views. doTransaction gives a main-looper handler to
 * BluetoothLite. Messages arriving on that handler either append a tagged log line, append a
 * device entry, or clear both views. The clear button also empties both views, ignoring taps that
 * come too quickly.
 */
package com.almetia.ecalllite.module.main

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.almetia.ecalllite.R
import com.almetia.ecalllite.base.BaseFragment
import com.almetia.ecalllite.databinding.FragmentDebugBinding
import com.almetia.ecalllite.util.BluetoothLite
import com.almetia.ecalllite.util.CommonUtils

class DebugFragment : BaseFragment<FragmentDebugBinding>() {

    /**
     * The handler uses the main looper, so handleMessage can update views directly. It reads its
     * strings from the message's data bundle under "log_tag" and "log_content", and a missing key
     * becomes an empty string.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                65 -> {
                    log(msg.data.getString("log_tag") ?: "", msg.data.getString("log_content")
                            ?: "")
                }
                66 -> {
                    // Missing or blank content is dropped. The first device is written with no
                    // separator, and each later one is trimmed and joined after blank lines.
                    val device = msg.data.getString("log_content") ?: return
                    if (device.isBlank()) return
                    mBinding.tvDevices.text =
                            if (mBinding.tvDevices.text.isBlank())
                                "device ====> $device"
                            else
                                "${mBinding.tvDevices.text.trim()}  \n\n\n device ====> ${device.trim()}"
                }
                67 -> {
                    mBinding.tvLog.text = ""
                    mBinding.tvDevices.text = ""
                }
            }
        }
    }

    private fun log(tag: String, log: String) {
        // The first entry has no leading newline. Each later entry goes on a new line, e.g. "a
        // ====> x" then "  \n b ====> y".
        mBinding.tvLog.text = if (mBinding.tvLog.text.isNullOrEmpty()) "$tag ====> $log" else "${mBinding.tvLog.text}  \n ${tag} ====> $log"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_debug
    }

    override fun doTransaction() {
        // The handler is handed over before the clear button is wired, so the views can begin
        // receiving updates from here on.
        BluetoothLite.handle(handler)
        mBinding.tvClearlog.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (CommonUtils.isFastClick()) return

                mBinding.tvDevices.text = ""
                mBinding.tvLog.text = ""
            }
        })
    }

}
