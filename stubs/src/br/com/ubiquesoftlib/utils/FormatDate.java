/*
 * Stand-in (stubs/): a small working replacement for the maker's helper library
 * br.com.ubiquesoftlib, which no registry serves; only the members that the app calls.
 */
package br.com.ubiquesoftlib.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FormatDate {

    /** Whole days from inicio to fim. */
    public static Long IntervaloEntreDatas(Date inicio, Date fim) {
        return TimeUnit.MILLISECONDS.toDays(fim.getTime() - inicio.getTime());
    }
}
