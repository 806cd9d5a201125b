/*
 * main starts StubBackend on port 54321 and passes its URL in a system property. It then runs
 * LaunchMainActivity through JUnitCore and exits with 0 only if that run succeeded.
 * LaunchMainActivity builds MainActivity and lets the main looper run. It then prints the text of
 * every Compose semantics node in the view tree, indented by depth, and on native graphics draws
 * the decor view into a PNG.
 */
package com.valmevex.numberone.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.valmevex.numberone.MainActivity
import com.valmevex.numberone.stubs.StubBackend
import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * The start command: runs the stand-in backend on this machine, then launches MainActivity under
 * Robolectric (the app's host here) through the manifest's application class, prints what the
 * first screen shows and, where the machine can render (x86), saves target/start-screen.png.
 *   mvn -B -q test-compile exec:exec@start
 */
object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val backend = StubBackend.start(54321)
        System.setProperty("numberone.supabase.url", backend.url)
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        // Native graphics is chosen only for these architecture names. launch() checks the same
        // property, so elsewhere no screenshot is taken.
        if (System.getProperty("os.arch") in setOf("amd64", "x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE")
        val result = JUnitCore.runClasses(LaunchMainActivity::class.java)
        result.failures.forEach { println(it.trace) }
        // Stops the backend here because exitProcess does not return.
        backend.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Not a test (Surefire does not pick it up): the Robolectric-run body of [StartApp]. */
@RunWith(RobolectricTestRunner::class)
class LaunchMainActivity {
    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 20 steps of 100 ms give 2 seconds of main-looper time before the screen is read.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        println("=== " + activity.javaClass.simpleName + " shows:")
        print(activity.window.decorView)
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") runCatching {
            val view = activity.window.decorView
            // Width and height are raised to at least 1 because createBitmap refuses a zero size.
            // Any failure inside runCatching only drops the screenshot.
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target").mkdirs()
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("=== screenshot: target/start-screen.png")
        }
    }

    private fun print(view: View) {
        if (view is RootForTest) print(view.semanticsOwner.unmergedRootSemanticsNode, 1)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }

    private fun print(node: SemanticsNode, depth: Int) {
        // Uses the node's text, joined, or else its editable text in brackets. A node with neither
        // is not printed, but its children are still walked.
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString()
            ?: node.config.getOrNull(SemanticsProperties.EditableText)?.let { "[$it]" }
        if (!text.isNullOrBlank()) println("  ".repeat(depth) + text)
        node.children.forEach { print(it, depth + 1) }
    }
}
