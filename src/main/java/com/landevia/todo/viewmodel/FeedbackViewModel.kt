/*
 * Builds a readable device label from the build manufacturer and model, and runs feedback
 * submission on the IO dispatcher, turning any thrown failure into a failed Result.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(application: Application) : AndroidViewModel(application) {

    fun getDeviceName(): String {
        val brand = Build.MANUFACTURER?.trim().orEmpty()
        val model = Build.MODEL?.trim().orEmpty()
        var result = ""

        // The match is case-sensitive: brand "Google" with model "Pixel 7" gives "Google Pixel 7",
        // while model "Google Pixel 7" already contains the brand and is returned alone.
        if (brand.isNotEmpty() && model.isNotEmpty() && !model.contains(brand)) {
            result = "$brand $model"
        } else if (model.isNotEmpty()) {
            result = model
        } else if (brand.isNotEmpty()) {
            result = brand
        } else {
            result = "Unknown"
        }
        return result
    }

    suspend fun submitFeedback(content: String, selectedImages: List<Uri>): Result<Unit> {
        return withContext(Dispatchers.IO) {
            runCatching {
                // getOrThrow rethrows a failed result so that runCatching turns it back into a
                // failed Result for the caller.
                submitFeedbackTask(this@FeedbackViewModel, content, selectedImages).getOrThrow()
            }
        }
    }
}
