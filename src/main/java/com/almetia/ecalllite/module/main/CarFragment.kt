/*
 * Shows one page of floor commands as a three-column grid and sends the tapped command over
 * BluetoothLite to the car devices held by the activity's MainVM. Taps that pass the fast-click
 * guard are counted: the first three send, and the fourth starts a 60 s countdown whose ticks post
 * the remaining seconds as a tip to MainVM.tipsLD. When the countdown finishes, it resets the
 * count, cancels the 60 s timer and clears the tip. onDestroyView cancels both timers.
 */
package com.almetia.ecalllite.module.main

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AdaptScreenUtils
import com.almetia.ecalllite.R
import com.almetia.ecalllite.base.BaseActivity
import com.almetia.ecalllite.base.BaseFragment
import com.almetia.ecalllite.bean.FloorCommand
import com.almetia.ecalllite.databinding.FragmentCarBinding
import com.almetia.ecalllite.databinding.ItemCarPageLayoutBinding
import com.almetia.ecalllite.extension.resize
import com.almetia.ecalllite.util.BluetoothLite
import com.almetia.ecalllite.util.CommonUtils
import com.almetia.ecalllite.widget.BindingViewHolder
import java.util.Timer
import java.util.TimerTask

class CarFragment : BaseFragment<FragmentCarBinding>() {

	companion object {

		/**
		 * Copies the given commands into the new fragment's own list, which the adapter reads;
		 * they are set directly on the instance, not passed through arguments.
		 */
		fun newInstance(datas: List<FloorCommand>): Fragment {
			return CarFragment().apply {
				this.datas.clear()
				this.datas.addAll(datas)
			}
		}

	}

	/**
	 * Counts taps since the last reset. It is also read and reset from the Timer's background
	 * thread.
	 */
	private var clickCnt = 0

	@delegate:SuppressLint("UseRequireInsteadOfGet")
	private val mViewModel by lazy { ViewModelProviders.of(activity!!)[MainVM::class.java] }

	private var timer: Timer? = null
	private var countDownTimer: CountDownTimer? = null

	private var datas = ArrayList<FloorCommand>()

	override fun getLayoutId() = R.layout.fragment_car

	override fun doTransaction() {
		mBinding.recyclerView.apply {
			layoutManager = GridLayoutManager(mContext, 3)

			setHasFixedSize(true)

			addItemDecoration(object : RecyclerView.ItemDecoration() {
				override fun getItemOffsets(
					outRect: Rect, view: View,
					parent: RecyclerView, state: RecyclerView.State
				) {
					// The column, taken from the adapter position, picks the left inset of 58, 30
					// or 1 pt; for example, position 4 gives column 1 and a 30 pt inset. A
					// position of -1 gives -1, so no branch matches and only the bottom is set.
					val itemPosition = parent.getChildAdapterPosition(view).rem(3)

					when (itemPosition) {
						2 -> {
							outRect.left = AdaptScreenUtils.pt2Px(1f)
							outRect.right = 0
						}
						1 -> {
							outRect.left = AdaptScreenUtils.pt2Px(30f)
							outRect.right = 0
						}
						0 -> {
							outRect.left = AdaptScreenUtils.pt2Px(58f)
							outRect.right = 0
						}
					}

					outRect.bottom = AdaptScreenUtils.pt2Px(15f)
				}
			})

			adapter = object : RecyclerView.Adapter<BindingViewHolder<ItemCarPageLayoutBinding>>() {
				override fun onCreateViewHolder(
					parent: ViewGroup, viewType: Int
				): BindingViewHolder<ItemCarPageLayoutBinding> {
					val binding: ItemCarPageLayoutBinding = DataBindingUtil.inflate(
						layoutInflater, R.layout.item_car_page_layout,
						parent, false
					)
					// Sizes each cell to 66 by 66 pt after inflation.
					binding.root.resize(AdaptScreenUtils.pt2Px(66f), AdaptScreenUtils.pt2Px(66f))
					return BindingViewHolder(binding)
				}

				override fun getItemCount() = datas.size

				override fun onBindViewHolder(
					holder: BindingViewHolder<ItemCarPageLayoutBinding>,
					position: Int
				) {
					val command = datas[position]
					holder.binding.tvName.text = command.name
					holder.binding.tvName.setOnClickListener(object : View.OnClickListener {
						override fun onClick(view: View) {
							if (CommonUtils.isFastClick()) {
								return
							}

							holder.binding.tvName.run {
								// Disables the name view for 500 ms, on top of the fast-click
								// check above.
								isEnabled = false
								postDelayed({
									isEnabled = true
								}, 500)
							}

							// Created on the first counted click, and again after each lockout; its
							// task runs once, 60 s later, and resets the count only if it is above 3.
							if (timer == null) {
								timer = Timer()
								timer!!.schedule(object : TimerTask() {
									override fun run() {
										if (clickCnt > 3) {
											clickCnt = 0
										}
									}
								}, 60 * 1000L)
							}

							// Blocked taps are counted too: taps 1 to 3 send, and tap 4 makes the
							// count 4 and starts the countdown.
							clickCnt += 1

							// With 3 commands already sent, this click and later ones until the
							// countdown ends start or keep the countdown and send nothing.
							if (clickCnt > 3) {
								if (countDownTimer == null) {
									countDownTimer = CountDownTimer(60 * 1000, 1000)
									countDownTimer!!.start()
								}
								return
							}

							(activity as? BaseActivity<*>)?.showLoading()

							// Both callbacks dismiss the loading dialog shown above, so it closes
							// whether the send succeeds or fails.
							BluetoothLite.sendCommand(
								command = CommonUtils.carCommand(command.command),
								devices = mViewModel.carDevices,
								callback = object : BluetoothLite.BlueCallback {
									override fun onSuccess(msg: String) {
										(activity as? BaseActivity<*>)?.dismissLoading()
									}

									override fun onFailure(code: Int, msg: String, data: Any?) {
										(activity as? BaseActivity<*>)?.dismissLoading()
									}
								}
							)
						}
					})
				}
			}
		}
	}

	/**
	 * As an inner class it reads and clears the fragment's timer fields. Inside this fragment it
	 * shadows the platform class of the same name.
	 */
	inner class CountDownTimer(
		millisInFuture: Long,
		countDownInterval: Long
	) : android.os.CountDownTimer(millisInFuture, countDownInterval) {
		override fun onFinish() {
			// Cleared so a later lockout can create a new countdown; the count and the timer are
			// reset so calls go through again; the empty tip removes the message.
			countDownTimer = null
			clickCnt = 0
			timer?.cancel()
			timer = null
			activity?.run {
				ViewModelProviders.of(this)[MainVM::class.java].tipsLD().postValue("")
			}
		}

		override fun onTick(millisUntilFinished: Long) {
			activity?.run {
				// Integer division gives whole seconds left, so 42900 ms becomes 42, which is
				// filled into tips_error.
				val str = this@CarFragment.getString(R.string.tips_error, millisUntilFinished / 1000)
				ViewModelProviders.of(this)[MainVM::class.java].tipsLD().postValue(str)
			}
		}
	}

	/**
	 * Cancels both timers so no tips are posted and no counts reset after the view is gone;
	 * cancelling the countdown does not call onFinish.
	 */
	override fun onDestroyView() {
		timer?.cancel()
		countDownTimer?.cancel()
		super.onDestroyView()
	}

}
