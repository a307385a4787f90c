/*
 * Splits the current building's floor commands into pages of twelve, with one numbered tab per
 * page, and shows each page as a CarFragment child. Each building change removes every child,
 * recomputes the commands and rebuilds the tabs, then selects the first tab, which builds page 0.
 * A page is created on its first selection; after that it is found again by its tag and only
 * hidden or shown.
 */
package com.almetia.ecalllite.module.main

import android.annotation.SuppressLint
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.FragmentUtils
import com.google.android.material.tabs.TabLayout
import com.almetia.ecalllite.R
import com.almetia.ecalllite.base.BaseFragment
import com.almetia.ecalllite.bean.FloorCommand
import com.almetia.ecalllite.databinding.FragmentCarParentBinding
import com.almetia.ecalllite.util.CommonUtils
import com.almetia.ecalllite.util.LocalSetting
import kotlin.math.floor

class CarParentFragment : BaseFragment<FragmentCarParentBinding>() {

	private var floorCommands: ArrayList<FloorCommand>? = null
	private var buildId = ""

	@delegate:SuppressLint("UseRequireInsteadOfGet")
	private val mViewModel by lazy { ViewModelProviders.of(activity!!)[MainVM::class.java] }

	override fun getLayoutId() = R.layout.fragment_car_parent

	override fun doTransaction() {
		mBinding.run {
			tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
				override fun onTabReselected(tab: TabLayout.Tab?) {
				}

				override fun onTabUnselected(tab: TabLayout.Tab?) {
				}

				override fun onTabSelected(tab: TabLayout.Tab?) {
					tab?.run {
						switchFragment(position)
					}
				}
			})
		}
		subscribeUI()
	}

	private fun initTabLayout() {
		// Takes the ceiling of the count over 12: for example, 25 commands give 2 plus 1, so 3
		// tabs. An empty list gives no tabs, and getTabAt(0) then selects nothing.
		val size = floor(mViewModel.floorCommands.size / 12.0).toInt()
				.plus(if (mViewModel.floorCommands.size.rem(12) > 0) 1 else 0)

		mBinding.tabLayout.run {
			removeAllTabs()
			(1..size).forEach { i ->
				val tab = newTab().apply {
					text = i.toString()
				}
				// Tabs are added unselected so that no page is built while they are added; the
				// select call after the loop builds the first page.
				addTab(tab, false)
			}
		}

		mBinding.tabLayout.getTabAt(0)?.select()
	}

	private fun subscribeUI() {
		LocalSetting.get().currentBuildingLD().observe(this, Observer {
			FragmentUtils.removeAll(childFragmentManager)
			buildId = it.buildingId
			floorCommands = CommonUtils.convertTotalFloor(it.totalFloor ?: "")
			initTabLayout()
		})
	}

	private fun switchFragment(position: Int) {
		val tag = buildFragmentTag(position)
		val fragment = FragmentUtils.findFragment(childFragmentManager, tag)
		FragmentUtils.hide(childFragmentManager)
		if (fragment != null) {
			FragmentUtils.show(fragment)
		} else {
			// Cuts out this page's slice: for example, at position 2 with 27 commands, start is 24
			// and 27 is under 36, so the page gets the last three.
			val commands = floorCommands ?: ArrayList<FloorCommand>()
			val floors = commands.run {
				val start = position * 12
				if (size < start + 12) {
					subList(start, commands.size)
				} else {
					subList(start, start + 12)
				}
			}
			FragmentUtils.add(
				childFragmentManager,
				CarFragment.newInstance(floors), R.id.fl_container, tag
			)
		}
	}

	private fun buildFragmentTag(position: Int): String {
		// The building id in the tag keeps pages of different buildings apart.
		return "car_${buildId}_$position"
	}

}
