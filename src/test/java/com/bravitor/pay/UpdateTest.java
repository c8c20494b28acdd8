/*
 * Tests the update check run at game start when the server reports a newer version: the dialog
 * offers the download, the file is saved and handed to the installer through a content URI, and a
 * forced update leaves no way to close the dialog.
 */
package com.bravitor.pay;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpdateTest extends AppTest {

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // Version 2 on the server is enough for the update dialog to appear at start.
        server.app.version = 2;
        startGame();
        assertEquals("发现新版本，现在更新?", text("yd_download_dialog_atitle"));
        assertEquals(server.app.versionDesc, text("yd_download_dialog_message"));
        assertTrue(shown("yd_download_dialog_close"));
        click("yd_download_dialog_ok");
        ui.settle(2);
        assertEquals("下载完成", text("yd_download_dialog_atitle"));
        assertEquals("安装新版本", text("yd_downloading"));
        // The 256 KiB download is saved as game.apk in the app's external download directory, and
        // the last outside intent views it as a package archive through the file provider.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("download"), "game.apk");
        assertEquals(256 * 1024, apk.length());
        Intent installer = ui.outside.get(ui.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.bravitor.pay.fileprovider/download/game.apk", installer.getData().toString());
    }

    @Test
    public void optionalUpdateIsAskedOnceADayAndForcedUpdateHasNoClose() throws Exception {
        server.app.version = 2;
        startGame();
        // Closing the optional dialog keeps it away at the next start; with updateSwitch at 1 it
        // shows again, with a yes button and no close.
        click("yd_download_dialog_close");
        ui.settle(1);
        assertFalse(shown("yd_download_dialog_atitle"));
        startGame();
        assertFalse(shown("yd_download_dialog_atitle"));
        server.app.updateSwitch = 1;
        startGame();
        assertTrue(shown("yd_download_dialog_yes"));
        assertFalse(shown("yd_download_dialog_close"));
    }
}
