/*
 * The live logcat screen shows the log lines the engine emits while it is open, with their level.
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.RemoteService
import com.nemu.clashfest.clash.alpha.R
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Binds LogcatActivity to a RemoteService running in the JVM and makes the engine load a profile
 * so that a log line is emitted.
 */
@RunWith(RobolectricTestRunner::class)
class LogcatActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, RemoteService::class.java)
    private val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!

    @After
    fun tearDown() {
        // `Clash.load` below changes engine state, which is reset for other tests.
        Clash.reset()
    }

    /**
     * Polls up to 1500 rounds, handing the binder to every bound connection and idling 10 ms of
     * main-looper time each round.
     */
    private fun await(condition: () -> Boolean) {
        repeat(1500) {
            shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, binder) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun showsEngineLogLinesWithLevel() {
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        val activity = Robolectric.buildActivity(LogcatActivity::class.java).setup().get()
        // A lambda so each call reads the design's current adapter.
        val adapter = { activity.design!!.adapter }

        val dir = Files.createTempDirectory("logcat").toFile()
        // A one-proxy config in a temporary folder is enough for the engine to load and log.
        File(dir, "config.yaml").writeText("proxies:\n  - { name: a, type: ss, server: 127.0.0.1, port: 1 }\n")
        // The observer is set once the service is bound; load again until a line arrives.
        repeat(20) {
            // Loads only while the list is still empty, so at most 20 loads, each followed by a
            // full wait.
            if (adapter().itemCount == 0) {
                runBlocking { Clash.load(dir).await() }
                await { adapter().itemCount > 0 }
            }
        }
        // Lines are kept as messages, and one of them reports the loaded profile.
        assertTrue(adapter().messages.any { it.message.startsWith("profile loaded") })

        // Creates and binds a row by hand with the list as parent, to read how the first line
        // shows its level.
        val holder = adapter().onCreateViewHolder(activity.findViewById<RecyclerView>(R.id.logcat_list), 0)
        adapter().onBindViewHolder(holder, 0)
        assertTrue(holder.level.text.startsWith("Info"))
    }
}
