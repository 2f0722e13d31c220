/*
 * Builds view models from the application; create ignores the requested class and always returns
 * an AccountDeletionViewModel cast to it.
 */
package state

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.landevia.todo.viewmodel.AccountDeletionViewModel

class AccountViewModelFactory(val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return AccountDeletionViewModel(application) as T
    }
}
