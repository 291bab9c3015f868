/*
 * Drives the main screen under Robolectric: its state at launch, the connectivity dialog, and link
 * checks from typed, pasted and shared text. It also covers the loading sheet's timed steps and
 * the settings, info, rate, share, more-apps and exit sheets. Results are observed through toasts,
 * dialogs, started intents and log lines. started unwraps chooser intents, and logCount counts the
 * log messages for a tag. serveSlowPage registers a handler that holds each request until its
 * latch is released, which the timing tests do in finally.
 */
package com.qualalia.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;

public class MainScreenTest extends AppTestBase {
    private static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A chooser is unwrapped to the intent it offers, so callers check the real target whether
        // or not a chooser was used.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    private static long logCount(String tag, String text) {
        // Counts rather than tests presence, so waiting for a higher count proves a new message
        // arrived since the previous check.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /** Serves /slow, which answers 404 only once the returned latch is released. */
    private CountDownLatch serveSlowPage() {
        CountDownLatch release = new CountDownLatch(1);
        // The latch keeps each request pending for as long as the test needs the sheet open; a
        // length of -1 then sends the 404 with no body.
        server.createContext("/slow", exchange -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        return release;
    }

    @Test
    public void opensWithDateCopyrightHiddenPanelAndNotificationRequest() {
        launch();
        assertTrue(((TextView) activity.findViewById(R.id.cr)).getText().toString().startsWith("Copyright © 2024 - "));
        assertTrue(((TextView) activity.findViewById(R.id.cr1)).getText().toString().contains("Video Downloader"));
        assertEquals(View.GONE, activity.findViewById(R.id.download_info).getVisibility());
        // Launch requests the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void noInternetDialogFollowsTheConnection() {
        launch();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline broadcast.
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // With the active network cleared, this broadcast makes the receiver see no connection.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        AlertDialog dialog = (AlertDialog) dialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled by the user; only the connection returning, announced by
        // the second broadcast, hides it.
        assertFalse(shadowOf(dialog).isCancelable());
        shadowOf(manager).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        // The same dialog object is hidden rather than replaced.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkRefusesEmptyInputAndYouTubeAndPostsOtherInput() {
        launch();
        check("");
        assertEquals("Please enter a URL..", toast());
        check("https://www.youtube.com/watch?v=1");
        assertEquals("Downloading videos from YouTube is not supported due to their policy.", toast());
        // The link field is cleared after a refused link.
        assertEquals("", ((EditText) activity.findViewById(R.id.link)).getText().toString());
        // Refused links are posted too; the response (here a failure) is only logged.
        waitFor(() -> logCount("Volley", "Error: ") == 1);
        // Text without a link is refused with its own toast but still posted, as the second error
        // log shows.
        check("not a link");
        assertEquals("Invalid video URL", toast());
        waitFor(() -> logCount("Volley", "Error: ") == 2);
    }

    @Test
    public void pasteChecksTheFirstLinkInTheClipboard() {
        launch();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard, text with no link, and text with two links each give a different
        // result.
        click(R.id.clip);
        assertEquals("Clipboard is empty", toast());
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "nothing to see"));
        click(R.id.clip);
        assertEquals("Link not found in clipboard.", toast());
        // The refused link comes first, so the refusal toast shows that the first link found is
        // the one checked.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "look https://youtu.be/abc and https://x.example/2"));
        click(R.id.clip);
        assertEquals("Downloading videos from YouTube is not supported due to their policy.", toast());
    }

    @Test
    public void sharedTextIsChecked() {
        launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://youtu.be/abc"));
        assertEquals("Downloading videos from YouTube is not supported due to their policy.", toast());
        // The first activity is destroyed before the second launch, so only one instance handles
        // the shared text.
        controller.destroy();
        launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here"));
        assertEquals("Link not found in shared text.", toast());
    }

    @Test
    public void loadingSheetStepsThenOffersTryAgain() throws Exception {
        // The slow page never answers during the test, so the sheet runs through all of its timed
        // messages.
        CountDownLatch release = serveSlowPage();
        launch();
        try {
            check(url("/slow"));
            Dialog sheet = dialog();
            assertEquals("Initializing...", text(sheet, R.id.info));
            // Timeline after the check: Getting Title at 1000 ms, Getting Video URL at 3000,
            // Almost Done at 3800, and at 3800 + 11200 = 15000 ms the sheet closes and a retry
            // prompt appears.
            idle(1000);
            assertEquals("Getting Title...", text(sheet, R.id.info));
            idle(2000);
            assertEquals("Getting Video URL...", text(sheet, R.id.info));
            idle(800);
            assertEquals("Almost Done. Please wait...", text(sheet, R.id.info));
            idle(11200);
            assertFalse(sheet.isShowing());
            androidx.appcompat.app.AlertDialog retry = (androidx.appcompat.app.AlertDialog) dialog();
            assertEquals("Would you like to try again?",
                    ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
            // Try again checks the same link once more: a new sheet opens and the field still
            // holds the URL.
            retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            assertTrue(dialog() != sheet && dialog().isShowing());
            assertEquals(url("/slow"), ((EditText) activity.findViewById(R.id.link)).getText().toString());
        } finally {
            // Releasing the latch lets the blocked handler finish instead of leaving a server
            // thread waiting.
            release.countDown();
        }
    }

    @Test
    public void anEarlierFetchsTimeoutLeavesTheNextFetchAlone() throws Exception {
        CountDownLatch release = serveSlowPage();
        serveVideo("/clip.mp4");
        launch();
        try {
            // The first fetch succeeds and shows its sheet, but its timeout remains scheduled.
            check(url("/clip.mp4"));
            waitForVideoSheet();
            check(url("/slow"));
            Dialog sheet = dialog();
            idle(14900); // past the first fetch's 15 s, short of this one's
            // Had the first fetch's timer closed whichever sheet was current, the second check's
            // sheet would be gone by now.
            assertTrue(sheet.isShowing());
            assertTrue(dialog() == sheet);
        } finally {
            release.countDown();
        }
    }

    @Test
    public void dataSavingSwitchIsKept() {
        launch();
        click(R.id.settings);
        SwitchCompat saving = dialog().findViewById(R.id.switchDataSaving);
        // Off by default; the tap stores data_saving_mode, and the reopened settings sheet shows
        // it switched on.
        assertFalse(saving.isChecked());
        saving.performClick();
        dialog().findViewById(R.id.close).performClick();
        click(R.id.settings);
        assertTrue(((SwitchCompat) dialog().findViewById(R.id.switchDataSaving)).isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("data_saving_mode", false));
    }

    @Test
    public void infoSheetShowsTheAppAndOpensMailAndWeb() {
        launch();
        click(R.id.info);
        String info = text(dialog(), R.id.subtitle);
        assertTrue(info.contains("App Version: 1.0\n🔹 Version Code: 1\n🔹 Package Name: com.qualalia.videodownloader"));
        // Installed and Updated lines each end with an age in parentheses, such as a count and a
        // unit followed by ago.
        assertTrue(info, info.matches("(?s).*🔹 Installed: .+ \\(\\d+ \\w+ ago\\)\n🔹 Updated: .+ \\(\\d+ \\w+ ago\\).*"));
        assertEquals("Email", text(dialog(), R.id.btn_blue));
        dialog().findViewById(R.id.btn_blue).performClick();
        // The mail intent is unwrapped from any chooser and addressed to the support mailbox as
        // message/rfc822.
        Intent mail = started();
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@videoapps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(R.id.info);
        dialog().findViewById(R.id.btn_middle).performClick();
        assertEquals(Uri.parse("https://www.videoapps.example"), started().getData());
        click(R.id.info);
        // The red button on the info sheet opens the Rate Us sheet instead of closing.
        dialog().findViewById(R.id.btn_red).performClick();
        assertEquals("Rate Us", text(dialog(), R.id.title));
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAStoreApp() {
        launch();
        click(R.id.rate);
        dialog().findViewById(R.id.btn_red).performClick();
        // With activity checks off, the store-app URI is started as is.
        assertEquals("market://details?id=com.qualalia.videodownloader", started().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.qualalia.videodownloader"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // checkActivities(true) makes startActivity fail for intents no activity resolves, so the
        // market URI now fails and the web store page, which has a browser registered, is started
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.rate);
        dialog().findViewById(R.id.btn_red).performClick();
        assertEquals(web.getData(), started().getData());
    }

    @Test
    public void shareAndMoreAppsStartTheirIntents() {
        launch();
        click(R.id.share);
        Intent share = started();
        assertEquals("text/plain", share.getType());
        // The shared text carries the store details link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.qualalia.videodownloader"));
        click(R.id.more_app);
        // The second entry of the more-apps sheet opens another app's store page.
        dialog().findViewById(R.id.layout_app2).performClick();
        assertEquals("market://details?id=com.qualalia.networkspeedtest", started().getDataString());
    }

    @Test
    public void exitSheetFinishesAndADownloadOnlyMinimizes() {
        launch();
        // The flag is set directly; while it is true, exit only moves the task to the back and
        // shows no sheet.
        activity.downloading = true;
        click(R.id.exit);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        activity.downloading = false;
        click(R.id.exit);
        assertEquals("Do you want to exit ?", text(dialog(), R.id.title));
        dialog().findViewById(R.id.btn_red).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyOffersTheExitSheet() {
        launch();
        activity.onBackPressed();
        idle(0);
        assertEquals("Do you want to exit ?", text(dialog(), R.id.title));
        // Without a download, back shows the exit sheet and does not finish; closing the sheet
        // leaves the activity running.
        assertFalse(activity.isFinishing());
        dialog().findViewById(R.id.close).performClick();
        activity.downloading = true;
        activity.onBackPressed();
        // During a download, back moves the task to the back and still does not finish.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void interstitialsNeverServeAndLoadAgain() {
        launch();
        // One no-fill log is expected from the interstitial loaded at launch.
        waitFor(() -> logCount("MainActivity", "No fill.") == 1);
        click(R.id.history); // two interstitial calls: the button's and the empty history's
        assertEquals("No history found!", toast());
        waitFor(() -> logCount("MainActivity", "No fill.") == 3);
        // No interstitial is served, so no dialog remains showing.
        assertNull(dialog());
    }
}
