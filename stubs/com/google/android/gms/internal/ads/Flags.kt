// Stand-in for the ads SDK's flags and start-up tasks: every flag is off, so start-up runs on the
// calling thread.
package com.google.android.gms.internal.ads

import adsinit.InitManager
import android.content.Context

class o8(private val value: Boolean) {
    fun q(): Any = value

    companion object {
        @JvmField val a = o8(false)
        @JvmField val b = o8(false)
    }
}

object Q7 {
    @JvmField val ja = o8(false)

    @JvmStatic
    fun a(context: Context) {}
}

class Ra

class pw(private val manager: InitManager, private val type: Int, private val context: Context) : Runnable {
    override fun run() = manager.initializeOnCallingThread(context)
}
