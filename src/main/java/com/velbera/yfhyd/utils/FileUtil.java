/*
 * Checks whether a path exists, and copies an input stream into a file in 8192-byte chunks,
 * closing both streams when the copy ends.
 */
package com.velbera.yfhyd.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean exists(String absPath) {
        // A null path returns false instead of failing in the File constructor.
        return absPath != null && new File(absPath).exists();
    }

    /**
     * Writes the whole stream to the file (replacing it) and closes the stream.
     */
    public static void writeFile(File file, InputStream in) throws IOException {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the file ends up holding only this
            // stream's bytes.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // out is still null if opening the file threw; in that case only the input stream is
            // closed.
            if (out != null) {
                out.close();
            }
            in.close();
        }
    }
}
