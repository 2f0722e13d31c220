/*
 * The press becomes an ACTION_VIEW intent on the parsed download URL, so whichever installed app
 * handles that URL opens it.
 */
package app.lockdown

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/** The update dialog's update button (mode 0 when the update is forced): opens the download URL. */
class UpdateDialogClickListener(val mode: Int, val context: Context, val downloadUrl: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
    }
}
