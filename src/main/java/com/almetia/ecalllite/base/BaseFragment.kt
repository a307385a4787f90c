/*
 * Base fragment that inflates the subclass layout as a data binding and calls hooks in lifecycle
 * order: onAttach stores mContext, onCreateView sets mBinding, onViewCreated calls initView, and
 * onActivityCreated calls doTransaction. mBinding is lateinit, so subclasses may touch it only
 * from onCreateView onwards.
 */
package com.almetia.ecalllite.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class BaseFragment<T : ViewDataBinding> : Fragment() {
    protected val TAG: String = this.javaClass.simpleName

    lateinit var mContext: Context
    lateinit var mBinding: T
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The container is passed only for layout params; the fragment manager attaches the view.
        mBinding = DataBindingUtil.inflate(layoutInflater, getLayoutId(), container, false)
        return mBinding.root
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
}
