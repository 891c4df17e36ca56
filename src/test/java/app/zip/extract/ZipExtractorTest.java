/*
 * Tests ZipExtractor on a zip built fresh before each test. extractEntry returns false and writes
 * nothing for a directory entry, an absent name or an existing output file. extractAll skips a
 * directory entry and an absent name but still returns true, and it overwrites an existing output.
 * Both methods create parent folders for their outputs and return false on truncated data. An
 * empty archive with an empty map succeeds.
 */
package app.zip.extract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * 100000 bytes, so both compressing and extracting loop over many buffer reads.
     */
    private final byte[] big = new byte[100000];
    private final byte[] stored = "stored bytes".getBytes();
    private File zip;

    /** lib/ (directory), lib/big.bin (deflated, far past one buffer), s.txt (stored), small.txt (deflated). */
    @Before
    public void makeZip() throws Exception {
        // A fixed seed makes the content the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) ('a' + random.nextInt(12));
        }
        zip = tmp.newFile("in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lib/"));
            out.putNextEntry(new ZipEntry("lib/big.bin"));
            out.write(big);
            ZipEntry entry = new ZipEntry("s.txt");
            // A STORED entry needs its size and CRC set before putNextEntry; otherwise
            // ZipOutputStream throws a ZipException.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(stored.length);
            CRC32 crc = new CRC32();
            crc.update(stored);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(stored);
            // putNextEntry closes the previous entry, and try-with-resources writes the central
            // directory on close.
            out.putNextEntry(new ZipEntry("small.txt"));
            out.write("hello".getBytes());
        }
    }

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(path(name)).toPath());
    }

    @Test
    public void extractsOneEntryAndAMapOfEntries() throws Exception {
        assertTrue(ZipExtractor.extractEntry(zip.getPath(), "s.txt", path("s.out")));
        assertArrayEquals(stored, read("s.out"));
        Map<String, String> names = new HashMap<>();
        // The nested output path checks that missing parent folders are created.
        names.put("lib/big.bin", path("deep/er/big.out"));
        names.put("small.txt", path("small.out"));
        assertTrue(ZipExtractor.extractAll(zip.getPath(), names));
        assertArrayEquals(big, read("deep/er/big.out"));
        assertEquals("hello", new String(read("small.out")));
    }

    @Test
    public void directoryAbsentEntriesAndExistingOutputs() throws Exception {
        assertFalse(ZipExtractor.extractEntry(zip.getPath(), "lib/", path("dir.out")));
        assertFalse(ZipExtractor.extractEntry(zip.getPath(), "absent", path("absent.out")));
        assertFalse(new File(path("dir.out")).exists() || new File(path("absent.out")).exists());
        Files.write(tmp.newFile("old.out").toPath(), "old content".getBytes());
        // An existing output is left untouched, and the call reports false.
        assertFalse(ZipExtractor.extractEntry(zip.getPath(), "small.txt", path("old.out")));
        assertEquals("old content", new String(read("old.out")));

        Map<String, String> names = new HashMap<>();
        names.put("lib/", path("dir.out"));
        names.put("absent", path("absent.out"));
        names.put("small.txt", path("old.out"));
        // Two names are a directory or absent, yet the result is still true. old.out, which
        // extractEntry refused, is overwritten here.
        assertTrue(ZipExtractor.extractAll(zip.getPath(), names));
        assertFalse(new File(path("dir.out")).exists() || new File(path("absent.out")).exists());
        assertEquals("hello", new String(read("old.out")));
    }

    @Test
    public void truncatedDataFailsAndAnEmptyZipHasNothingToFail() throws Exception {
        byte[] whole = Files.readAllBytes(zip.toPath());
        // ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset where s.txt's
        // data starts.
        int storedAt = new String(whole, StandardCharsets.ISO_8859_1).indexOf("stored bytes");
        for (int cut : new int[] {3000, storedAt + 4}) { // in big.bin's deflated data, in s.txt's
            File part = tmp.newFile("cut" + cut + ".zip");
            // Either cut also drops the rest of the archive, including small.txt and the central
            // directory.
            Files.write(part.toPath(), Arrays.copyOf(whole, cut));
            Map<String, String> names = new HashMap<>();
            names.put("small.txt", path("cut" + cut + ".out"));
            assertFalse(ZipExtractor.extractAll(part.getPath(), names));
            assertFalse(ZipExtractor.extractEntry(part.getPath(), "s.txt", path("cut" + cut + ".s")));
        }
        File empty = tmp.newFile("empty.zip");
        // A ZipOutputStream closed with no entries still writes a valid empty archive.
        new ZipOutputStream(new FileOutputStream(empty)).close();
        assertTrue(ZipExtractor.extractAll(empty.getPath(), new HashMap<>()));
    }
}
