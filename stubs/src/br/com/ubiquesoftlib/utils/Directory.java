/*
 * Stand-in (stubs/): a small working replacement for the maker's helper library
 * br.com.ubiquesoftlib, which no registry serves; only the members that the app calls.
 */
package br.com.ubiquesoftlib.utils;

import java.io.File;

public class Directory {

    public static boolean ExcluirFile(File file) {
        return file.delete();
    }
}
