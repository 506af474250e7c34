// Stand-in for the crash reporting SDK's entry point.
package crash

import crashcore.ReporterCore

class CrashReporter {
    @JvmField val core = ReporterCore()
}
