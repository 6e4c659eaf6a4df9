/*
 * Keeps the running Application in a static field, set on construction, for getContext and
 * getSavePath.
 */
package com.pr.ship.bianji

import android.app.Application

class App : Application() {

    init {
        app = this
    }

    fun getSavePath() = getExternalFilesDir("video")!!.path

    companion object {
        private lateinit var app: App

        fun getContext() = app
    }
}
