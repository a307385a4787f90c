/*
 * Carries a numeric status code with optional message and payload; the constants name loading,
 * loaded, error and empty.
 */
package com.almetia.ecalllite.bean

data class BusinessStatus(var code: Int, var msg: String? = null, var data: Any? = null) {
    companion object {
        const val BUSINESSS_STATUS_LOADING = 65
        const val BUSINESSS_STATUS_LOADED = 66
        const val BUSINESSS_STATUS_ERROR = 67
        const val BUSINESSS_STATUS_EMPTY = 68
    }
}
