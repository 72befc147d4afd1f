/*
 * Stand-in (stubs/): a small working replacement for the maker's helper library
 * br.com.ubiquesoftlib, which no registry serves; only the members that the app calls.
 */
package br.com.ubiquesoftlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class network {

    public static boolean isConected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
