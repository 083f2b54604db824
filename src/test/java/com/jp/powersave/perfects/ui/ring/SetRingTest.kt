/*
 * Robolectric tests of setting a ringtone from the ring screens. A click on a row's set button
 * goes through the storage permission and WRITE_SETTINGS gates, downloads the audio, inserts it
 * into MediaStore and sets it as the system ringtone. A status dialog then appears, and its
 * confirm button saves the path under "CallShowRing". LegacyMediaProvider takes the MediaStore
 * inserts so the tests can read the rows back.
 */
package com.jp.powersave.perfects.ui.ring

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.download.DownloadHelper
import com.jp.powersave.perfects.util.SJMmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The media provider of a phone with legacy storage (API 29 and below), which XTRingSetUtil's MediaStore
 * rows with a DATA path are written for; API 30+ (and Robolectric's own fake) refuse the DATA column.
 */
class LegacyMediaProvider : ContentProvider() {
    /**
     * Inserted values in order; a row's id is its index plus one, so the first insert gets id 1.
     */
    val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns._ID)).apply {
            // Ignores the uri, projection, selection text and order, and matches only the first
            // selection argument against each row's DATA; the ids it returns agree with those
            // insert hands out.
            rows.forEachIndexed { i, r -> if (r.getAsString(MediaStore.MediaColumns.DATA) == a?.get(0)) addRow(arrayOf(i + 1)) }
        }
    /**
     * Appends before reading the size, so the returned uri ends in the new row's id, e.g. /1 for
     * the first insert; null values throw.
     */
    override fun insert(uri: Uri, v: ContentValues?): Uri = ContentUris.withAppendedId(uri, rows.apply { add(v!!) }.size.toLong())
    override fun getType(uri: Uri) = "audio/aac"
    /**
     * Updates and deletes change nothing and report zero rows.
     */
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class SetRingTest : RingTestBase() {
    /**
     * Lazy: the provider is registered under MediaStore.AUTHORITY only when first read, so a test
     * must read it before the click that inserts.
     */
    private val media by lazy { Robolectric.setupContentProvider(LegacyMediaProvider::class.java, MediaStore.AUTHORITY) }

    /** Waits for the WRITE_SETTINGS page that [a] asks for, then returns from it with the grant [allowed]. */
    private fun passWriteSettingsGate(a: Activity, allowed: Boolean): Intent {
        // Polls because the settings page starts only after earlier asynchronous steps; peek
        // leaves the intent queued for the next line to take.
        waitFor("write settings page") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(a).nextStartedActivityForResult.intent
        // The grant is set before the result is delivered, so the activity's result handling sees
        // the new WRITE_SETTINGS state.
        canWrite(allowed)
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null)
        idle()
        return intent
    }

    /**
     * Status text of the newest dialog; fails if there is no dialog or it lacks tv_status.
     */
    private fun dialogStatus() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_status)!!.text.toString()

    /**
     * Storage is granted but WRITE_SETTINGS is off, so the click must open the settings gate;
     * granting there lets download and ringtone steps finish.
     */
    @Test
    fun setRingDownloadsPassesTheWriteSettingsGateAndSetsTheRingtone() {
        grantStorage()
        canWrite(false)
        media
        openRingTab()
        // Read before the click so the checks compare against the clicked row's bean.
        val bean = frag.columnList[0]
        row(v(R.id.rcv_video_ring), 0).findViewById<View>(R.id.tv_set_ls)!!.performClick()
        val gate = passWriteSettingsGate(main, true)
        // The gate asks for this app's own page: its data is "package:" plus the package name.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, gate.action)
        assertEquals("package:" + app.packageName, gate.dataString)
        val path = DownloadHelper.getRingSavePath(bean.audiourl)
        // The saved file has exactly the byte count the bean gives in mp3sz.
        assertEquals(bean.mp3sz.toLong(), File(path).length())
        assertEquals("100%", v<TextView>(R.id.tv_load_percent).text.toString())
        assertEquals(View.GONE, v<View>(R.id.ll_download).visibility)

        // single() also checks that exactly one row was inserted.
        assertEquals(path, media.rows.single().getAsString(MediaStore.MediaColumns.DATA))
        assertTrue(media.rows.single().getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE))
        // Expected value: the content uri for the path plus the id the provider gave the first
        // insert, 1.
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(path).toString() + "/1",
            Settings.System.getString(app.contentResolver, Settings.System.RINGTONE))
        assertEquals("尊享奇妙来电", dialogStatus())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!.performClick()
        assertEquals(path, SJMmkvUtil.getString("CallShowRing"))
    }

    /**
     * Without grantStorage the click asks for storage permission, which the test answers with
     * every permission denied.
     */
    @Test
    fun refusedStoragePermissionShowsTheWarningDialog() {
        openRingTab()
        v<View>(R.id.rr_ring).performClick()
        v<EditText>(R.id.ring_r).setText("雨")
        v<EditText>(R.id.ring_r).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Search results come from the network, so it waits until both are listed.
        waitFor("results") { frag.searchList.size == 2 }
        row(v<RecyclerView>(R.id.re_ring_sslb), 1).findViewById<View>(R.id.tv_set_ls)!!.performClick()
        // The clicked result is kept as mAudioBean before the permission answer arrives.
        assertEquals(frag.searchList[1], frag.mAudioBean)
        val ask = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
            IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is XTPermissionWarningDialog)
        // The settings button opens this app's details page and closes the warning dialog.
        dialog.findViewById<View>(R.id.tv_warning_setting)!!.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        assertFalse(dialog.isShowing)
    }

    /**
     * The same flow from XTClassifyRingActivity, with the settings page returned without the
     * grant.
     */
    @Test
    fun refusedWriteSettingsShowsTheFailureDialog() {
        grantStorage()
        canWrite(false)
        val act = Robolectric.buildActivity(XTClassifyRingActivity::class.java,
            Intent(app, XTClassifyRingActivity::class.java).putExtra("subid", "315497").putExtra("name", "铃声榜")).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.rcv_video)!!
        waitFor("list") { list.adapter!!.itemCount == 6 }
        row(list, 0).findViewById<View>(R.id.tv_set_ls)!!.performClick()
        passWriteSettingsGate(act, false)
        assertEquals("未开通相应权限，设置失败", dialogStatus())
        // Nothing was saved: the preference still reads as an empty string.
        assertEquals("", SJMmkvUtil.getString("CallShowRing"))
    }
}
