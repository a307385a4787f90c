/*
 * Base dialog fragment that wraps each subclass layout in a shared container and sizes the dialog
 * window from that layout's own layout params. Callbacks run in this order: onAttach stores
 * mContext, onCreateView builds the views and applies gravity and cancel rules, onViewCreated
 * calls initView, onActivityCreated calls doTransaction, and onStart sets the window background
 * and size. show adds the fragment with a commit that tolerates state loss, after setting
 * DialogFragment's private flags by reflection.
 */
package com.almetia.ecalllite.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.almetia.ecalllite.R

abstract class BaseDialogFragment<T : ViewDataBinding> : AppCompatDialogFragment() {
    protected val TAG: String = this.javaClass.simpleName
    lateinit var mContext: Context
    lateinit var mBinding: T

    open fun gravity() = Gravity.CENTER
    open fun width() = ViewGroup.LayoutParams.MATCH_PARENT
    open fun height() = 0
    open fun canceledOnTouchOutside() = true
    open fun dialogWindowAnimation(): Int? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Removes the title bar here, before DialogFragment places the returned view into the
        // dialog.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogWindowAnimation()?.let { dialog?.window?.setWindowAnimations(it) }
        val root: ViewGroup =
            layoutInflater.inflate(R.layout.fragment_base_dialog, container, false) as ViewGroup
        // Inflated with root as parent but not attached, so the layout's own width and height
        // survive as layout params for onStart to read.
        mBinding = DataBindingUtil.inflate(layoutInflater, getLayoutId(), root, false)
        root.addView(mBinding.root)
        // One flag drives both rules: false also stops the back key from cancelling the dialog.
        dialog?.setCancelable(canceledOnTouchOutside())
        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside())
        dialog?.window?.attributes?.gravity = gravity()
        return root
    }

    protected abstract fun getLayoutId(): Int
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        doTransaction()
    }

    protected open fun initView() {}
    protected abstract fun doTransaction()
    override fun show(manager: FragmentManager, tag: String?) {
        // Showing an instance that is already added does nothing.
        if (!isAdded) {
            // Set DialogFragment's internal show flags so the transaction can be committed allowing state loss
            accessField(this, "mDismissed", false)
            accessField(this, "mShownByMe", true)
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            // Unlike commit, this does not throw when the host's state has already been saved.
            ft.commitAllowingStateLoss()
        }
    }

    private fun accessField(obj: Any?, name: String, value: Any) {
        try {
            // Looked up on DialogFragment itself because getDeclaredField does not search
            // superclasses; a missing field or a failed set is only logged, and show goes on.
            val field = DialogFragment::class.java.getDeclaredField(name)
            field.isAccessible = true
            field[obj] = value
        } catch (ex: Exception) {
            Log.e("BaseDialogFragment", "accessField", ex)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // A transparent window background, so only the layout's own background shows.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = mBinding.root.layoutParams
            val width = params.width
            val height = params.height
            // A 0 dimension means WRAP_CONTENT; for example, a layout with width match_parent and
            // height 0dp gives a MATCH_PARENT by WRAP_CONTENT window.
            it.setLayout(
                if (width == 0) ViewGroup.LayoutParams.WRAP_CONTENT else width,
                if (height == 0) ViewGroup.LayoutParams.WRAP_CONTENT else height
            )
        }
    }
}
