/*
 * A single shared UTC TimeZone.
 */
package time

import java.util.TimeZone

val UTC: TimeZone = TimeZone.getTimeZone("UTC")
