/*
 * Drives LogUploadActivity under Robolectric to check which files in LogUtils' log directory are
 * listed or deleted when the screen opens, and how the upload button behaves when logged out and
 * when logged in. Each test first writes through LogUtils so the directory exists. It then opens
 * the screen through open(), which stores the controller that tearDown later destroys, and reads
 * the list through the LogInfoAdapter on rvLog. tearDown also clears the current user, stops any
 * server and deletes the log directory, so files do not carry over between tests.
 */
package dark.trade.order

import android.widget.TextView
import com.zdfutures.www.R
import com.zdfutures.www.adapter.LogInfoAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.utils.LogUtils
import dark.trade.order.AccountTestSupport.login
import dark.trade.order.AccountTestSupport.waitFor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class LogUploadActivityTest {
    /**
     * Stays null until the second half of uploadsTheSelectedLog starts a server, hence the safe
     * call in tearDown.
     */
    private var server: StubServer? = null
    private lateinit var controller: ActivityController<LogUploadActivity>

    @After
    fun tearDown() {
        // controller is lateinit and only open() sets it, so every test must open the screen at
        // least once or this line throws.
        controller.pause().stop().destroy()
        LoginCacheStore.clearCurrentUser()
        server?.stop()
        LogUtils.logDir()?.deleteRecursively()
    }

    private fun open(): LogUploadActivity {
        controller = Robolectric.buildActivity(LogUploadActivity::class.java).setup()
        return controller.get()
    }

    private fun adapter(a: LogUploadActivity) = a.bindingView.rvLog.adapter as LogInfoAdapter

    /** Job 7.1: the app's own log is listed; logs older than 7 days and names with "__" are deleted. */
    @Test
    fun listsRecentLogsAndPrunesTheRest() {
        LogUtils.info("written by the app")
        val dir = LogUtils.logDir()!!
        // 8 × 86,400,000 ms sets the modification time 8 days back, one day past the 7-day limit
        // the test expects.
        val old = File(dir, "zdfutures_20200101.xlog").apply { writeText("old"); setLastModified(System.currentTimeMillis() - 8 * 86_400_000L) }
        val marked = File(dir, "crash__1.xlog").apply { writeText("x") }
        val other = File(dir, "notes.txt").apply { writeText("x") }
        val names = adapter(open()).data.map { it.file.name }
        // Only today's file, with today's date in yyyyMMdd form, is expected in the list;
        // notes.txt stays on disk but is not listed.
        assertEquals(listOf("zdfutures_" + SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()) + ".xlog"), names)
        assertFalse(old.exists())
        assertFalse(marked.exists())
        assertTrue(other.exists())
    }

    /** Job 7.2: the selected log is zipped and uploaded for the user; the progress runs to 100 %. Logged out → login. */
    @Test
    fun uploadsTheSelectedLog() {
        LogUtils.info("to upload")
        var activity = open()
        // Selects the first row by firing the adapter's click listener directly rather than
        // touching the view.
        adapter(activity).getOnItemClickListener()!!.onItemClick(adapter(activity), activity.bindingView.rvLog, 0)
        activity.bindingView.btnUpload.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        controller.pause().stop().destroy()

        server = AccountTestSupport.startServer()
        login()
        activity = open()
        val log = adapter(activity).data[0].file
        adapter(activity).getOnItemClickListener()!!.onItemClick(adapter(activity), activity.bindingView.rvLog, 0)
        activity.bindingView.btnUpload.performClick()
        val uploads = server!!.desk.account("demo").uploads
        waitFor { uploads.isNotEmpty() }
        assertEquals(log.nameWithoutExtension + ".zip", uploads[0].getString("fileName"))
        // popWindow is a Kotlin lazy delegate, so reflection reads the backing field
        // popWindow$delegate and takes its value to reach the progress text view.
        val pop = activity.javaClass.getDeclaredField("popWindow\$delegate").apply { isAccessible = true }.get(activity) as Lazy<*>
        val percent = (pop.value as com.zdfutures.www.popwindow.UploadPopWindow).findViewById<TextView>(R.id.tv_progress)
        waitFor { percent.text.toString() == "100%" }
    }
}
