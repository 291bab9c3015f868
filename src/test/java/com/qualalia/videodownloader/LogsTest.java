/*
 * Exercises the download flow and the history and downloads lists of the main screen under
 * Robolectric, with pages and media answered by the shared local test server. pickFileForDownload
 * drives a download up to the document picker and returns the file handed back as its result. Each
 * download test can change the server or permissions at the moment the copy is about to start. The
 * list tests seed the logs as Gson JSON arrays in the default SharedPreferences through store,
 * then open a list from its button. They check rows, long-press menus, playback intents, clipboard
 * text and deletions, and read the stored JSON back through stored.
 */
package com.qualalia.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class LogsTest extends AppTestBase {
    /**
     * Returns the raw JSON stored under key, or null once the key has been removed, which the
     * delete-all checks rely on.
     */
    private String stored(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /**
     * Writes the entries as one JSON array in the given order; commit writes synchronously, so the
     * screen launched next already reads them.
     */
    private static void store(String key, Object... entries) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, new Gson().toJson(Arrays.asList(entries))).commit();
    }

    private ListView openList(int button) {
        click(button);
        return dialog().findViewById(R.id.logs_list_view);
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row through the adapter instead of reading a laid-out child, so any
        // position can be read without measuring the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an option of the menu that opens. */
    private void longPress(ListView list, int position, int option) {
        // The listener is called directly with a null view; the first idle lets the options menu
        // appear, and the second lets the chosen action run.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle(0);
        ((AlertDialog) dialog()).getListView().performItemClick(null, option, option);
        idle(0);
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // start, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String clipboard() {
        ClipboardManager manager = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Expects a clip to be set and reads its first item as text.
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Notification notification(String title) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches posted notifications by their title extra and returns null when none has it, so
        // callers assert non-null.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    /** Resolves a TikTok page to /v.mp4, presses Download, runs beforePick and picks a new file. */
    private File pickFileForDownload(Runnable beforePick) throws Exception {
        // Granted up front so the completion notification can be posted; a test may deny it again
        // inside beforePick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The page's script carries a playAddr pointing at /v.mp4, which is the address the check
        // resolves for the video.
        pages.put("/www.tiktok.com/@a/video/1", new String[]{"text/html",
                "<title>Tok</title><script>{\"playAddr\":\"" + url("/v.mp4") + "\"}</script>"});
        serveVideo("/v.mp4");
        launch();
        check(url("/www.tiktok.com/@a/video/1"));
        waitForVideoSheet().findViewById(R.id.save).performClick();
        // The hook runs after Download is pressed but before the picker result arrives, so
        // whatever it changes is in place when the copy starts.
        beforePick.run();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // createTempFile leaves the file empty, so its length afterwards shows how many bytes the
        // copy wrote; zero means none.
        File file = File.createTempFile("picked", ".mp4", activity.getCacheDir());
        file.deleteOnExit();
        // Delivering the file URI as the picker result hands the destination to the activity.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    @Test
    public void downloadCopiesToThePickedFileNotifiesAndLogs() throws Exception {
        File file = pickFileForDownload(() -> {});
        // Still true right after the pick, so the copy runs in the background and the test must
        // wait for the flag to clear.
        assertTrue(activity.downloading);
        waitFor(() -> !activity.downloading);
        // 1536 bytes are expected; the log entry below shows them as 1536 / 1024 = 1.50 KB.
        assertEquals(1536, file.length());
        assertTrue(notification("✅ Download Complete") != null);
        assertEquals("Video saved successfully!", toast());
        assertEquals(View.GONE, activity.findViewById(R.id.download_info).getVisibility());
        String log = stored("download_logs");
        // The entry keeps the page link and the resolved download link apart, and marks success
        // with ✅.
        assertTrue(log, log.contains("\"size\":\"1.50 KB\",\"link\":\"" + url("/www.tiktok.com/@a/video/1")
                + "\",\"downloadlink\":\"" + url("/v.mp4") + "\",\"duration\":\"2:05\",\"quality\":\"720p\",\"info\":\"✅\""));
    }

    @Test
    public void aServerErrorNotifiesAndLogsTheFailure() throws Exception {
        // Removing /v.mp4 after the picker opens makes the copy's request fail, although the
        // earlier resolution still found the video.
        File file = pickFileForDownload(() -> pages.remove("/v.mp4"));
        waitFor(() -> !activity.downloading);
        // Nothing is written on failure, and the entry is logged with the ❎ marker.
        assertEquals(0, file.length());
        assertTrue(notification("❌ Download Failed") != null);
        assertTrue(stored("download_logs").contains("\"info\":\"❎\""));
    }

    @Test
    public void withoutNotificationPermissionTheDownloadStillRuns() throws Exception {
        // Denied after Download is pressed; the copy and its toast still complete without the
        // permission.
        File file = pickFileForDownload(() -> shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.POST_NOTIFICATIONS));
        waitFor(() -> !activity.downloading);
        assertEquals(1536, file.length());
        assertEquals("Video saved successfully!", toast());
    }

    @Test
    public void aLinkCheckedDuringTheCopyLeavesTheEntryOfTheDownload() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Replaces the /v.mp4 handler with one that declares 1536 bytes, sends 1000, then blocks
        // on the latch before the last 536, holding the copy open.
        pickFileForDownload(() -> server.createContext("/v.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 1536);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1000]);
                out.flush();
                release.await();
                out.write(new byte[536]);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interrupt is wrapped.
                throw new IOException(e);
            }
        }));
        // Checking another link while the copy is stalled must not change which page link the
        // download's entry records.
        check(url("/videos.example/other"));
        release.countDown();
        waitFor(() -> !activity.downloading);
        assertTrue(stored("download_logs").contains("\"link\":\"" + url("/www.tiktok.com/@a/video/1") + "\""));
    }

    @Test
    public void historyListsNewestFirstAndRechecksOnTap() {
        // Stored oldest first and shown reversed, so position 0 is New and position 1 is Old.
        store("message_logs", new HistoryHolder("Old", "https://youtu.be/old"), new HistoryHolder("New", url("/page")));
        launch();
        ListView list = openList(R.id.history);
        assertEquals("New", row(list, 0, R.id.log_title));
        assertEquals(url("/page"), row(list, 0, R.id.log_url));
        // A just-stored entry shows its age in seconds, singular or plural.
        assertTrue(row(list, 0, R.id.log_date).matches("\\d+ seconds? ago"));
        // Tapping Old re-checks its link, which the main screen refuses with the policy toast.
        list.performItemClick(null, 1, 1);
        assertEquals("Downloading videos from YouTube is not supported due to their policy.", toast());
    }

    @Test
    public void historyPlaysOnlyStreamLinks() {
        serveVideo("/v.mp4");
        pages.put("/page", new String[]{"text/html", "<title>Page</title>"});
        // Stored Page then Video, so after the reversal position 0 is the video link and position
        // 1 the HTML page.
        store("message_logs", new HistoryHolder("Page", url("/page")), new HistoryHolder("Video", url("/v.mp4")));
        launch();
        ListView list = openList(R.id.history);
        longPress(list, 0, 0);
        // The player does not start at once, so the test polls for the started intent instead of
        // reading it straight away.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent play = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url("/v.mp4"), play.getStringExtra("video_url"));
        assertEquals("Video", play.getStringExtra("video_name"));
        longPress(list, 1, 0);
        // The HTML page is not a stream, so a toast appears instead and no activity intent is
        // queued.
        waitFor(() -> "This is not a valid video stream link.".equals(toast()));
        assertNull(nextStarted());
    }

    @Test
    public void historyCopiesAndDeletes() {
        // After the reversal position 1 is A; menu option 1 copies its link and option 2 asks to
        // delete it.
        store("message_logs", new HistoryHolder("A", "https://a.example/1"), new HistoryHolder("B", "https://b.example/2"));
        launch();
        ListView list = openList(R.id.history);
        longPress(list, 1, 1);
        assertEquals("https://a.example/1", clipboard());
        longPress(list, 1, 2);
        assertEquals("Delete This Item ?", text(dialog(), R.id.title));
        // The red button confirms: the stored JSON loses A, keeps B, and the open list shrinks to
        // one row.
        dialog().findViewById(R.id.btn_red).performClick();
        assertFalse(stored("message_logs").contains("a.example"));
        assertTrue(stored("message_logs").contains("b.example"));
        assertEquals(1, list.getAdapter().getCount());
        // The delete-all button sits in the same dialog as the list and is reached through its
        // root view.
        list.getRootView().findViewById(R.id.del).performClick();
        assertEquals("Delete All Data ?", text(dialog(), R.id.title));
        dialog().findViewById(R.id.btn_red).performClick();
        // Deleting everything removes the key rather than storing an empty array, and the button
        // then toasts instead of opening an empty list.
        assertNull(stored("message_logs"));
        click(R.id.history);
        assertEquals("No history found!", toast());
    }

    @Test
    public void downloadsListRowsAndTheirActions() {
        // First is stored before Second, so Second is row 0 with its size, quality, duration and ✅
        // marker.
        store("download_logs",
                new DownloadHolder("First", "75.00 MB", "https://youtu.be/first", "https://cdn.example/1.mp4", "1:00", "480p", "❎"),
                new DownloadHolder("Second", "900.00 KB", "https://b.example/2", "https://cdn.example/2.mp4", "0:30", "720p", "✅"));
        launch();
        ListView list = openList(R.id.download_view);
        assertEquals("Second", row(list, 0, R.id.log_title));
        assertEquals("900.00 KB", row(list, 0, R.id.log_size));
        assertEquals("720p", row(list, 0, R.id.log_quality));
        assertEquals("0:30", row(list, 0, R.id.video_duration));
        assertEquals("✅", row(list, 0, R.id.log_info));
        assertTrue(row(list, 0, R.id.log_date).endsWith(" ago"));

        // A tap plays the stored download link, not the page link.
        list.performItemClick(null, 0, 0);
        assertEquals("https://cdn.example/2.mp4", nextStarted().getStringExtra("video_url"));
        // Long-press options are 0 play the download link, 1 re-check the page link, 2 copy the
        // page link, 3 delete.
        longPress(list, 1, 0);
        assertEquals("https://cdn.example/1.mp4", nextStarted().getStringExtra("video_url"));
        longPress(list, 1, 2);
        assertEquals("https://youtu.be/first", clipboard());
        longPress(list, 1, 1);
        assertEquals("Downloading videos from YouTube is not supported due to their policy.", toast());

        ListView again = openList(R.id.download_view);
        // On the reopened list, option 3 on row 0 deletes Second once the red button confirms.
        longPress(again, 0, 3);
        dialog().findViewById(R.id.btn_red).performClick();
        assertFalse(stored("download_logs").contains("Second"));
        again.getRootView().findViewById(R.id.del).performClick();
        dialog().findViewById(R.id.btn_red).performClick();
        assertNull(stored("download_logs"));
        // With the key gone, the Downloads button toasts instead of opening a list.
        click(R.id.download_view);
        assertEquals("No Downloads found!", toast());
    }
}
