package app.base

import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Base of the app's bottom-sheet dialogs. */
open class BaseBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Set by the no-argument form that the framework calls to bring a sheet back after rotation or
     * process restore. The caller's callback can't come back with it, so such a sheet closes.
     */
    protected var restoredWithoutCallback = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (restoredWithoutCallback) dismiss()
    }
}
