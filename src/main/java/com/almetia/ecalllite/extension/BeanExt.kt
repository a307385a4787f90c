/*
 * Builds a new OtisBluetoothDevice from an elevator device-group entry by copying its floor, id,
 * name, type and trigger RSSI, one field each.
 */
package com.almetia.ecalllite.extension

import com.almetia.ecalllite.bean.ElevatorData
import com.almetia.ecalllite.bean.OtisBluetoothDevice

fun ElevatorData.ElevatorGroupBean.DeviceGroupBean.convert2Device(): OtisBluetoothDevice {
    return OtisBluetoothDevice().apply {
        deviceFloor = this@convert2Device.deviceFloor
        deviceId = this@convert2Device.deviceId
        deviceName = this@convert2Device.deviceName
        deviceType = this@convert2Device.deviceType
        triggerRssi = this@convert2Device.triggerRssi
    }
}
