package br.com.brarerio.utils;

import android.util.Log;

/**
 * Log do ORM; aceita mensagens nulas (como as de e.getMessage()).
 */
public class Logs {

    private static final String TAG = "Sarue";

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
