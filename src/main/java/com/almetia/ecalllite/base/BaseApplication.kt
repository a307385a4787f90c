/*
 * Initialises the utilcode Utils library with this application at process start.
 */
package com.almetia.ecalllite.base

import android.app.Application
import com.blankj.utilcode.util.Utils

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
    }
}
