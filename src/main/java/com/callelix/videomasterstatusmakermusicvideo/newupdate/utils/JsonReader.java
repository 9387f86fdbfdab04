/*
 * Reads a whole file into memory as one string; it does no parsing of its own.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JsonReader {

    /**
     * The text of the file, read as UTF-8.
     */
    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps intact a UTF-8 character whose bytes straddle two
            // 4096-byte reads.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
