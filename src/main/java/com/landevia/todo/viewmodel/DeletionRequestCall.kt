/*
 * Wraps the optional reason in a DeletionRequestDto and sends it through the shared user API
 * client's account-deletion request.
 */
package com.landevia.todo.viewmodel

import com.landevia.todo.api.ApiResponse
import com.landevia.todo.api.DeletionRequestDto
import com.landevia.todo.api.DeletionRequestResponse
import com.landevia.todo.api.RetrofitClient

suspend fun deletionRequestCall(reason: String?): ApiResponse<DeletionRequestResponse> =
    RetrofitClient.userApi.requestAccountDeletion(DeletionRequestDto(reason))
