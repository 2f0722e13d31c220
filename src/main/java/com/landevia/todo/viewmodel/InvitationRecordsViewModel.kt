/*
 * Loads the signed-in user's invitation records and exposes them newest first. The list starts
 * empty. Being logged out, an unsuccessful or empty response, or any exception all reset it to an
 * empty list, so observers never see stale records after a failed load. invitationsLive and
 * invitations are two views of the same LiveData.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.InvitationRecordDto
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 邀请记录页 ViewModel
 */
class InvitationRecordsViewModel(application: Application) : AndroidViewModel(application) {

    private val auth = AuthManager.getInstance(application)

    /**
     * Seeded with an empty list so observers receive a value before the first load.
     */
    private val _invitations = MutableLiveData<List<InvitationRecordDto>>(emptyList())
    val invitationsLive: MutableLiveData<List<InvitationRecordDto>> = _invitations
    val invitations: LiveData<List<InvitationRecordDto>> = _invitations

    fun loadInvitations() {
    viewModelScope.launch {
        // The login check runs on the main thread, so the logged-out reset can set value directly.
        if (!auth.isLoggedIn()) {
            _invitations.value = emptyList()
            return@launch
        }
        withContext(Dispatchers.IO) {
            try {
                val res = RetrofitClient.userApi.getInvitations()
                val data = res.data
                // Both the success flag and non-null data are required. Records with a null
                // createdAt count as 0 and end up last.
                if (res.isSuccess && data != null) {
                    // Sorted off the main thread, newest invitation first.
                    val sorted = data.sortedByDescending { it.createdAt ?: 0L }
                    // running on a background thread, so post instead of setting directly
                    _invitations.postValue(sorted)
                } else {
                    _invitations.postValue(emptyList())
                }
            } catch (e: Exception) {
                // Network and parsing errors alike only clear the list; no error state is exposed.
                _invitations.postValue(emptyList())
            }
        }
    }
}}
