/*
 * Moves a file by renaming it and returns renameTo's success flag.
 */
package com.welnerel.sonsmemesengracados.util;

import java.io.File;

public class Files {

    public static boolean move(File from, File to) {
        return from.renameTo(to);
    }
}
