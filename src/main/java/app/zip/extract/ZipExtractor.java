/*
 * Copies selected entries out of a zip archive into files, reading entries in order through
 * ZipEntryInputStream and streaming each match to disk with a 1 KB buffer. extractEntry writes one
 * named entry to one path and stops at the first match. extractAll writes every entry listed in a
 * name-to-path map. Both methods log and swallow exceptions, report the outcome as a boolean, and
 * close the zip stream in finally.
 */
package app.zip.extract;

import android.util.Log;

import app.text.StringDecoder;

import com.main.utils.zip.ZipEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

public class ZipExtractor {

    // 解压缩zip包中的某个指定文件
    public static boolean extractEntry(String zipPath, String entryName, String outPath) throws Exception {
        ZipEntryInputStream inZip = null;
        try {
            inZip = new ZipEntryInputStream(new FileInputStream(zipPath));
            // An existing output file is left untouched, and the call reports false without
            // reading any entry.
            if (new File(outPath).exists()) {
                return false;
            }
            ZipEntry zipEntry;
            String name = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                name = zipEntry.getName();
                // Names must match exactly; directories are skipped even when their name matches.
                if (zipEntry.isDirectory() || name.compareTo(entryName) != 0) {
                    continue;
                }

                //获取entryName文件的输出流
                File outFile = new File(outPath);
                outFile.createNewFile();
                //先创建文件,确保文件存在

                // 输出流在读写失败时也会关闭
                try (FileOutputStream out = new FileOutputStream(outFile)) {
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取文件内容
                    while ((len = inZip.read(buffer)) != -1) {
                        // Each chunk is written with its actual length, so a short final read of
                        // e.g. 300 bytes writes only 300.
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                }
                // True means the entry was found and copied. Reaching the end of the archive
                // without a match, or any exception, yields false.
                return true;
            }
        } catch (Exception e) {
            // Exceptions are logged at info level and swallowed, so callers only see false.
            Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + e.toString());
        } finally {
            // 关闭输入流，忽略关闭时的异常
            try {
                inZip.close();
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean extractAll(String zipPath, Map<String, String> names) throws Exception {
        ZipEntryInputStream inZip = null;
        String name = "";
        try {
            inZip = new ZipEntryInputStream(new FileInputStream(zipPath));
            ZipEntry zipEntry;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                name = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    continue;
                } else {
                    // Entries absent from the map are skipped; the map value is the destination
                    // path for that entry name.
                    if (!names.containsKey(name)) {
                        continue;
                    }
                }
                //获取entryName文件的输出流
                File outFile = new File(names.get(name));
                // Missing parent directories are created first so that createNewFile below can
                // succeed.
                if (!outFile.getParentFile().exists() ) {
                    //先创建父文件夹，创建文件夹会确保父文件夹也创建！
                    outFile.getParentFile().mkdirs();
                }
                //如果文件存在,删除原来的

                if (outFile.exists()) {
                    // An existing file is replaced rather than skipped, unlike in extractEntry. If
                    // the archive repeats a listed name, the later entry overwrites the earlier
                    // one.
                    outFile.delete();
                }
                outFile.createNewFile();
                //源文件输出流
                // 关闭输出流(读写失败时也关闭),继续下一个zip文件的读取
                try (FileOutputStream out = new FileOutputStream(outFile)) {
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取文件内容
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                }
            }
        } catch (Exception e) {
            Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + e.toString());
            // Any failure stops the remaining entries; files already written stay on disk.
            return false;
        } finally {
            // 关闭输入流，忽略关闭时的异常
            try {
                inZip.close();
            } catch (Exception e) {
            }
        }
        // True once the whole archive has been scanned, even if no listed entry was present.
        return true;
    }


}
