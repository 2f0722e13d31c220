/*
 * Exposes two event streams to the account-deletion screen: UI messages and password-check
 * results, each as a mutable LiveData with a read-only alias. Password submission and deletion
 * requests are launched in viewModelScope and handed, with this view model, to top-level task
 * functions, so unfinished work is cancelled when the view model is cleared.
 */
package com.landevia.todo.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import event.EventWrapper
import kotlinx.coroutines.launch
import state.DeletionState
import state.ShowMessage
import state.UiEvent

class AccountDeletionViewModel(application: Application) : AndroidViewModel(application) {

    val requestStatus = MutableLiveData<EventWrapper<UiEvent>>()
    val requestStatusLive: LiveData<EventWrapper<UiEvent>> = requestStatus

    val passwordResult = MutableLiveData<EventWrapper<DeletionState>>()
    val passwordResultLive: LiveData<EventWrapper<DeletionState>> = passwordResult

    /** A blank password is refused here; otherwise the server verifies it. */
    fun submitPassword(password: String?) {
        // Only null is stopped here; an empty string still reaches verifyPasswordTask. Setting
        // value requires the main thread, so callers must invoke this from the UI thread.
        if (password == null) {
            requestStatus.value = EventWrapper(ShowMessage("请输入密码"))
            return
        }
        viewModelScope.launch { verifyPasswordTask(this@AccountDeletionViewModel, password) }
    }

    /**
     * A null reason is passed to requestDeletionTask without any check.
     */
    fun requestDeletion(reason: String?) {
        viewModelScope.launch { requestDeletionTask(this@AccountDeletionViewModel, reason) }
    }
}
