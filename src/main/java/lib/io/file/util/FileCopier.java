/*
 * Reads a whole file into a string in a chosen charset, and writes a string to a file as UTF-8
 * after creating any missing parent folders.
 */
package lib.io.file.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** Whole-file text reads and writes; a null encoding is UTF-8. */
public class FileCopier {

    public static String readFileToString(File file, String encoding) throws IOException {
        // Charset.forName throws an unchecked exception for an unknown or malformed charset name.
        Charset charset = encoding == null ? Charset.forName("UTF-8") : Charset.forName(encoding);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1. Decoding happens once at the end, so a
            // multibyte character split across two chunks still decodes whole.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), charset);
    }

    /** Writes data as UTF-8, creating the parent folders. */
    public static void writeStringToFile(File file, String data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; if the folder is still missing, the
            // FileOutputStream below throws.
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
