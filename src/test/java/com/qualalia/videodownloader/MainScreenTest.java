package com.qualalia.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {
    @Test
    public void opensWithDateCopyrightAndHiddenDownloadPanel() {
        launch();
        assertTrue(((TextView) activity.findViewById(R.id.cr)).getText().toString().startsWith("Copyright © 2024 - "));
        assertTrue(((TextView) activity.findViewById(R.id.cr1)).getText().toString().contains("Video Downloader"));
        assertEquals(View.GONE, activity.findViewById(R.id.download_info).getVisibility());
    }
}
