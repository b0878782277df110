/*
 * Stops itself when started with the stop-alarm action, and its companion helper reports an opened
 * incident to the server saved in preferences via a background POST.
 */
package com.mivavio.ancla

import android.app.Service
import android.content.Context
import android.content.Intent
import java.net.HttpURLConnection
import java.net.URL

// Service del push: con STOP_ALARM se detiene.
class AnclaPushService : Service() {
    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.mivavio.ancla.STOP_ALARM") stopSelf()
        // Not sticky, so the system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    companion object {
        // POST del OPEN al server guardado en prefs, fuera del hilo principal; sin server no hay ack.
        fun ackOpened(context: Context, uuid: String, directId: String) {
            val server = context.getSharedPreferences("ancla", Context.MODE_PRIVATE).getString("server", null) ?: return
            Thread {
                try {
                    val c = URL("$server/ack?uuid=$uuid&direct_id=$directId&state=OPEN").openConnection() as HttpURLConnection
                    c.requestMethod = "POST"
                    // Reading the response code is what connects and sends the POST. The result
                    // itself is ignored.
                    c.responseCode
                } catch (_: Exception) {}
            }.start()
        }
    }
}
