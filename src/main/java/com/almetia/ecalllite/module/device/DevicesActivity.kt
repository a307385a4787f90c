/*
 * Lists the user's saved buildings, lets the user pick one as current, unbind one, or log out. The
 * list lives in mDatas, which initRecyclerView refills from LocalSetting.get().builds on start and
 * each time currentBuildingLD emits. Picking a row saves that building and closes the screen.
 * Deleting asks for confirmation, shows loading, and calls DevicesVM.unbindBuild. The outcome
 * comes back through unbindLD: success invalidates the current building, and failure hides loading
 * and shows the server message.
 */
package com.almetia.ecalllite.module.device

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.almetia.ecalllite.R
import com.almetia.ecalllite.base.BaseActivity
import com.almetia.ecalllite.bean.BusinessStatus
import com.almetia.ecalllite.bean.ElevatorData
import com.almetia.ecalllite.databinding.ActivityDevicesBinding
import com.almetia.ecalllite.databinding.ItemDevicesLayoutBinding
import com.almetia.ecalllite.extension.isActivityAlive
import com.almetia.ecalllite.extension.resetVisibility
import com.almetia.ecalllite.module.login.LoginActivity
import com.almetia.ecalllite.util.CommonUtils
import com.almetia.ecalllite.util.LocalSetting
import com.almetia.ecalllite.widget.BindingViewHolder

class DevicesActivity : BaseActivity<ActivityDevicesBinding>() {
    override fun getLayoutId(): Int = R.layout.activity_devices

    /**
     * Backing list for the adapter, read by getItemCount and onBindViewHolder. initRecyclerView
     * clears and refills it before each notify, so it always mirrors LocalSetting.get().builds at
     * that moment.
     */
    val mDatas = ArrayList<ElevatorData>()


    /**
     * Scoped to this activity through ViewModelProviders.of(this), so unbind results are delivered
     * through the same instance's LiveData.
     */
    val mViewModel: DevicesVM by lazy {
        ViewModelProviders.of(this).get(DevicesVM::class.java)
    }

    /**
     * Observers are attached first, then the list is drawn once from local data. Later refreshes
     * come only through the currentBuildingLD observer.
     */
    override fun doTransaction() {

        // Pushes the title bar down by the status bar height so it is not drawn under the black
        // status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(mBinding.titlebar)
        BarUtils.setStatusBarColor(this, Color.BLACK)

        mBinding.ivBack.setOnClickListener {
            if (CommonUtils.isFastClick()) {
                return@setOnClickListener
            }
            onBackPressed()
        }

        // Swallows clicks on the empty view
        mBinding.tvEmpty.setOnClickListener {

        }

        // Asks for confirmation first. Only the positive button clears the session.
        mBinding.tvLogout.setOnClickListener {
            android.app.AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.log_out))
                .setMessage(resources.getString(R.string.log_out_info))
                .setPositiveButton(
                    resources.getString(R.string.yes),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            di.dismiss()

                            // Drops the stored login token and the current building before
                            // LoginActivity starts, so the next login begins with no saved
                            // selection.
                            LocalSetting.get().loginTokenBean = null
                            LocalSetting.get().invalidateCurrentBuilding()

                            startActivity(Intent(this@DevicesActivity, LoginActivity::class.java))
                            // Closes every other activity and keeps LoginActivity, so Back cannot
                            // return to this list after logout.
                            ActivityUtils.finishOtherActivities(LoginActivity::class.java, false)
                        }
                    }
                )
                .setNegativeButton(resources.getString(R.string.no),
                    object : DialogInterface.OnClickListener {
                        // Left empty: an AlertDialog button dismisses the dialog by itself, so
                        // "no" just closes it.
                        override fun onClick(di: DialogInterface, i: Int) {
                        }
                    })
                .show()
        }

        subscribeUI()
        initRecyclerView()
    }

    private fun subscribeUI() {
        // Reloads the list whenever the current building changes. This also ends the loading shown
        // for a successful unbind.
        LocalSetting.get().currentBuildingLD().observe(this, Observer {
            dismissLoading()
            mDatas.addAll(LocalSetting.get().builds ?: ArrayList())
            initRecyclerView()
        })

        mViewModel.unbindLD().observe(this, Observer {
            // BUSINESSS_STATUS_LOADED is set by DevicesVM for a successful unbind. On that path the
            // loading indicator stays up; only the currentBuildingLD observer dismisses it.
            if (it.code == BusinessStatus.BUSINESSS_STATUS_LOADED) {
                LocalSetting.get().invalidateCurrentBuilding()
            } else {
                dismissLoading()
                ToastUtils.showShort(it.msg)
            }
        })
    }

    /**
     * Safe to call repeatedly. Each call replaces mDatas, builds the adapter and layout manager
     * only on the first call, switches between the empty view and the content, and redraws all
     * rows.
     */
    private fun initRecyclerView() {
        mDatas.clear()
        mDatas.addAll(LocalSetting.get().builds ?: ArrayList())
        var adapter = mBinding.recyclerView.adapter
        // The adapter reads mDatas directly, so one instance serves every later refresh.
        if (adapter == null) {
            adapter = object : RecyclerView.Adapter<BindingViewHolder<ItemDevicesLayoutBinding>>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): BindingViewHolder<ItemDevicesLayoutBinding> {
                    val binding =
                        DataBindingUtil.inflate<ItemDevicesLayoutBinding>(
                            layoutInflater,
                            R.layout.item_devices_layout, parent, false
                        )
                    return BindingViewHolder(binding)
                }

                override fun getItemCount(): Int {
                    return mDatas.size
                }

                override fun onBindViewHolder(holder: BindingViewHolder<ItemDevicesLayoutBinding>, position: Int) {

                    val data = mDatas[position]
                    // Joins the two fields with three spaces, e.g. communityName "Oak Court" and
                    // buildingNo "5" show as "Oak Court   5". A null field is rendered as the text
                    // "null".
                    holder.binding.tvName.text = "${data.communityName}" + "   " + data.buildingNo

                    holder.binding.root.setOnClickListener {
                        if (CommonUtils.isFastClick()) {
                            return@setOnClickListener
                        }
                        // Stores this row's buildingId as the current building, then leaves this
                        // screen.
                        LocalSetting.get().saveCurrentBuild(data.buildingId)
                        onBackPressed()
                    }
                    holder.binding.ivDelete.setOnClickListener {
                        if (CommonUtils.isFastClick()) {
                            return@setOnClickListener
                        }
                        val dialog = AlertDialog.Builder(mContext)
                            .setMessage(R.string.delete_ele_info)
                            .setPositiveButton(R.string.yes,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(
                                        di: DialogInterface,
                                        i: Int
                                    ) {
                                        di.dismiss()
                                        showLoading()
                                        // The reply arrives through the unbindLD observer. Loading
                                        // stays visible until that observer or currentBuildingLD
                                        // dismisses it.
                                        mViewModel.unbindBuild(data.buildingId, "")
                                    }
                                }
                            )
                            .setNegativeButton(
                                R.string.no,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(
                                        di: DialogInterface,
                                        i: Int
                                    ) {
                                        di.dismiss()
                                    }
                                })
                            .create()
                        // Skips showing the dialog if the activity is no longer alive, since a
                        // dialog cannot attach to a finishing window.
                        if (this@DevicesActivity.isActivityAlive()) {
                            dialog.show()
                        }
                    }
                }
            }
            mBinding.recyclerView.layoutManager = LinearLayoutManager(mContext)
            mBinding.recyclerView.adapter = adapter
        }

        // With no buildings, only the empty message is shown. Its no-op click listener keeps taps
        // from reaching views behind it.
        if (mDatas.isEmpty()) {
            mBinding.tvEmpty.visibility = View.VISIBLE
            mBinding.llContent.resetVisibility(false)
        } else {
            mBinding.tvEmpty.visibility = View.GONE
            mBinding.llContent.resetVisibility(true)
        }

        // The whole list was replaced, so every row is rebound rather than tracking individual
        // changes.
        adapter.notifyDataSetChanged()
    }

    override fun finish() {
        super.finish()
        // Must follow super.finish() so the slide-out exit animation replaces the default
        // transition.
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_left)
    }
}
