package com.almetia.ecalllite.module.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.EncryptUtils
import com.almetia.ecalllite.base.BaseVM
import com.almetia.ecalllite.bean.BusinessStatus
import com.almetia.ecalllite.bean.LoginTokenBean
import com.almetia.ecalllite.http.Network
import com.almetia.ecalllite.util.LocalSetting

class LoginVM : BaseVM() {

	/**
	 * Both streams use BUSINESSS_STATUS_LOADED as the success code; failures carry the server's
	 * meta code.
	 */
	private val loadPinCodeLD = MutableLiveData<BusinessStatus>()
	private val loginLD = MutableLiveData<BusinessStatus>()

	fun loadPinCode(phone: String) {
		// the request is signed with the upper-case MD5 of the salted phone number
		run2BR(
			Network.service().getVerifyNum(
			EncryptUtils.encryptMD5ToString("$phone#YOUR_SIGN_SALT").toUpperCase(), phone
		), { meta, _ ->
			loadPinCodeLD.value = BusinessStatus(meta.code, meta.message)
		}, { meta, data: Void? ->
			loadPinCodeLD.value = BusinessStatus(BusinessStatus.BUSINESSS_STATUS_LOADED, meta.message, data)
		})
	}

	fun login(phone: String, pin: String) {
		// On success the current building is invalidated before loginLD is set, so that call has
		// already run when observers see BUSINESSS_STATUS_LOADED.
		run2BR(Network.service().checkVerifyNum(phone, pin), { meta, _ ->
			loginLD.value = BusinessStatus(meta.code, meta.message)
		}, { meta, bean: LoginTokenBean? ->
			LocalSetting.get().invalidateCurrentBuilding()
			loginLD.value = BusinessStatus(BusinessStatus.BUSINESSS_STATUS_LOADED, meta.message, bean)
		})
	}

	fun loadPinCodeLD(): LiveData<BusinessStatus> = loadPinCodeLD
	fun loginLD(): LiveData<BusinessStatus> = loginLD

}
