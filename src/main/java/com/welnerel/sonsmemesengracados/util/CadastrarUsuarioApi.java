/*
 * Sends this device's push registration id to the backend on a background thread and only logs the
 * outcome. It builds an active RegistreSmartphone holding the id and a device identifier, turns it
 * into JSON with Gson, and POSTs it with OkHttp to the v1/smartphones URL built by Constantes. The
 * Activity given to the constructor is used for the connectivity check, the content resolver and
 * the telephony service.
 */
package com.welnerel.sonsmemesengracados.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import br.com.ubiquesoftlib.utils.Logs;
import br.com.ubiquesoftlib.utils.network;

import com.welnerel.sonsmemesengracados.application.Constantes;
import com.welnerel.sonsmemesengracados.model.RegistreSmartphone;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CadastrarUsuarioApi {

    private Activity activity;
    private String TAG = "Google Play Services";

    public CadastrarUsuarioApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once, and the work runs in an AsyncTask. Nothing is sent when the device is
     * offline or the id is empty. A null id throws inside the try and ends up in Logs.LogError.
     */
    public void registrationIdToBackend(final String registration_id) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                try {
                    if (network.isConected(activity) && !registration_id.isEmpty()) {
                        RegistreSmartphone registre = new RegistreSmartphone();
                        registre.setActive(true);
                        registre.setRegistration_id(registration_id);

                        // ANDROID_ID is stored as the device id first, so it stays in place if the
                        // telephony lookup below fails.
                        String android_id = Settings.Secure.getString(activity.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        registre.setDevice_id(android_id);

                        // Fall back to the telephony device id when no ANDROID_ID is available
                        if (android_id == null || android_id.isEmpty()) {

                            // Any exception from the telephony lookup is swallowed, which leaves
                            // the device id as read from ANDROID_ID, possibly null or empty.
                            try {
                                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                                Log.i("DEVICE", tm.getDeviceId().toString());
                                registre.setDevice_id(tm.getDeviceId().toString());
                            } catch (Exception ex) {

                            }

                        }

                        Gson gson = new Gson();
                        String usuarioJSON = gson.toJson(registre);

                        // Connect, write and read each get their own 60 s limit, applied
                        // separately rather than as one total.
                        OkHttpClient client = new OkHttpClient()
                                .newBuilder()
                                .connectTimeout(60, TimeUnit.SECONDS)
                                .writeTimeout(60, TimeUnit.SECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .build();

                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");


                        RequestBody body = RequestBody.create(JSON, usuarioJSON);

                        Request request = new Request.Builder()
                                .url(Constantes.urlservidor("v1", "smartphones"))
                                .post(body)
                                .build();

                        // execute() blocks until the server answers, which is acceptable only
                        // because this runs inside doInBackground. The body is read before the
                        // status check so it can be logged on success.
                        Response response = client.newCall(request).execute();
                        String responseStr = response.body().string();

                        if (response.isSuccessful()) {
                            Log.i(TAG, responseStr);
                            Log.i(TAG, "SMARTPHONE CADASTRADO COM SUCESSO");
                        } else {
                            Log.i(TAG, "ERROR");
                        }
                    }
                } catch (Exception ex) {
                    // Network, serialization and lookup errors all land here, and only their
                    // message is logged. The caller is never told the request failed.
                    Logs.LogError(this.getClass(), ex.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
            }
        }.execute();
    }
}
