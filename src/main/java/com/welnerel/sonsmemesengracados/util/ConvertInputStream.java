/*
 * Reads a whole InputStream as text using the platform default charset, joining lines with no
 * separator, so "a\nb" becomes "ab". On IOException the trace is printed and whatever was read so
 * far is returned. The reader, and with it the stream, is closed in the finally block.
 */
package com.welnerel.sonsmemesengracados.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConvertInputStream {

    public String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response.toString();
    }
}
