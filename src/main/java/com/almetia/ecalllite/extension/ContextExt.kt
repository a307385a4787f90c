/*
 * Context and Activity helpers built on ActivityUtils: finding the Activity behind a Context,
 * checking whether it is alive, and swapping in a fresh configuration context on API 21–22 only.
 */
package com.almetia.ecalllite.extension

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build

import com.blankj.utilcode.util.ActivityUtils

/**
 * des:convert Activity from Context
 */
fun Context.convertActivity(): Activity? {
    return ActivityUtils.getActivityByContext(this)
}

fun Context.isActivityAlive(): Boolean {
    var alive = false
    convertActivity()?.let {
        alive = it.isActivityAlive()
    }
    // A Context with no Activity behind it counts as not alive.
    return alive
}

fun Activity.isActivityAlive(): Boolean {
    return ActivityUtils.isActivityAlive(this)
}

fun Context.getFixedContext(): Context {
    // The range is inclusive, so it covers API 21 and API 22; other levels get the receiver back.
    return if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
        createConfigurationContext(Configuration())
    } else {
        this
    }
}
