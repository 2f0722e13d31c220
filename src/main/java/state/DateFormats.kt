/*
 * Returns a yyyy-MM-dd DateTimeFormatter, new on each call.
 */
package state

import java.time.format.DateTimeFormatter

object DateFormats {
    fun deadlineFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
}
