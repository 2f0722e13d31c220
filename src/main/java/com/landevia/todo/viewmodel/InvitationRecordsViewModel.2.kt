package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.api.UserInvitationDto
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.launch

/**
 * 邀请记录页 ViewModel
 */
class InvitationRecordsViewModel(application: Application) : AndroidViewModel(application) {

    private val auth = AuthManager.getInstance(application)

    private val _invitations = MutableLiveData<List<UserInvitationDto>>(emptyList())
    val invitations: LiveData<List<UserInvitationDto>> = _invitations

    fun loadInvitations() {
        viewModelScope.launch {
            // 获取当前用户的邀请ID列表
            val currentInfo = auth.getCurrentUserInfo()
            // The uuid is preferred and the email is used only when it is null. A blank uuid is
            // still sent as the ID.
            val inviterId = currentInfo?.uuid ?: currentInfo?.email
            if (inviterId == null) {
                _invitations.value = emptyList()
                return@launch
            }

            // Exceptions are not caught here, so a network failure leaves the previous list
            // unchanged.
            val response = RetrofitClient.getUserInvitationApi().getMyInvitations(inviterId)
            if (response.isSuccess) {
                // The cast is unchecked, so the element types are not verified. Non-list data
                // becomes an empty list.
                _invitations.value = (response.data as? List<UserInvitationDto>) ?: emptyList()
            } else {
                _invitations.value = emptyList()
            }
        }
    }
}
