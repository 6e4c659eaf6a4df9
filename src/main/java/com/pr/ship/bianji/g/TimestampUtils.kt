/*
 * Gives the current wall-clock time in milliseconds since the Unix epoch.
 */
package com.pr.ship.bianji.g

object TimestampUtils {

    fun getTimestamp() = System.currentTimeMillis()
}
