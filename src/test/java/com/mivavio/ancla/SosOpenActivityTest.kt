/*
 * Robolectric test that launches SosOpenActivity and checks three results: the ack request
 * received on a local socket, the deep-link activity it starts, and that the service intent it
 * sends makes the service stop itself.
 */
package com.mivavio.ancla

import android.content.Intent
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Robolectric.buildService
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SosOpenActivityTest {
    @Test
    fun opensIncidentStopsAlarmAndAcksDirect() {
        // Port 0 picks a free port. The timeout makes accept fail after 5 s instead of hanging
        // when no ack comes.
        val s = ServerSocket(0).apply { soTimeout = 5000 }
        getApplication().getSharedPreferences("ancla", 0).edit()
            .putString("server", "http://127.0.0.1:${s.localPort}").commit()
        val i = Intent().putExtra("direct_id", "d")
        // This launch has no uuid. The first accepted request must carry uuid=u, so this launch
        // must not send an ack.
        buildActivity(SosOpenActivity::class.java, i).create()
        // putExtra changes i itself, so this launch gets both extras.
        val a = buildActivity(SosOpenActivity::class.java, i.putExtra("uuid", "u")).create().get()
        assertEquals("POST /ack?uuid=u&direct_id=d&state=OPEN HTTP/1.1",
            s.accept().getInputStream().bufferedReader().readLine())
        val view = shadowOf(a).nextStartedActivity
        assertEquals("com.mivavio.ancla://sos/u?name=SOS", view.dataString)
        assertEquals(a.packageName, view.`package`)
        // Passing the captured intent to a real service runs onStartCommand, so the
        // stopped-by-self check only holds if the intent carried the stop action.
        val service = buildService(AnclaPushService::class.java, shadowOf(a).nextStartedService).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
