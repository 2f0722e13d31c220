/*
 * Holds one shared log tag, built once through Logger.tagWithPrefix.
 */
package app.constraints

import work.Logger

abstract class ConstraintTrackingTags {
    companion object {
        val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
    }
}
