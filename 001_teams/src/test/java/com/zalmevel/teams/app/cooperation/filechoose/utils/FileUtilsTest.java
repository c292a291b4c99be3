package com.zalmevel.teams.app.cooperation.filechoose.utils;

import android.app.Application;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void mimeTypesSortAttachmentsAndSizesRead() {
        Application app = RuntimeEnvironment.getApplication();
        // the attachment list sorts by "image" / "audio" in the type; recordings are .wav and .m4a
        assertEquals("image/jpeg", FileUtils.getMimeType(app, new File("IMG_1.JPG")));
        assertEquals("audio/x-wav", FileUtils.getMimeType(app, new File("Notes1.wav")));
        assertTrue(FileUtils.getMimeType(app, new File("A2024.m4a")).startsWith("audio/"));
        assertEquals("*/*", FileUtils.getMimeType(app, new File("readme")));

        assertEquals("0 B", FileUtils.getReadableFileSize(0));
        assertEquals("512 B", FileUtils.getReadableFileSize(512));
        assertEquals("1.5 KB", FileUtils.getReadableFileSize(1536));
        assertEquals("1 MB", FileUtils.getReadableFileSize(1024 * 1024));
    }
}
