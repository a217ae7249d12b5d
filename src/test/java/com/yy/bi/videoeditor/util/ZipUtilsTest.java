/*
 * Exercises ZipUtils.unzip with archives built on the fly in a temporary folder. The zip helper
 * turns name and text pairs into entries. The cases check that the three-argument call extracts
 * under a named subfolder, that an entry reaching above the target folder is refused, and that a
 * missing archive fails with its own message.
 */
package com.yy.bi.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments alternate entry name and UTF-8 text and must come in pairs; with an odd count,
     * reading namesAndTexts[i + 1] runs past the end of the array.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File file = tmp.newFile();
        // try-with-resources closes the stream, which finishes the archive, so the file is
        // complete before it is returned.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipsTemplateIntoItsFolder() throws Exception {
        File dir = tmp.newFolder();
        // The third argument names a subfolder, so entries land under dir/tpl and keep their own
        // folders, such as a/.
        ZipUtils.unzip(zip("a/config.json", "{}", "b.txt", "text").getPath(), dir.getPath(), "tpl");
        assertEquals("{}", new String(Files.readAllBytes(new File(dir, "tpl/a/config.json").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "tpl/b.txt").isFile());
    }

    @Test
    public void rejectsEntryLeavingTheFolderAndMissingArchive() throws Exception {
        File dir = tmp.newFolder();
        try {
            // The entry name starts with "../", so its target would sit in the parent of the
            // extraction folder.
            ZipUtils.unzip(zip("../evil.txt", "x").getPath(), dir.getPath());
            // fail() throws an AssertionError, which is an Error and not an Exception, so the
            // catch below does not swallow it.
            fail();
        } catch (Exception expected) {
            assertEquals("zip entry path error", expected.getMessage());
        }
        // Nothing may appear in the parent folder, so the entry is refused before any of its bytes
        // are written.
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
        try {
            ZipUtils.unzip(new File(dir, "none.zip").getPath(), dir.getPath());
            fail();
        } catch (Exception expected) {
            assertEquals("zip file error", expected.getMessage());
        }
    }
}
