package com.zalmevel.teams.app.cooperation.net;

import com.zalmevel.teams.schedule.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class APIConstansTest {

    @Test
    public void attachmentUrlsAreOnTheCurrentFileHost() {
        SharedPreferencesUtil.init(RuntimeEnvironment.getApplication());
        // the same path FileDownloadManager downloads from
        assertEquals("https://pubfile.service.example/remotedownload/42/true", APIConstans.getAttachmentUrl("42"));

        SharedPreferencesUtil.saveFileHost("https://files.test.example/");
        assertEquals("https://files.test.example/remotedownload/42/true", APIConstans.getAttachmentUrl("42"));
        assertEquals("https://files.test.example/remotedownload/42/true?size=small",
                APIConstans.getAttachmentUrl("42", "small"));
    }
}
