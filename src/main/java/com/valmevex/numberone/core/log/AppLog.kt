package com.valmevex.numberone.core.log

/**
 * Leveled warn/error logging.
 *
 * Production code calls [AppLog.warn] / [AppLog.error]; callers may replace
 * [sink] to route messages elsewhere without touching every call site.
 *
 * Defaults to stderr so nothing is silently swallowed.
 */
object AppLog {
    enum class Level { WARN, ERROR }

    /**
     * Volatile so a sink swapped on one thread is seen by others. The default prints only the
     * throwable's class and message, with no stack trace.
     */
    @Volatile
    var sink: (level: Level, tag: String, message: String, throwable: Throwable?) -> Unit =
        { level, tag, message, throwable ->
            System.err.println(
                "[$level][$tag] $message${throwable?.let { " :: ${it::class.simpleName}: ${it.message}" }.orEmpty()}",
            )
        }

    fun warn(tag: String, message: String, throwable: Throwable? = null) {
        sink(Level.WARN, tag, message, throwable)
    }

    fun error(tag: String, message: String, throwable: Throwable? = null) {
        sink(Level.ERROR, tag, message, throwable)
    }
}
