/*
 * A released player cannot be used again, so each playback needs a new MediaPlayer.
 */
package app.lockdown

import android.media.MediaPlayer

/** Frees the player once its sound has played. */
class MusicCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        mp.release()
    }
}
