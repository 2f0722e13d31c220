package com.landevia.todo.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.landevia.todo.api.RetrofitClient
import com.landevia.todo.auth.AuthManager
import comparators.FocusSourceComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InvitationRecordsViewModel(
    private val auth: AuthManager
) : ViewModel() {

    private val _invitations = MutableLiveData<List<FocusInvitationData>>()
    val invitationsLive: MutableLiveData<List<FocusInvitationData>> = _invitations

    fun loadInvitations() {
    viewModelScope.launch {
        // Logged-out users get an empty list without any network call.
        if (!auth.isLoggedIn()) {
            _invitations.value = emptyList()
            return@launch
        }
        withContext(Dispatchers.IO) {
            try {
                val res = RetrofitClient.userApi.getInvitations()
                val data = res.data
                if (res.isSuccess && data != null) {
                    // Sorted off the main thread; the comparator is built with 10 on every load.
                    val sorted = data.sortedWith(FocusSourceComparator(10))
                    // running on a background thread, so post instead of setting directly
                    _invitations.postValue(sorted)
                } else {
                    _invitations.postValue(emptyList())
                }
            } catch (e: Exception) {
                // Any failure, like an unsuccessful or empty response, leaves observers with an
                // empty list rather than stale data.
                _invitations.postValue(emptyList())
            }
        }
    }
}}
