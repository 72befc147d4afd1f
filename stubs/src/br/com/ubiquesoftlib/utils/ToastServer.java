/*
 * Stand-in (stubs/): a small working replacement for the maker's helper library
 * br.com.ubiquesoftlib, which no registry serves; only the members that the app calls.
 */
package br.com.ubiquesoftlib.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Tells the user how a call to the server went: a 2xx status is success; anything else, 0 included
 * (offline or an error), is failure.
 */
public class ToastServer {

    public static void show(Activity activity, Integer status) {
        String mensagem = status >= 200 && status < 300
                ? "Dados atualizados com sucesso."
                : "Não foi possível falar com o servidor.";
        Toast.makeText(activity, mensagem, Toast.LENGTH_LONG).show();
    }
}
