/*
 * Logs MediaPlayer errors and stops the player given at construction. Returning true marks the
 * error handled, so the player's completion listener is not called.
 */
package app.lockdown

import android.media.MediaPlayer
import android.util.Log

class MediaErrorListener(val player: MediaPlayer) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: kotlin.Int, extra: kotlin.Int): kotlin.Boolean {
        Log.e("LockBgMusic", "MediaPlayer error: what=$what extra=$extra")
        player.stop()
        return true
    }
}
