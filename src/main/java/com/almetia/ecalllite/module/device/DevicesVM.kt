/*
 * Sends the unbind-building request and publishes its result as a BusinessStatus through LiveData
 * that DevicesActivity observes.
 */
package com.almetia.ecalllite.module.device

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.almetia.ecalllite.base.BaseVM
import com.almetia.ecalllite.bean.BusinessStatus
import com.almetia.ecalllite.http.Network

class DevicesVM : BaseVM() {

    /**
     * Written only by unbindBuild's callbacks. Outside code reads it through unbindLD, which
     * exposes it as read-only LiveData.
     */
    private val unBindLD = MutableLiveData<BusinessStatus>()

    /**
     * The second callback always posts BUSINESSS_STATUS_LOADED; the first passes the server's code
     * and message through.
     */
    fun unbindBuild(build_id: String, destination: String) {
        run2BR(Network.service().unBindBuilding(build_id, destination), { meta, data ->
            unBindLD.value = BusinessStatus(meta.code, meta.message, data)
        }, { meta, data ->
            unBindLD.value = BusinessStatus(BusinessStatus.BUSINESSS_STATUS_LOADED, meta.message, data)
        })
    }

    fun unbindLD(): LiveData<BusinessStatus> = unBindLD
}
