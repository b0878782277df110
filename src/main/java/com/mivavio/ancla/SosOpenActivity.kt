package com.mivavio.ancla

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

// Al abrir el aviso del SOS: lleva a la app al incidente por UUID (o al mapa geo: si solo
// hay coordenadas, o a la pantalla de inicio si no hay nada), y acusa el open si vino por direct.
class SosOpenActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become "", so the blank checks treat absent and empty alike.
        val uuid = intent.getStringExtra("uuid") ?: ""
        val directId = intent.getStringExtra("direct_id") ?: ""
        val label = intent.getStringExtra("label") ?: "SOS"
        // Ack OPEN si el SOS vino por direct.
        if (uuid.isNotBlank() && directId.isNotBlank()) AnclaPushService.ackOpened(this, uuid, directId)
        // Silenciar la alarma del service; se ignora cualquier error al arrancarlo.
        try {
            startService(Intent(this, AnclaPushService::class.java)
                .setAction("com.mivavio.ancla.STOP_ALARM"))
        } catch (_: Exception) {}

        // Both coordinates must be present, so the 0.0 defaults never stand in for a missing
        // value.
        val hasLatLng = intent.hasExtra("lat") && intent.hasExtra("lng")
        val target: Intent = when {
            // The label is URI-encoded so spaces, '?' or '&' can't break the name query, and
            // setPackage keeps the deep link inside this app.
            uuid.isNotBlank() -> Intent(Intent.ACTION_VIEW, Uri.parse("com.mivavio.ancla://sos/${uuid}?name=${Uri.encode(label)}"))
                .setPackage(packageName)
            hasLatLng -> {
                val lat = intent.getDoubleExtra("lat", 0.0)
                val lng = intent.getDoubleExtra("lng", 0.0)
                Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng?q=$lat,$lng(${Uri.encode("SOS - $label")})"))
            }
            else -> packageManager.getLaunchIntentForPackage(packageName) ?: Intent()
        }
        // Any launch failure, such as no app handling geo: or an empty fallback Intent, is
        // swallowed so finish() still runs.
        try { startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (_: Exception) {}
        finish()
    }
}
