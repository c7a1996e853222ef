/*
 * Robolectric tests of MessageListActivity's paging and of MessageDetailActivity, run against the
 * server that AccountTestSupport starts. The demo account starts with two messages, and
 * firstPageOf23 adds 23 more before login, so its list holds 25 records. Every built controller is
 * kept in controllers so tearDown can destroy it before it clears the user and stops the server.
 */
package dark.trade.order

import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.zdfutures.www.adapter.MessageAdapter
import com.zdfutures.www.app.LoginCacheStore
import com.zdfutures.www.app.LoginState
import com.zdfutures.www.bean.MessageBean
import dark.trade.order.AccountTestSupport.login
import dark.trade.order.AccountTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MessageListActivityTest {
    /**
     * Property initializer: JUnit builds a new instance for each test, so each test gets its own
     * server.
     */
    private val server = AccountTestSupport.startServer()
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        LoginCacheStore.clearCurrentUser()
        server.stop()
    }

    /** Logged in with 23 messages on the server: the list opens and shows its first page of 20. */
    private fun firstPageOf23(): MessageAdapter {
        val inbox = server.desk.account("demo").messages
        // Added before login and before the activity is built, so the first request already sees
        // 25 records: the two existing ones plus these 23.
        repeat(23) { inbox += JSONObject().fluentPut("id", "T$it").fluentPut("messageTitle", "Notice $it") }
        login()
        val activity = Robolectric.buildActivity(MessageListActivity::class.java).setup().also { controllers += it }.get()
        val adapter = activity.bindingView.recyclerView.adapter as MessageAdapter
        // The result of waitFor is not checked here; a timeout shows up in the assertions that
        // follow.
        waitFor { adapter.data.size == 20 }
        return adapter
    }

    /** Job 8.1: pages of 20 until the list holds the server's total, then loading ends. */
    @Test
    fun pagesStopAtTheTotal() {
        val adapter = firstPageOf23()
        // After a first page of 20 out of 25 the footer reports Complete, meaning more pages can
        // load.
        assertEquals(LoadMoreStatus.Complete, adapter.loadMoreModule.loadMoreStatus)
        adapter.loadMoreModule.loadMoreToLoading()
        // The second page brings the remaining 5, so 25 equals the total and loading reports End.
        waitFor { adapter.data.size == 25 }
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)
    }

    /** A failed later page shows the footer's failure, and a retry asks for that page again. */
    @Test
    fun aFailedPageCanBeAskedForAgain() {
        val adapter = firstPageOf23()
        LoginState.setAppRestful(server.url + "v0/") // a node without the API: HTTP 404
        adapter.loadMoreModule.loadMoreToLoading()
        waitFor { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
        // Restoring the base URL before the retry, which must request the same second page and
        // reach 25.
        LoginState.setAppRestful(server.url)
        adapter.loadMoreModule.loadMoreToLoading()
        waitFor { adapter.data.size == 25 }
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)
    }

    /** Jobs 8.2 and 8.3: a tapped row opens its detail and is marked read on the server. */
    @Test
    fun openingAMessageShowsItAndMarksItRead() {
        login()
        val activity = Robolectric.buildActivity(MessageListActivity::class.java).setup().also { controllers += it }.get()
        val adapter = activity.bindingView.recyclerView.adapter as MessageAdapter
        waitFor { adapter.data.size == 2 }
        // Two records fit on the first page, so loading ends at once.
        assertEquals("loading ends at a total under one page", LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)
        // Row 1 is tapped, and its record is the server's message at index 1.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, activity.bindingView.recyclerView, 1)
        val record = server.desk.account("demo").messages[1]
        // Marking a message read happens asynchronously, so the test waits for the server record's
        // messageStatus to become 1.
        waitFor { record.getIntValue("messageStatus") == 1 }
        val intent: Intent = shadowOf(activity).nextStartedActivity
        // The row's record is passed in the "type" extra as a Serializable RecordsBean.
        assertEquals(record.getString("id"), (intent.getSerializableExtra("type") as MessageBean.RecordsBean).getId())
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, intent).setup().also { controllers += it }.get()
        assertEquals(record.getString("messageTitle"), detail.bindingView.messageTitle.text.toString())
        assertEquals(record.getString("messageContent"), detail.bindingView.messageContent.text.toString())
        assertEquals(record.getString("createTime"), detail.bindingView.messageTime.text.toString())
    }

    @Test
    fun detailWithoutAMessageOpensEmpty() {
        // Built with no intent at all, so the screen has no record to show and leaves the title
        // empty.
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java).setup().also { controllers += it }.get()
        assertEquals(null, detail.record)
        assertEquals("", detail.bindingView.messageTitle.text.toString())
    }
}
