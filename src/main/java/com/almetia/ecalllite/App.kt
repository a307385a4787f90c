package com.almetia.ecalllite

import com.almetia.ecalllite.base.BaseApplication

class App : BaseApplication() {

    companion object {
        /**
         * Process-wide store keyed by string; entries last until clear() or the process dies.
         */
        private val datas = HashMap<String, Any?>()
        fun saveData(key: String, value: Any?) {
            datas[key] = value
        }

        fun getData(key: String): Any? = datas[key]
        fun clear() {
            datas.clear()
        }
    }

    override fun onCreate() {
        super.onCreate()
    }
}
