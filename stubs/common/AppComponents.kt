// Stand-in for the crash reporting SDK's component registry: it holds the one crash reporter.
package common

import crash.CrashReporter

class AppComponents {
    private val components = mapOf<Class<*>, Any>(CrashReporter::class.java to CrashReporter())

    fun get(type: Class<*>): Any? = components[type]

    companion object {
        private val instance = AppComponents()

        @JvmStatic
        fun getInstance() = instance
    }
}
