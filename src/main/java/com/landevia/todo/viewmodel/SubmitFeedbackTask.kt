/*
 * Builds a multipart form from the feedback text, device details and images read through the app's
 * content resolver, then submits it through the user API and reports the outcome as a Result. Any
 * thrown exception, including one from reading an image, becomes Result.failure instead of
 * propagating.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import android.net.Uri
import com.landevia.todo.api.RetrofitClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 提交反馈任务
 */
suspend fun submitFeedbackTask(
    viewModel: FeedbackViewModel,
    content: String,
    images: List<Uri>
): Result<Unit> {
    return try {
        val context = viewModel.getApplication<Application>()
        val resolver = context.contentResolver
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)

        // 1. 加入文本字段
        builder.addFormDataPart("content", content)
        builder.addFormDataPart("deviceModel", viewModel.getDeviceName())
        builder.addFormDataPart("appVersion", "1.05 (5)")

        // 2. 加入图片（单张最大 2MB）
        images.forEachIndexed { index, uri ->
            val mime = resolver.getType(uri) ?: "image/jpeg"
            // Returning here exits submitFeedbackTask itself, because forEachIndexed is inline, so
            // one unreadable image aborts the whole submission.
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
                ?: return Result.failure(IllegalStateException("无法读取图片"))
            // The whole file is read into memory before this check; the limit is 2 * 1024 * 1024 =
            // 2,097,152 bytes.
            if (bytes.size > 2 * 1024 * 1024) {
                return Result.failure(IllegalStateException("单张图片不能超过 2MB"))
            }
            val filePart = bytes.toRequestBody(mime.toMediaType())
            builder.addPart(
                MultipartBody.Part.createFormData(
                    "images",
                    "img_$index.jpg",
                    filePart
                )
            )
        }

        // 3. 调用 API
        val response = RetrofitClient.userApi.submitFeedback(builder.build())
        if (response.isSuccess) {
            Result.success(Unit)
        } else {
            Result.failure(Exception(response.message ?: "提交失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
