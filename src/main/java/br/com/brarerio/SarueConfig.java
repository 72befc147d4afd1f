/*
 * Reads the database settings from the application's manifest meta-data, and each getter falls
 * back to its own default when its key is absent. Every call goes through getMetaData, which asks
 * the PackageManager for the application info again. If the package is not found or carries no
 * meta-data, an empty Bundle is returned, so the getters give their defaults instead of failing.
 */
package br.com.brarerio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import br.com.brarerio.utils.Logs;

/**
 * Configurações do banco lidas dos meta-data do AndroidManifest.xml da aplicação:
 * DATABASE (nome), VERSION (versão), QUERY_LOG (log das consultas) e DOMAIN_PACKAGE_NAME
 * (pacote das classes @Entity).
 */
public class SarueConfig {

    public static String getDatabaseName(Context context) {
        String name = getMetaData(context).getString("DATABASE");
        return name != null ? name : "sarue.db";
    }

    public static int getDatabaseVersion(Context context) {
        return getMetaData(context).getInt("VERSION", 1);
    }

    public static boolean getDebugEnabled(Context context) {
        return getMetaData(context).getBoolean("QUERY_LOG", false);
    }

    public static String getDomainPackageName(Context context) {
        String domain = getMetaData(context).getString("DOMAIN_PACKAGE_NAME");
        // An absent package name gives an empty string rather than null.
        return domain != null ? domain : "";
    }

    private static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null)
                return metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Logs.e(e.getMessage());
        }
        return new Bundle();
    }
}
