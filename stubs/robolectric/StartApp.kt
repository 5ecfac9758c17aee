// Stand-in for starting the app on a device: runs MainActivity under Robolectric with the host's
// providers and the analyzer stand-in, prints the texts on the screen it reaches and writes a
// screenshot PNG (-Dscreenshot, default target/screenshot.png).
// Run: mvn test -Dtest=StartApp
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.obritra.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val host: RuleChain = RuleChain.outerRule(AppHost()).around(compose)

    @Test
    fun start() {
        val hasText = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        compose.waitUntil(20_000) { compose.onAllNodes(hasText).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        for (node in compose.onAllNodes(hasText, useUnmergedTree = true).fetchSemanticsNodes()) {
            println(node.config[SemanticsProperties.Text].joinToString(" "))
        }
        val file = File(System.getProperty("screenshot", "target/screenshot.png"))
        screenshot().compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        println("Screenshot: ${file.absolutePath}")
    }

    /** Draws every window of the app, dialogs included, into one bitmap. */
    private fun screenshot(): Bitmap {
        val roots: List<View> = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews")
        val bitmap = Bitmap.createBitmap(roots[0].width, roots[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (root in roots) {
            val location = IntArray(2)
            root.getLocationOnScreen(location)
            canvas.save()
            canvas.translate(location[0].toFloat(), location[1].toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }
}
