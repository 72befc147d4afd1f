package com.welnerel.sonsmemesengracados.application;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welnerel.sonsmemesengracados.model.AudioMeme;

import java.io.File;

public class Constantes {

    /**
     * Endereço do backend: a propriedade de sistema "servidor"; por padrão, o servidor stand-in de
     * stubs/ nesta máquina.
     */
    public static String urlservidor(String versao, String caminho) {
        return System.getProperty("servidor", "http://127.0.0.1:8089/") + versao + "/" + caminho;
    }

    /**
     * Caminho da pasta nome no armazenamento do app, criada se não existir.
     */
    public static String diretorio(Context context, String nome) {
        return context.getExternalFilesDir(nome).getAbsolutePath();
    }

    public static File file(Context context, AudioMeme audioMeme) {
        return new File(diretorio(context, "audio"), audioMeme.getName());
    }

    public static void getPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
