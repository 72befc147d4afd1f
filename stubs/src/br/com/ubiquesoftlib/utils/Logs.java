/*
 * Stand-in (stubs/): a small working replacement for the maker's helper library
 * br.com.ubiquesoftlib, which no registry serves; only the members that the app calls.
 */
package br.com.ubiquesoftlib.utils;

import android.util.Log;

public class Logs {

    public static void LogError(Class<?> origem, String mensagem) {
        Log.e(origem.getSimpleName(), String.valueOf(mensagem));
    }
}
