/*
 * Reports connectivity through the Context's ConnectivityManager: true only when an active network
 * exists and is connected.
 */
package com.telveren.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected active network.
 */
public class Detector {

    private Context contexto;

    public Detector(Context contexto) {
        this.contexto = contexto;
    }

    public boolean estasConectado() {
        ConnectivityManager conectividad = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = conectividad.getActiveNetworkInfo();
        // With no default network the active info is null, which counts as offline.
        return red != null && red.isConnected();
    }
}
