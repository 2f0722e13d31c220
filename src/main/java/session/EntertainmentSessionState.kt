/*
 * Plain mutable fields, read by EntertainmentLimitManager.
 */
package session

/** Entertainment use counted during the running self-control focus. */
object EntertainmentSessionState {
    var usedSeconds: Int = 0
    var currentPackage: String? = null
}
