/*
 * Robolectric tests that drive MainActivity through its screens. Before each case, files() writes
 * the test files under Download and clears the injected update manager. launch builds the
 * activity, and the helpers find views, click, and idle the main looper. scan polls until the
 * result status appears and returns the total, virus and PUA figures. The cases cover the
 * dashboard's content, quick and deep scan counts, cancelling, locking and deletion on the result
 * screen, the details list actions, and the update dialog.
 */
package com.ralvodor.fimantivirus

import android.graphics.*
import android.net.Uri
import android.os.Environment.getExternalStorageDirectory
import android.os.Looper.getMainLooper
import android.text.method.LinkMovementMethod
import android.view.*
import android.widget.TextView
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private lateinit var activity: MainActivity
    private val virus get() = File(getExternalStorageDirectory(), "Download/eicar.com")
    private val pua get() = File(getExternalStorageDirectory(), "Download/pua.bin")

    @Before
    fun files() {
        // Points the public directory at the storage root, so the Downloads folder used by the
        // quick scan is Download under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(getExternalStorageDirectory().toPath())
        virus.parentFile!!.mkdirs()
        // Writes the EICAR test text, which the scanner reports as a virus.
        virus.writeText("X5O!P%@AP[4\\PZX54(P^)7CC)7}\$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!\$H+H*")
        pua.writeText("FIM-PUA-TEST-FILE")
        // A clean file, so a quick scan counts 3 files: 1 virus, 1 PUA and this one.
        File(virus.parentFile, "notes.txt").writeText("clean")
        // The companion outlives each test, so a fake from an earlier case must be cleared.
        MainActivity.appUpdateManager = null
    }

    private fun launch(intent: android.content.Intent? = null) {
        // setup runs the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private val screen get() = activity.window.decorView

    private fun view(id: Int, root: View = screen) = root.findViewById<View>(id)

    private fun text(id: Int, root: View = screen) = (view(id, root) as TextView).text.toString()

    /**
     * The dialog has its own window, so its views are searched in that window's decor view.
     */
    private fun sheet() = ShadowDialog.getLatestDialog().window!!.decorView

    private fun click(id: Int, root: View = screen) {
        view(id, root).performClick()
        // Runs posted main-thread work, such as navigation and LiveData updates.
        shadowOf(getMainLooper()).idle()
    }

    // Waits for the result screen; returns the total, virus and PUA figures.
    private fun scan(button: Int): List<String> {
        click(button)
        // Tries up to 100 rounds. Each round sleeps 20 ms of real time for the background scan,
        // then advances the looper clock 100 ms so the progress ticks fire.
        for (tick in 1..100) if (view(R.id.status_text) == null) {
            Thread.sleep(20)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // status_value is looked up inside each block, because the blocks share the id.
        return listOf(R.id.total_block, R.id.virus_block, R.id.pua_block).map { text(R.id.status_value, view(it)) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun start() {
        ShadowBuild.setManufacturer("acme")
        ShadowBuild.setModel("X1")
        val app = RuntimeEnvironment.getApplication()
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName))
        // Draws the launched screen into a bitmap and saves it as a PNG under target.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // With no stored scans, the dashboard shows "Never" and "0".
        assertEquals(listOf("Never", "0", "Acme X1", "Android 15 (SDK 35)"),
            listOf(R.id.last_scan_text, R.id.scan_count_text, R.id.device_name_text, R.id.android_version_text).map { text(it) })
        val link = view(R.id.link_text) as TextView
        assertTrue(link.movementMethod is LinkMovementMethod && link.urls.size == 1)
    }

    @Test
    fun quickScanStoresStats() {
        launch()
        assertEquals(listOf("3", "1", "1"), scan(R.id.quick_scan_button))
        click(R.id.ignore_btn)
        assertEquals("1", text(R.id.scan_count_text))
        assertNotEquals("Never", text(R.id.last_scan_text))
    }

    @Test
    fun deepScanCountsAllSharedStorage() {
        // This file sits outside Download, so only the deep scan sees it, raising the total from 3
        // to 4.
        File(getExternalStorageDirectory(), "song.mp3").writeText("music")
        launch()
        assertEquals(listOf("4", "1", "1"), scan(R.id.deep_scan_button))
    }

    @Test
    fun cancelLeavesForNextScan() {
        launch()
        view(R.id.quick_scan_button).performClick()
        // Runs up to 9 queued tasks until the progress screen and its Cancel button exist.
        for (task in 1..9) if (view(R.id.cancel_button) == null) shadowOf(getMainLooper()).runOneTask()
        click(R.id.cancel_button)
        // Deleting after cancelling means the next scan must find 2 files, 0 viruses and 1 PUA.
        // Results left over from the cancelled scan would not match.
        virus.delete()
        assertEquals(listOf("2", "0", "1"), scan(R.id.quick_scan_button))
    }

    @Test
    fun resultLocksBackAndActs() {
        launch()
        scan(R.id.quick_scan_button)
        assertEquals(activity.getColor(R.color.red), (view(R.id.status_text) as TextView).currentTextColor)
        assertEquals(View.GONE, view(R.id.done_btn).visibility)
        // Back is ignored while the screen is locked, so the Delete button is still there.
        activity.onBackPressed()
        click(R.id.delete_btn)
        assertFalse(virus.exists())
        // The PUA file survives Delete because its count of 3 is not above 5. Removing it leaves
        // only the clean file, so the next scan shows Done.
        assertTrue(pua.delete())
        scan(R.id.quick_scan_button)
        assertEquals(View.VISIBLE, view(R.id.done_btn).visibility)
        click(R.id.more_btn)
        // More with no matched records shows the empty text.
        assertEquals(View.VISIBLE, view(R.id.empty_text).visibility)
    }

    @Test
    fun detailsDeleteAndOpenFiles() {
        launch()
        scan(R.id.quick_scan_button)
        click(R.id.more_btn)
        val list = view(R.id.scan_details_list) as ViewGroup
        // Maps each row to its text, so rows can be found by file name.
        val rows = (0 until list.childCount).map { list.getChildAt(it) as TextView }.associateBy { it.text.toString() }
        rows["eicar.com"]!!.performClick()
        assertEquals(listOf("eicar", virus.path), listOf(R.id.dialog_file_name, R.id.dialog_input_file_name).map { text(it, sheet()) })
        // Closing the sheet opened for the virus removes the file.
        click(R.id.dialog_close_btn, sheet())
        assertFalse(virus.exists())
        rows["pua.bin"]!!.performLongClick()
        click(R.id.dialog_open_btn, sheet())
        // The Open button starts an activity whose data is the file's URI.
        assertEquals(Uri.fromFile(pua), shadowOf(activity).nextStartedActivity.data)
        click(R.id.back_button)
        // Back from the details screen returns to the dashboard.
        assertNotNull(view(R.id.quick_scan_button))
    }

    @Test
    fun downloadedUpdateOffersRestart() {
        val updates = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        // Offers version code 2, so onCreate starts the flexible flow.
        updates.setUpdateAvailable(2)
        MainActivity.appUpdateManager = updates
        launch()
        updates.userAcceptsUpdate()
        updates.downloadStarts()
        // Completing the download fires the listener, which shows the dialog.
        updates.downloadCompletes()
        click(R.id.btnLater, sheet())
        // Later dismisses the dialog without installing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing || updates.isInstallSplashScreenVisible)
        // Recreating runs onResume, which sees DOWNLOADED and shows the dialog again.
        activity.recreate()
        click(R.id.btnRestart, sheet())
        // Restart calls completeUpdate, which makes the fake show its install splash.
        assertTrue(updates.isInstallSplashScreenVisible)
    }
}
