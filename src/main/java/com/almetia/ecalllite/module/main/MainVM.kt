/*
 * Holds the hall and car device lists and the floor commands that MainVM rebuilds from
 * LocalSetting, and binds a scanned building through the network service. The lists are cleared
 * and refilled in place, so references held by other code stay the same.
 */
package com.almetia.ecalllite.module.main

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.almetia.ecalllite.base.BaseVM
import com.almetia.ecalllite.bean.FloorCommand
import com.almetia.ecalllite.bean.OtisBluetoothDevice
import com.almetia.ecalllite.extension.convert2Device
import com.almetia.ecalllite.http.Network
import com.almetia.ecalllite.util.CommonUtils
import com.almetia.ecalllite.util.LocalSetting

class MainVM : BaseVM() {
    val hallDevices = ArrayList<OtisBluetoothDevice>()
    val carDevices = ArrayList<OtisBluetoothDevice>()
    val floorCommands = ArrayList<FloorCommand>()
    private val tipsLD = MutableLiveData<String>()

    fun bindBuilding(buildId: String) {
        // The first callback shows the reply's message and saves the scanned id as given; the
        // second saves the buildingId from the response body, or an empty string when the body is
        // null.
        run2BR(Network.service().bindBuilding(buildId, ""), { meta, _ ->
            ToastUtils.showShort(meta.message)

            LocalSetting.get().saveCurrentBuild(buildId)
        }, { _, data ->
            val buildingId = data?.buildingId ?: ""
            LocalSetting.get().saveCurrentBuild(buildingId)
        })
    }

    fun initDevice() {
        hallDevices.clear()
        // When LocalSetting returns null, the list simply stays empty after the clear.
        LocalSetting.get().loadHallDevices()?.forEach {
            hallDevices.add(it.convert2Device())
        }


        carDevices.clear()
        LocalSetting.get().loadCarDevices()?.forEach {
            carDevices.add(it.convert2Device())
        }

        floorCommands.clear()
        // Takes the floor total from the building LiveData's current value, so it matches the
        // value MainActivity's observer is handling.
        val totalFloor = LocalSetting.get().currentBuildingLD().value?.totalFloor ?: ""
        floorCommands.addAll(CommonUtils.convertTotalFloor(totalFloor))
    }

    fun tipsLD(): MutableLiveData<String> = tipsLD
}
