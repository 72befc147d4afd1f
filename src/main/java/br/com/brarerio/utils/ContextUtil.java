package br.com.brarerio.utils;

import android.content.Context;

/**
 * Guarda o contexto da aplicação para o MultiDexHelper.
 */
public class ContextUtil {

    static Context context;

    public static void init(Context context) {
        ContextUtil.context = context;
    }
}
