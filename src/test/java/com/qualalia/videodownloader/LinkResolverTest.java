/*
 * Drives MainActivity end to end against the local server. For each kind of site, a test serves a
 * page holding a video address, checks the page link as a user would, and expects the video sheet
 * to show the title, 720p and 2:05, plus a history entry for the page. Further tests cover direct
 * video links, the sheet's play, close and data-saving behaviour, and links that yield no video,
 * which must end in a failure toast.
 */
package com.qualalia.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LinkResolverTest extends AppTestBase {
    private String history() {
        // History is read as its stored JSON text; "[]" is the default when nothing has been
        // saved.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("message_logs", "[]");
    }

    /**
     * Serves the page (HOST standing for the server's address), checks its link as a user does
     * and expects the video sheet with the details of the direct URL the page carries.
     */
    private void assertResolves(String path, String html, String video, String title) {
        // HOST becomes the server's base URL without a trailing slash, so "HOST/v.mp4" turns into
        // an absolute address on this server.
        pages.put(path, new String[]{"text/html; charset=utf-8", html.replace("HOST", url(""))});
        serveVideo(video);
        launch();
        check(url(path));
        Dialog sheet = waitForVideoSheet();
        assertEquals(title, text(sheet, R.id.title_txt));
        assertEquals("720p", text(sheet, R.id.qualityTxt));
        assertEquals("2:05", text(sheet, R.id.video_duration));
        // The entry is matched on its JSON "link" field holding the page link that was checked,
        // not the video address.
        assertTrue(history().contains("\"link\":\"" + url(path) + "\""));
    }

    @Test
    public void facebookPrefersTheHdAddressInScriptData() {
        assertResolves("/www.facebook.com/watch/1",
                "<title>FB clip</title><script>{\"playable_url\":\"HOST/sd.mp4\","
                        + "\"playable_url_quality_hd\":\"HOST\\/v.mp4?a=1\\u0026b=2\"}</script>",
                "/v.mp4?a=1&b=2", "FB clip");
    }

    @Test
    public void twitterReadsThePlayerStreamMeta() {
        // The meta tag puts content before name, and the &amp; in the title must decode to "&".
        assertResolves("/x.com/someone/status/1",
                "<meta property=\"og:title\" content=\"Tweet &amp; video\">"
                        + "<meta content=\"HOST/v.mp4\" name=\"twitter:player:stream\">",
                "/v.mp4", "Tweet & video");
    }

    @Test
    public void instagramReadsVideoUrl() {
        // Spaces around the colon in the script data must still match the key pattern.
        assertResolves("/www.instagram.com/reel/1",
                "<meta property=\"og:title\" content=\"Reel\"><script>\"video_url\": \"HOST/v.mp4\"</script>",
                "/v.mp4", "Reel");
    }

    @Test
    public void teraboxReadsDlink() {
        assertResolves("/www.terafileshare.com/s/1",
                "<title>Tera file</title><script>{\"dlink\":\"HOST/v.mp4\"}</script>", "/v.mp4", "Tera file");
    }

    @Test
    public void tiktokReadsPlayAddr() {
        assertResolves("/www.tiktok.com/@someone/video/1",
                "<title>Tok</title><script>{\"playAddr\":\"HOST/v.mp4\"}</script>", "/v.mp4", "Tok");
    }

    @Test
    public void otherSitesUseTheOgVideoTagOrTheVideoElement() {
        // The relative src "../v.mp4" resolves against /videos.example/page to /v.mp4 on the same
        // server.
        assertResolves("/videos.example/page",
                "<title>Page</title><video controls><source src=\"../v.mp4\" type=\"video/mp4\"></video>",
                "/v.mp4", "Page");
        // Destroying the first activity lets the second call launch a fresh one, while the server
        // and the pages map stay in place.
        controller.destroy();
        assertResolves("/videos.example/og",
                "<title>Og</title><meta property=\"og:video:secure_url\" content=\"HOST/v.mp4\">",
                "/v.mp4", "Og");
    }

    @Test
    public void aDirectVideoLinkIsItsOwnResult() {
        // A link whose Content-Type is video/mp4 is the video itself, titled by its last path
        // segment.
        serveVideo("/clip.mp4");
        launch();
        check(url("/clip.mp4"));
        assertEquals("clip.mp4", text(waitForVideoSheet(), R.id.title_txt));
        controller.destroy();
        serveVideo("/www.dropbox.com/box.mp4"); // a host ending in x.com is not Twitter's
        launch();
        check(url("/www.dropbox.com/box.mp4"));
        assertEquals("box.mp4", text(waitForVideoSheet(), R.id.title_txt));
    }

    @Test
    public void videoSheetPlaysClosesWithConfirmAndHonoursDataSaving() {
        // Data saving is switched on before launch, so the sheet's thumbnail is expected to be the
        // data_saving drawable.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("data_saving_mode", true).commit();
        serveVideo("/clip.mp4");
        launch();
        check(url("/clip.mp4"));
        Dialog sheet = waitForVideoSheet();
        ImageView thumbnail = sheet.findViewById(R.id.img_view);
        assertEquals(R.drawable.data_saving, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        sheet.findViewById(R.id.playvideo).performClick();
        // Play starts an activity that carries the direct URL and the title as extras.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(url("/clip.mp4"), play.getStringExtra("video_url"));
        assertEquals("clip.mp4", play.getStringExtra("video_name"));
        // Closing asks for confirmation; the sheet stays open until the positive button is pressed
        // and the looper runs.
        sheet.findViewById(R.id.close).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aPageWithoutVideoFailsWithoutHistory() {
        pages.put("/www.facebook.com/empty", new String[]{"text/html", "<title>Nothing</title>"});
        launch();
        check(url("/www.facebook.com/empty"));
        // The failure toast appears only after the background fetch has finished, so the test
        // waits for it.
        waitFor(() -> "Sorry, failed to fetch video URL.\nPlease try again.".equals(toast()));
        // Moving the clock 700 ms lets a delayed dismissal run before the dialog is checked.
        idle(700);
        assertFalse(dialog().isShowing());
        assertEquals("[]", history());
    }

    @Test
    public void aTeraboxErrorReachesOnError() {
        launch();
        // This path is not in pages, so the server answers 404 and the page read fails with an
        // IOException.
        check(url("/www.terafileshare.com/missing"));
        waitFor(() -> "Sorry, failed to fetch video URL.\nPlease try again.".equals(toast()));
        // The dialog's info text shows the failure first, and the dialog is gone after a second of
        // looper time.
        assertEquals("Failed to fetch video URL", text(dialog(), R.id.info));
        idle(1000);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void anotherSitesPageWithoutVideoFails() {
        pages.put("/videos.example/none", new String[]{"text/html", "<title>None</title>"});
        launch();
        check(url("/videos.example/none"));
        // A site without its own fetcher reports failure with a different toast text and saves no
        // history.
        waitFor(() -> "Failed to fetch video link".equals(toast()));
        assertEquals("[]", history());
    }
}
