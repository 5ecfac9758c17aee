// Stand-in for the device that hosts the app under Robolectric: it creates the manifest's content
// providers before the activity starts, as the device does, and runs the analyzer stand-in
// (stubs/analyzer/analyzer.py) with the app's analyzer.url setting pointed at it.
package stubs

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import java.net.ServerSocket
import java.net.Socket

class AppHost : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
        for (provider in info.providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
        }
        startAnalyzer()
    }

    companion object {
        private var analyzer: Process? = null

        /** Starts the analyzer stand-in once for the whole run, on a free port of this machine. */
        @Synchronized
        fun startAnalyzer() {
            if (analyzer?.isAlive == true) return
            val port = ServerSocket(0).use { it.localPort }
            val process = ProcessBuilder("python3", "stubs/analyzer/analyzer.py", port.toString())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            repeat(100) {
                if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) {
                    analyzer = process
                    System.setProperty("analyzer.url", "http://127.0.0.1:$port/api/gemini/generate")
                    return
                }
                Thread.sleep(100)
            }
            error("The analyzer stand-in did not start")
        }

        /** Stops the analyzer stand-in; the next start runs a new one. */
        @Synchronized
        fun stopAnalyzer() {
            analyzer?.destroy()
            analyzer?.waitFor()
            analyzer = null
        }
    }
}
