package com.qualalia.videodownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity as the launcher does and serves made-up pages from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Path to {content type, body}; a path that is not here answers 404. */
    protected final Map<String, String[]> pages = new ConcurrentHashMap<>();
    protected HttpServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the bound port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String[] page = pages.get(exchange.getRequestURI().getPath());
            // A missing path gets an empty body and no Content-Type header.
            byte[] body = page == null ? new byte[0] : page[1].getBytes("UTF-8");
            if (page != null) exchange.getResponseHeaders().add("Content-Type", page[0]);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // For HEAD, -1 tells the server that no body follows. The status and Content-Type
            // still reach the client, so a HEAD check sees video/mp4 without the bytes.
            exchange.sendResponseHeaders(page == null ? 404 : 200, head ? -1 : body.length);
            // Closing the body stream ends the exchange, even when nothing is written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Serves 1536 bytes of video at path, with the height and duration a device would read. */
    protected void serveVideo(String path) {
        // Pages are keyed by path alone because the handler looks up getPath(), which drops the
        // query. The 1536 bytes are what VideoUtils formats as "1.50 KB" (1536 / 1024 = 1.5).
        pages.put(path.split("\\?")[0], new String[]{"video/mp4", new String(new char[1536]).replace('\0', 'v')});
        // Metadata is keyed by the full URL with its query, since the retriever is given the whole
        // address.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(url(path),
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(url(path),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
    }

    /** Waits for the video sheet to show the details of the direct URL. */
    protected Dialog waitForVideoSheet() {
        // The view can exist before its text is set, so the wait also requires the size produced
        // by serveVideo's 1536 bytes.
        waitFor(() -> dialog().findViewById(R.id.sizeTxt) != null && text(dialog(), R.id.sizeTxt).equals("1.50 KB"));
        return dialog();
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected MainActivity launch(Intent intent) {
        // setup() drives the activity through create, start and resume with the given intent.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Leaves out the notification permission request, so tests see the app's own intents.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        return activity;
    }

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Runs the main looper, with the clock moving on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 15-second limit is wall-clock time, so a background fetch that never finishes fails
        // the test with "timed out" instead of looping forever.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms so delayed posts can run. The short sleep
            // gives background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected void check(String input) {
        ((android.widget.EditText) activity.findViewById(R.id.link)).setText(input);
        click(R.id.b1);
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, so this assert fails on
        // a view that does nothing.
        assertTrue(view.performClick());
        // Runs whatever the click posted to the main looper without moving the clock.
        idle(0);
    }
}
