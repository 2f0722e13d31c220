package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.landevia.todo.auth.AuthManager
import kotlinx.coroutines.launch

class AccountDeletionViewModel(application: Application) : AndroidViewModel(application) {

    private val _requestStatusLive = MutableLiveData<DeletionStatus>()
    val requestStatusLive: LiveData<DeletionStatus> = _requestStatusLive

    private val _passwordResultLive = MutableLiveData<PasswordResult>()
    val passwordResultLive: LiveData<PasswordResult> = _passwordResultLive

    /**
     * AuthManager is initialized here so getInstance() below has an instance to return.
     */
    init {
        AuthManager.initialize(application)
    }

    /**
     * The status from the deletion request is posted on the main thread when the coroutine
     * finishes; a null reason is passed on unchanged.
     */
    fun requestDeletion(reason: String?) {
        viewModelScope.launch {
            _requestStatusLive.value = AuthManager.getInstance().requestAccountDeletion(reason)
        }
    }

    fun verifyPassword(password: String) {
        viewModelScope.launch {
            _passwordResultLive.value = AuthManager.getInstance().verifyPassword(password)
        }
    }
}
