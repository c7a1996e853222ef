import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stub.StubServer
import java.io.File

/**
 * The start command for a person (`mvn -q test -Dtest=Launch`; surefire's *Test pattern skips it):
 * starts the stand-in server of stubs/ on 127.0.0.1, points the app's node settings at it, starts the
 * manifest's launcher Activity (or `-Dactivity=<class>`, "MainActivity" meaning dark.trade.order.MainActivity)
 * and follows the Activities the app starts (at most `-Dscreens`, 4 by default). Each screen's view tree is
 * printed and drawn to target/screenshots/launch-<Activity>.png. `-Dwait` is how many seconds a screen may
 * take to open the next one (10 by default).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = StubServer.start()
        server.pointApp()
        println("Stand-in server: ${server.url} (accounts in stubs/stub-data.json, e.g. demo / Demo1234)")
        try {
            var intent: Intent? = System.getProperty("activity")?.takeIf { it.isNotBlank() }
                ?.let { Intent().setClassName(app, if ('.' in it) it else "dark.trade.order.$it") }
                ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: Intent().setClassName(app, "dark.trade.order.SplashActivity")
            var screens = Integer.getInteger("screens", 4)
            while (intent != null && screens-- > 0) {
                intent = show(intent)
            }
        } finally {
            server.stop()
        }
    }

    /** Starts the screen of [intent], waits for it to open another, prints and draws it; returns the next screen's intent. */
    private fun show(intent: Intent): Intent? {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        val deadline = System.currentTimeMillis() + 1000L * Integer.getInteger("wait", 10)
        var next: Intent? = null
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).nextStartedActivity
            if (next == null) Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("\n=== ${cls.simpleName}${if (activity.isFinishing) " (finished)" else ""}")
        val root = activity.window.decorView
        printTree(root, "")
        draw(root, cls.simpleName)
        if (next != null) println("--> starts ${next.component?.className ?: next}")
        return next?.takeIf { it.component != null }
    }

    private fun printTree(view: View, indent: String) {
        if (view.visibility == View.GONE) return
        val id = if (view.id == View.NO_ID) "" else runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("")
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val xy = IntArray(2).also { view.getLocationInWindow(it) }
        println("$indent${view.javaClass.simpleName}$id$text [${xy[0]},${xy[1]} ${view.width}x${view.height}]")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }

    private fun draw(root: View, name: String) {
        if (root.width == 0 || root.height == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 720, 1280)
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/launch-$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }
}
