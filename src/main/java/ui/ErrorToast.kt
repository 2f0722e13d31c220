package ui

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.landevia.todo.R
import com.landevia.todo.api.ApiException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

/** The message for a failed request: the server's message, else a network text. */
fun errorMessage(context: Context, throwable: Throwable): String {
    var current: Throwable? = throwable
    while (current != null) {
        when (current) {
            is ApiException -> return current.message.ifBlank { context.getString(R.string.network_error_generic) }
            is SocketTimeoutException -> return context.getString(R.string.network_error_timeout)
            is UnknownHostException, is ConnectException -> return context.getString(R.string.network_error_unreachable)
            else -> current = current.cause
        }
    }
    return throwable.message?.takeIf { it.isNotBlank() } ?: context.getString(R.string.network_error_generic)
}

/** Toasts [errorMessage] while the fragment is added; cancellations stay silent. */
fun Fragment.showError(throwable: Throwable) {
    if (!isAdded) return
    var cause: Throwable? = throwable
    while (cause != null) {
        if (cause is CancellationException || (cause is IOException && cause.message?.contains("Canceled") == true)) return
        cause = cause.cause
    }
    Toast.makeText(requireContext(), errorMessage(requireContext(), throwable), Toast.LENGTH_SHORT).show()
}
