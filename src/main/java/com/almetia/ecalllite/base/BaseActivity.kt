/*
 * Base activity that wraps each subclass layout inside a shared frame holding a loading overlay,
 * and runs a fixed start-up order: background injection, an API 26 orientation workaround,
 * super.onCreate, layout inflation, initView, then doTransaction. Subclasses supply getLayoutId
 * and doTransaction; mBinding holds their layout and mBaseBinding the shared frame. getResources
 * adapts screen metrics according to adaptScreen, and showLoading and dismissLoading toggle the
 * overlay.
 */
package com.almetia.ecalllite.base

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.blankj.utilcode.util.AdaptScreenUtils
import com.noober.background.BackgroundLibrary
import com.almetia.ecalllite.R
import com.almetia.ecalllite.databinding.ActivityBaseBinding
import com.almetia.ecalllite.extension.resetVisibility
import com.almetia.ecalllite.util.FixBuildVersion26Utils

abstract class BaseActivity<T : ViewDataBinding> : AppCompatActivity() {
    protected val TAG: String = this.javaClass.simpleName
    lateinit var mContext: Activity
        protected set
    lateinit var mBinding: T
    lateinit var mBaseBinding: ActivityBaseBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected before super.onCreate and before any inflation, so it applies to every view
        // this activity inflates.
        BackgroundLibrary.inject(this)
        mContext = this@BaseActivity
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && FixBuildVersion26Utils.isTranslucentOrFloating(
                mContext
            )
        ) {
            FixBuildVersion26Utils.fixOrientation(mContext)
        }
        super.onCreate(savedInstanceState)
        // Goes through the override below, so mBaseBinding exists before the listener on the next
        // line is set.
        setContentView(getLayoutId())
        // Consume clicks so the content under the loading overlay stays untouchable
        mBaseBinding.flLoading.setOnClickListener { }
        initView()
        doTransaction()
    }

    override fun setContentView(layoutResID: Int) {
        mBaseBinding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_base, null, false)
        mBinding = DataBindingUtil.inflate(layoutInflater, layoutResID, null, false)
        // Index 0 puts the subclass layout first among flContent's children, so it is drawn
        // beneath any children flContent already has.
        mBaseBinding.flContent.addView(mBinding.root, 0)
        // Calls the View overload rather than this one, so there is no recursion.
        setContentView(mBaseBinding.root)
    }

    abstract fun getLayoutId(): Int
    abstract fun doTransaction()
    protected open fun initView() {}
    open fun adaptScreen(): Boolean = true

    override fun getResources(): Resources {
        return if (adaptScreen()) {
            // Scales metrics so the screen width spans 375 design units; a subclass returns false
            // from adaptScreen to get unscaled metrics.
            AdaptScreenUtils.adaptWidth(super.getResources(), 375)
        } else {
            AdaptScreenUtils.closeAdapt(super.getResources())
        }
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && FixBuildVersion26Utils.isTranslucentOrFloating(
                this
            )
        ) {
            // Orientation requests are dropped on API 26 for activities that
            // FixBuildVersion26Utils.isTranslucentOrFloating accepts.
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    fun showLoading() {
        mBaseBinding.flLoading.resetVisibility(true)
        val operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate)
        // Linear interpolation keeps the spin at a constant speed, with no easing at each loop.
        operatingAnim.interpolator = LinearInterpolator()
        mBaseBinding.ivLoading.startAnimation(operatingAnim)
    }

    fun dismissLoading() {
        mBaseBinding.flLoading.resetVisibility(false)
        mBaseBinding.ivLoading.clearAnimation()
    }

    override fun onDestroy() {
        mBaseBinding.ivLoading.clearAnimation()
        super.onDestroy()
    }
}
