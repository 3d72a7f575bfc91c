/*
 * Waits for the update dialog that appears at start and confirms it. It then follows the download
 * through its progress dialog to the failure toast, checking the saved file byte for byte against
 * the one served.
 */
package com.learn.sxzjpx;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.utils.ManageFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The version check on a screen's start finds 1.1 > 1.0; the stand-in's apk fails the signature check. */
public class VersionUpdateTest extends AppTestBase {

    @Test
    public void newerVersionDialogDownloadsTheApkWithProgressAndRefusesItsSignature() throws Exception {
        LoginActivity login = startApp(LoginActivity.class);
        Dialog[] update = new Dialog[1];
        // Rescans the shown dialogs until one still showing has the new-version message; the
        // one-element array carries the match out of the lambda.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.findViewById(R.id.tv_dialog_message);
                if (d.isShowing() && m != null && "检测到有新版本更新".contentEquals(m.getText())) update[0] = d;
            }
            return update[0] != null;
        });
        ShadowToast.reset();
        click(update[0].findViewById(R.id.tv_dialog_confirm));
        assertFalse(update[0].isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载", shadowOf(progress).getTitle().toString());

        // The download finishes before the failure: the file matches the served bytes, the
        // progress maximum equals their length, the dialog is closed and no further screen is
        // started.
        assertEquals("更新失败,请重试!", lastToast());
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/app.apk"));
        assertArrayEquals(served, Files.readAllBytes(new File(ManageFile.getSdcardCacheDir(), "app.apk").toPath()));
        assertEquals(served.length, progress.getMax());
        assertFalse(progress.isShowing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
