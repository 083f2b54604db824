/*
 * Registers a downloaded ring file in the MediaStore audio table and makes it the default phone
 * ringtone, reporting the outcome by toast or callback. The file path is derived from the audio
 * URL, then an existing row is looked up by that path, and a new row is inserted only when none
 * exists, so repeated calls for one URL reuse one row.
 */
package com.jp.powersave.perfects.ui.ring

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import com.jp.powersave.perfects.download.DownloadHelper
import com.blankj.utilcode.util.LogUtils

object XTRingSetUtil {
    /**
     * Callback for the caller, run once the default ringtone has been set.
     */
    interface Listener {
        fun onSuccess()
    }

    /**
     * Sets the downloaded file for audioUrl as the default ringtone. It reuses the MediaStore row
     * whose DATA matches the file path, or inserts a new one. listener is called only after a URI
     * was set, and any exception shows the failure toast.
     */
    fun setDefaultRing(activity: Activity?, audioUrl: String?, title: String?, singer: String?, listener: Listener?) {
        // Declared outside the try so the finally block can close it on every path, including the
        // early return and exceptions.
        var c: Cursor? = null
        try {
            var resultUri: Uri? = null

            val filePath = DownloadHelper.getRingSavePath(audioUrl)

            // The content URI depends on where the file path lies, so the lookup and the insert
            // use the same audio table.
            val contentUri = MediaStore.Audio.Media.getContentUriForPath(filePath)

            // A null activity throws here, and the catch then shows no toast because it needs the
            // activity.
            c = activity!!.contentResolver.query(contentUri, arrayOf(MediaStore.MediaColumns._ID), MediaStore.MediaColumns.DATA + "=? ", arrayOf(filePath), null)
            if (c != null && c.moveToFirst()) {

                val id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID))

                // For example, a row id of 42 gives the content URI with /42 appended.
                resultUri = Uri.withAppendedPath(contentUri, "$id")

                LogUtils.e("ring uri 111" + resultUri)
                if (resultUri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    // This needs permission to write system settings. Without it the call throws,
                    // and the catch shows the failure toast.
                    RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, resultUri)
                    listener?.onSuccess()
                }
            } else {
                // The new row is flagged as a ringtone and as music, but not as a notification or
                // alarm sound.
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, filePath)
                values.put(MediaStore.MediaColumns.TITLE, title)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
                values.put(MediaStore.Audio.Media.ARTIST, singer)
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
                values.put(MediaStore.Audio.Media.IS_ALARM, false)
                values.put(MediaStore.Audio.Media.IS_MUSIC, true)
                if (activity.contentResolver != null) {
                    resultUri = activity.contentResolver.insert(contentUri, values)

                    LogUtils.e("ring uri 222" + resultUri)
                    if (resultUri == null) {
                        Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    } else {
                        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, resultUri)
                        listener?.onSuccess()
                    }
                } else {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    return
                }
            }

        } catch (e: Exception) {
            // Every exception from the lookup, the insert or setting the ringtone ends here with
            // the same failure toast the other branches use.
            activity?.let { Toast.makeText(it, "设置铃声失败！", Toast.LENGTH_SHORT).show() }
        } finally {
            c?.close()
        }

    }



}
