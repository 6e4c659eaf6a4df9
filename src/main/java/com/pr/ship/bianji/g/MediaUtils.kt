/*
 * Formats milliseconds as mm:ss, for example 61500 gives 01:01; minutes are not capped.
 */
package com.pr.ship.bianji.g

object MediaUtils {

    fun formatTime(ms: Long) = "%02d:%02d".format(ms / 60000, ms / 1000 % 60)
}
