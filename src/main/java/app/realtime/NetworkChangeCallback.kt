/*
 * Restarts the realtime client when a network with internet capability appears and the Pusher
 * connection is missing or disconnected.
 */
package app.realtime

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.pusher.client.connection.ConnectionState

class NetworkChangeCallback(
    val connectivityManager: ConnectivityManager,
    val client: ReverbConnector
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        // Network became available — try reconnecting
        val cap = connectivityManager.getNetworkCapabilities(network)
        val isInternet = cap?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        if (isInternet) {
            val state = synchronized(client.lock) { client.pusher?.connection?.state }
            // A null state also covers having no Pusher instance yet. Connecting or connected
            // sockets are left alone, so start is not repeated.
            val needed = state == null || state == ConnectionState.DISCONNECTED
            if (needed) {
                client.start()
            }
        }
    }
}
