/*
 * Runs a video-link downloader screen. A link can come from the clipboard, a share intent, the
 * input box or a saved entry, and it goes to Check. Check posts it to a remote endpoint and passes
 * it, by host, to a fetcher on a background thread while a timed loading sheet runs. A fetched
 * title and direct URL reach GetVideo through StopLoading, and the details sheet it opens loads
 * metadata on a single-thread executor. Download opens the system document creator, and the chosen
 * URI returns in onActivityResult, where downloadVideo copies the stream on a worker thread and
 * reports progress to a notification and an on-screen panel. Fetched links and finished or failed
 * downloads are kept as Gson JSON lists in default SharedPreferences under "message_logs" and
 * "download_logs", and two inner adapters show them newest first.
 */
package com.qualalia.videodownloader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.imaginativeworld.oopsnointernet.callbacks.ConnectionCallback;
import org.imaginativeworld.oopsnointernet.dialogs.signal.DialogPropertiesSignal;
import org.imaginativeworld.oopsnointernet.dialogs.signal.NoInternetDialogSignal;

/**
 * Holds all screen state in fields and builds each dialog when it is needed. View work runs on the
 * main thread. Network, metadata and file work runs on new threads, a single-thread executor or
 * fetcher callbacks, and the results come back through runOnUiThread or a main-looper Handler.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Bound once by id in onCreate. The click listeners attached there are the entry points for
     * every other flow in this class.
     */
    ImageView Download_View, Info, Rate, Close, clipButton, shareButton, MoreApp, historyButton, App_Settings;
    TextView copyrightText, infoText;
    LinearLayout Nointernet, D_Info;
    EditText InputLink;
    Button checkButton;
    /**
     * Links openFilePicker's startActivityForResult to the matching branch in onActivityResult;
     * any other request code is ignored there.
     */
    private static final int FILE_PICKER_REQUEST_CODE = 1001;
    /**
     * One-shot interstitial. loadAd sets it when a load succeeds, and it goes back to null once
     * the ad is dismissed or fails to show. Null means no ad is ready, so showInterstitial loads
     * one instead of showing.
     */
    private InterstitialAd mInterstitialAd;
    private static final String AD_Interstitial_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * True from the start of downloadVideo until resetDownloadUI runs after success or failure.
     * ExitApp reads it and moves the task to the back instead of offering to finish the app during
     * a copy.
     */
    boolean downloading = false;
    /**
     * Title, status text and progress bar of the on-screen download panel inside D_Info. They are
     * hidden in onCreate, shown and filled by updateDownloadProgress, and hidden again by
     * resetDownloadUI.
     */
    TextView D_T, D_I;
    ProgressBar D_P;
    /**
     * Created lazily by initVolley on the first PostUrl and reused for every later request.
     */
    private RequestQueue requestQueue;
    private static final String TAG = "MainActivity";
    /**
     * The current loading sheet and its inflated view. Each ShowLoading replaces both, so fetch
     * callbacks and StopLoading always act on the newest sheet.
     */
    private BottomSheetDialog loadingDialog;
    private View loadingDialogView;
    /**
     * Reset to false by ShowLoading and set to true by StopLoading. The delayed status texts and
     * the 15 s timeout in ShowLoading read it so they stay quiet once a result has arrived.
     */
    private boolean isLoadingStopped = false;
    /**
     * Direct URL of the details sheet now open. GetVideo refuses a second sheet for the same URL
     * until Close→Yes or Download sets this back to null.
     */
    private String lastVideoId = null;
    /**
     * Hand-off values. Check sets VideoInputurl and openFilePicker sets the rest; downloadVideo
     * reads them after the picker returns, because the chosen URI arrives in a later callback.
     */
    private String VideoDownloadurl, VideoGetTitle, VideoInputurl, VideoDuration, VideoSize, VideoQuality;



    /**
     * Binds the views, fills the footer texts, and sets up the offline dialog, the permission
     * request and ads. It then attaches every listener and finally handles a text share that
     * launched the activity. A link found in that share is checked at once, so its loading sheet
     * opens during creation.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // With decor fitting turned off, the layout draws under the status and navigation bars.
        // The insets listener below gives that space back as padding, so the two steps must stay
        // together.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        View rootView = findViewById(R.id.root_layout);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // Pads the root by the status-bar top inset and the navigation-bar bottom inset only;
            // left and right insets are ignored. Returning the insets unconsumed lets child views
            // receive them as well.
            v.setPadding(0, statusBarInsets.top, 0, navBarInsets.bottom);
            return insets;
        });

// Transparent colors for bars
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

// Keep screen awake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        checkButton = findViewById(R.id.b1);
        InputLink = findViewById(R.id.link);
        MoreApp = findViewById(R.id.more_app);
        App_Settings = findViewById(R.id.settings);

        //Button
        clipButton = findViewById(R.id.clip);
        shareButton = findViewById(R.id.share);
        historyButton = findViewById(R.id.history);
        Info = findViewById(R.id.info);
        Rate = findViewById(R.id.rate);
        Close = findViewById(R.id.exit);
        Download_View = findViewById(R.id.download_view);


        //Info
        copyrightText = findViewById(R.id.cr);
        infoText = findViewById(R.id.cr1);
        Nointernet = findViewById(R.id.no_internet);

        D_Info = findViewById(R.id.download_info);
        // The download panel and its three children start hidden and appear only when
        // updateDownloadProgress gets its first progress step.
        D_Info.setVisibility(View.GONE);

        D_T = findViewById(R.id.title_txt);
        D_T.setVisibility(View.GONE);

        D_I = findViewById(R.id.info_txt);
        D_I.setVisibility(View.GONE);

        D_P = findViewById(R.id.pro_bar);
        D_P.setVisibility(View.GONE);




// Get the current date and time
        Calendar calendar = Calendar.getInstance();
        // No locale is passed, so month and weekday names follow the device's default locale; the
        // '|' characters in the pattern print as written.
        SimpleDateFormat dateFormat = new SimpleDateFormat("| yyyy (MM-MMM) dd, EEEE |");
        String currentDate = dateFormat.format(calendar.getTime()); // Format the current date

// Set the custom text with the current date
        infoText.setText(currentDate +
                "\n \uD83C\uDFA5 Video Downloader - Fast & Easy Downloading \uD83D\uDCE5" +
                "\nEnjoy your favorite videos offline, anytime, anywhere! \uD83D\uDCF2 " +
                "\n Thank You ");


// Get the current year
        Calendar calendar1 = Calendar.getInstance();
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        String yearSuffix = yearFormat.format(calendar1.getTime());

// Set the custom text with the current year appended
        copyrightText.setText("Copyright \u00A9 2024 - " + yearSuffix + " \n Example Studio \n All Rights Reserved.");


        // Build NoInternetDialog
        NoInternetDialogSignal.Builder builder = new NoInternetDialogSignal.Builder(
                this,
                getLifecycle()
        );

        // Customize dialog properties
        DialogPropertiesSignal properties = builder.getDialogProperties();
        // The callback body is empty, so connection changes only drive the library's own dialog
        // and nothing else in this activity reacts to them.
        properties.setConnectionCallback(new ConnectionCallback() {
            @Override
            public void hasActiveConnection(boolean hasActiveConnection) {
            }
        });

        // Not cancelable, so the user cannot dismiss the dialog while offline; it stays until the
        // library sees a connection.
        properties.setCancelable(false);
        properties.setNoInternetConnectionTitle("No Internet");
        properties.setNoInternetConnectionMessage("Please Check your Internet connection and try again");
        properties.setShowInternetOnButtons(true);
        properties.setPleaseTurnOnText("Please turn on");
        properties.setWifiOnButtonText("Wi-Fi");
        properties.setMobileDataOnButtonText("Mobile data");

        properties.setOnAirplaneModeTitle("No Internet");
        properties.setOnAirplaneModeMessage("You have turned on the airplane mode.");
        properties.setPleaseTurnOffText("Please turn off");
        properties.setAirplaneModeOffButtonText("Airplane mode");
        // Every property is set before build(). The getLifecycle() passed to the builder ties the
        // dialog to this activity's lifecycle.
        properties.setShowAirplaneModeOffButtons(true);

        // Create the NoInternetDialog
        builder.build();


        // Check for notification permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Posting notifications needs a runtime grant only from API 33, so older versions skip
            // the request entirely.
            setupPermissions();

        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Loads the banner in the main layout. Any exception there is swallowed inside
        // loadbanerads.
        loadbanerads();

        // Starts loading an interstitial now, so the first showInterstitial call can show one
        // instead of only starting a load.
        loadAd();



//clip
        clipButton.setOnClickListener(v -> {
            // Clear the current text in InputLink before pasting new content
            InputLink.setText(null);

            // Get the clipboard manager
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // getPrimaryClip returns null when there is no clip. The null and item-count checks
            // below send both cases to the "Clipboard is empty" toast.
            ClipData clipData = clipboard.getPrimaryClip();

            // Check if clipboard has data
            if (clipData != null && clipData.getItemCount() > 0) {
                // Get text from the first item in the ClipData (non-text clips have no text)
                CharSequence clipText = clipData.getItemAt(0).getText();
                String clippedText = clipText != null ? clipText.toString() : null;

                // Extract link from the text using a regex pattern
                if (clippedText != null) {
                    // Keeps only the first http or https URL in the clip and drops the text around
                    // it; no URL gives null and the "Link not found" toast.
                    String link = extractLink(clippedText);

                    if (link != null) {
                        InputLink.setText(link);
                        // Reads the link back from the box and trims it, so Check gets exactly
                        // what the user now sees.
                        Check(InputLink.getText().toString().trim());
                    } else {
                        showInterstitial();
                        Toasty.info(getApplicationContext(), "Link not found in clipboard.").show();
                    }
                } else {
                    showInterstitial();
                    Toasty.info(getApplicationContext(), "Link not found in clipboard.").show();
                }
            } else {
                showInterstitial();
                Toasty.info(getApplicationContext(), "Clipboard is empty").show();
            }
        });




// History
        historyButton.setOnClickListener(v -> {
            showInterstitial();
            showMessageLogs();
        });

// Show Downloads
        Download_View.setOnClickListener(v -> {
            showInterstitial();
            showDownloadLogs();
        });


        shareButton.setOnClickListener(v -> Sharelink());

        Rate.setOnClickListener(v -> RateApp());

        Close.setOnClickListener(v -> ExitApp());

        Info.setOnClickListener(v -> showAppInfoDialog());

        MoreApp.setOnClickListener(v -> More_App());
        App_Settings.setOnClickListener(v->App_Settings_Menu());


// Get the intent that started this activity
        Intent intent = getIntent();

// Check if the intent is an ACTION_SEND intent (from shareable intent or share app)
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
            // Check if the shared content is a text link
            if ("text/plain".equals(intent.getType())) {
                // Retrieve the shared text
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

                // Reached only for an ACTION_SEND of type text/plain on the launching intent. The
                // link then takes the same extract-and-Check path as the clipboard button.
                if (sharedText != null) {
                    // Extract link from the shared text using a regex pattern
                    String link = extractLink(sharedText);

                    if (link != null) {
                        // Set the extracted link to InputLink EditText
                        InputLink.setText(link);
                        Check(InputLink.getText().toString().trim());
                    } else {
                        showInterstitial();
                        Toasty.info(getApplicationContext(), "Link not found in shared text.").show();
                    }
                } else {
                    showInterstitial();
                    Toasty.info(getApplicationContext(), "No shared text found.").show();
                }
            } else {
                showInterstitial();
                Toasty.info(getApplicationContext(), "Shared content is not link.").show();
            }
        }


// Check button
        checkButton.setOnClickListener(v -> {
            // Close the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hides the keyboard with the button's window token. Check hides it again through
                // the focused view, so either path closes it.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            Check(InputLink.getText().toString().trim()); // Pass the extracted input value to the Check method
        });





    }

    /**
     * Settings sheet with a data-saving switch. Each toggle is written at once with apply().
     * loadVideoInfo and DownloadAdapter read the flag when they bind a thumbnail, so images
     * already on screen keep their look until they are rebound.
     */
    private void App_Settings_Menu() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_app_settings);
        // Back and outside taps do not close the sheet. The Close button is the only way out and
        // also calls showInterstitial.
        bottomSheetDialog.setCancelable(false);


        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button Close = bottomSheetDialog.findViewById(R.id.close);

        SwitchCompat dataSavingSwitch = bottomSheetDialog.findViewById(R.id.switchDataSaving);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean dataSavingEnabled = prefs.getBoolean("data_saving_mode", false);
        dataSavingSwitch.setChecked(dataSavingEnabled);

        dataSavingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.edit().putBoolean("data_saving_mode", isChecked).apply();
        });


        //Adview
        try {
            // Any exception from a missing ad view or from the ad request is swallowed, so the
            // sheet still opens.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }


        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }



    /**
     * Promotion sheet. Each row opens a fixed store listing through OpenPlayLink and closes the
     * sheet; Close dismisses it with an interstitial.
     */
    private void More_App() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(R.layout.popup_more_app);
        bottomSheetDialog.setCancelable(false);

        // Initialize UI components
        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button close = bottomSheetDialog.findViewById(R.id.close);
        LinearLayout layoutApp1 = bottomSheetDialog.findViewById(R.id.layout_app1);
        LinearLayout layoutApp2 = bottomSheetDialog.findViewById(R.id.layout_app2);

        // Load AdMob Banner Ad
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }

        // App 1 - Redirect to Play Store
        layoutApp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackage1 = "com.qualalia.allchat";
                OpenPlayLink(appPackage1);
                bottomSheetDialog.dismiss();
            }
        });

        // App 2 - Redirect to Play Store
        layoutApp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackage2 = "com.qualalia.networkspeedtest";
                OpenPlayLink(appPackage2);
                bottomSheetDialog.dismiss();
            }
        });

// Close button
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }


    /**
     * Tries the market: scheme first so an installed store app opens the listing. If no activity
     * handles it, the ActivityNotFoundException branch opens the listing's web page instead.
     */
    private void OpenPlayLink(String packageName) {

        try {
            // Open in the Play Store app
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(webIntent);
        }


    }


    //get input url data
    private void Check(String input) {
        // Entry point for every link source. An empty string, or one that starts with a space,
        // gets an error toast and nothing else. Most callers trim first, so the space test only
        // matters for untrimmed input such as the download log's "Download Again" option.
        if (input.isEmpty() || input.startsWith(" ")) {
            Toasty.error(getApplicationContext(), "Please enter a URL..").show();
            showInterstitial();
        } else {

            // PostUrl runs before the host tests, so every non-empty input is posted, including
            // links refused just below.
            PostUrl(input);

            // Saved here so downloadVideo can record which input link a later download came from.
            VideoInputurl = input;

            // A plain substring test on the whole input. Matching links are cleared from the box
            // and stop here after the toast and interstitial.
            if (input.contains("youtube.com") || input.contains("youtu.be")) {
                Toasty.info(this, "Downloading videos from YouTube is not supported due to their policy.", Toasty.LENGTH_LONG).show();
                InputLink.setText(null);
                showInterstitial();
                return;
            }

            // Hides the keyboard through whichever view holds focus. With no focused view it is
            // left as it is.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusedView = getCurrentFocus();

            if (focusedView != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }


            // Hosts are matched as plain substrings anywhere in the input (x.com only as a whole
            // name, so dropbox.com is not Twitter's), so when several match, the first branch
            // wins. Input matching none of them goes to the generic checker.
            if (input.contains("facebook.com")) {
                fb(input);
            } else if (input.contains("twitter.com") || Pattern.compile("\\bx\\.com").matcher(input).find()) {
                twit(input);
            } else if (input.contains("instagram.com")) {
                ins(input);
            } else if (input.contains("terafileshare.com")) {
                tera(input);
            } else if (input.contains("tiktok.com")) {
                tik(input);
            } else {
                // The sheet opens before the scheme test so that the invalid-URL branch below has
                // a sheet for StopLoading to close straight away.
                ShowLoading();
                if (isVideoUrl(input)) {
                    // The generic checker reports through onResult. A null VideoData means it
                    // found nothing; otherwise its title and direct URL go on to the details
                    // sheet.
                    VideoUtilsMoreSite.checkVideoLink(input, new VideoUtilsMoreSite.VideoCheckCallback() {
                        @Override
                        public void onResult(VideoData videoData) {
                            // Moves to the main thread because the loading sheet, the toast and
                            // the input box are touched here.
                            runOnUiThread(() -> {
                                if (loadingDialogView != null) {
                                    TextView infoText = loadingDialogView.findViewById(R.id.info);
                                    if (infoText != null) {
                                        if (videoData != null) {
                                            infoText.setText("Video Link Successfully Fetched");
                                            // The 700 ms pause keeps the success text readable.
                                            // StopLoading then closes the sheet and, if both title
                                            // and URL are non-empty, opens GetVideo.
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> StopLoading(videoData.videoTitle, videoData.videoUrl), 700);
                                            // History stores the title with the original input
                                            // link, not the fetched direct URL, so replaying an
                                            // entry goes through Check again.
                                            saveLog(videoData.videoTitle, input);
                                        } else {
                                            infoText.setText("Failed to fetch video link");
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> StopLoading("", ""), 700);
                                            Toasty.error(MainActivity.this, "Failed to fetch video link", Toasty.LENGTH_LONG).show();
                                            InputLink.setText(null);
                                            showInterstitial();
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Invalid video URL
                    runOnUiThread(() -> {
                        // This already runs on the main thread, so runOnUiThread executes the
                        // block immediately and the sheet just opened closes at once.
                        StopLoading("", "");
                        Toasty.error(this, "Invalid video URL", Toasty.LENGTH_LONG).show();
                        InputLink.setText(null);
                        showInterstitial();
                    });
                }
            }
        }
    }


    /**
     * Endpoint that PostUrl sends each checked link to, together with device and country details.
     */
    private static final String API_URL = "https://www.videoapps.example/myapp_email/video_url.php";

    /**
     * The application context keeps the queue from holding this activity, and the null check means
     * the queue is created only once.
     */
    private void initVolley() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
    }

    /**
     * Fire-and-forget POST. Blank input is only logged, and so is the response or error, so
     * nothing in the UI waits on the request.
     */
    private void PostUrl(String inputUrl) {
        if (inputUrl == null || inputUrl.trim().isEmpty()) {
            Log.e("Volley", "Input URL is empty");
            return;
        }

        initVolley();

        // Read here on the calling thread and captured by getParams below.
        final String brandModel = Build.BRAND + "," + Build.MODEL;
        // Country code, a space, "| Apk", then the app's versionName with no space before it.
        final String country = getCountrySafe() + " " + "| Apk" +getAppVersion();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                response -> Log.d("Volley", "Success: " + response),
                error -> Log.e("Volley", "Error: " + error.toString())
        ) {
            @Override
            protected Map<String, String> getParams() {

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM dd | ");
                String currentDate = dateFormat.format(calendar.getTime()); // Format the current date
                Map<String, String> params = new HashMap<>();
                // The link travels as one string: the date in "yyyy MMM dd | " form, then the
                // trimmed input.
                params.put("url", currentDate + inputUrl.trim());
                params.put("brand", brandModel);
                params.put("country", country);
                return params;
            }
        };

        // A 5000 ms timeout with one retry. Volley adds timeout × multiplier on a retry, so with
        // 1.0 the retry gets 5000 + 5000 = 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }



    /**
     * Tries the network country, then the SIM country, then the default locale's country, moving
     * on whenever a step gives null or blank. An exception from the telephony service is printed,
     * and the locale fallback still runs.
     */
    public String getCountrySafe() {
        String countryCode = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                countryCode = telephonyManager.getNetworkCountryIso(); // Try network-based country
                if (countryCode == null || countryCode.trim().isEmpty()) {
                    countryCode = telephonyManager.getSimCountryIso(); // Try SIM-based country
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); // Don't crash on any exception
        }

        // Fallback to device locale if still null
        if (countryCode == null || countryCode.trim().isEmpty()) {
            // getCountry does not return null but can return "", so the result may be empty but is
            // never null.
            countryCode = Locale.getDefault().getCountry();
        }

        // Locale.US fixes the upper-casing rules, so "de" becomes "DE" whatever the device
        // language.
        return countryCode.toUpperCase(Locale.US);
    }





    public boolean isVideoUrl(String url) {
        return url.indexOf("https://") != -1 || url.indexOf("http://") != -1;
    }



    /**
     * Shows the sheet, runs the fetch on a new thread and handles the result on the main thread;
     * ins and fb follow the same shape. A null videoUrl in the returned VideoData marks failure.
     */
    private void tik(String url) {
        ShowLoading();
        new Thread(() -> {
            VideoData data = Tiktok.fetchTiktokVideoUrl(url);
            String videoUrl = data.videoUrl;
            String videoTitle = data.videoTitle;
            runOnUiThread(() -> {
                // On success: status text, then after 700 ms StopLoading with the title and URL,
                // which opens GetVideo. The link is also saved to history and the box cleared.
                if (videoUrl != null) {
                    if (loadingDialogView != null) {
                        TextView infoText = loadingDialogView.findViewById(R.id.info);
                        if (infoText != null) {
                            infoText.setText("Video Link Successfully Fetched");
                        }
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        StopLoading(videoTitle, videoUrl);
                    }, 700);
                    saveLog(videoTitle, url);
                    Toasty.success(this, "Video URL fetched successfully!", Toasty.LENGTH_SHORT).show();
                    InputLink.setText(null);
                } else {
                    if (loadingDialogView != null) {
                        TextView infoText = loadingDialogView.findViewById(R.id.info);
                        if (infoText != null) {
                            infoText.setText("Sorry, failed to fetch video URL.");
                        }
                    }
                    // On failure the sheet is left to the closing step below, and an interstitial
                    // shows alongside the error toast.
                    showInterstitial();
                    Toasty.error(this, "Sorry, failed to fetch video URL.\nPlease try again.", Toasty.LENGTH_SHORT).show();
                }

                // Runs on both paths. On success two StopLoading calls wait 700 ms. The one posted
                // first, carrying title and URL, runs first. This one then only sets the stopped
                // flag and clears the box: the sheet is already gone, and its empty title skips
                // GetVideo.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    StopLoading("", "");
                }, 700);

            });
        }).start();
    }

    /**
     * Works in two stages. The page title is looked up on a worker thread, then the fetch starts
     * from the main thread and reports through onSuccess or onError.
     */
    private void tera(String input) {
        ShowLoading();
        new Thread(() -> {
            try {
                // Blocks this worker thread until TitleUtils returns; the fetch cannot begin
                // before that.
                String videoTitle = TitleUtils.getPageTitle(input);

                // Now fetch the video URL
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Runs inside a main-looper post, so the fetch call itself begins on the main
                    // thread.
                    Terabox.fetchTeraboxVideoUrl(input, new Terabox.VideoUrlCallback() {
                        @Override
                        public void onSuccess(String videoUrl) {
                            if (loadingDialogView != null) {
                                TextView infoText = loadingDialogView.findViewById(R.id.info);
                                if (infoText != null) {
                                    infoText.setText("Video link successfully fetched");
                                }
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                StopLoading(videoTitle, videoUrl);
                            }, 700);
                            // History stores the title from the first stage with the original
                            // input link.
                            saveLog(videoTitle, input);
                            Toasty.success(MainActivity.this, "Video URL fetched successfully!", Toasty.LENGTH_SHORT).show();
                            InputLink.setText(null);
                            Log.d(TAG, "Fetched video URL: " + videoUrl);
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "Failed to load video URL", e);
                            if (loadingDialogView != null) {
                                TextView infoText = loadingDialogView.findViewById(R.id.info);
                                if (infoText != null) {
                                    infoText.setText("Failed to fetch video URL");
                                }
                            }
                            showInterstitial();
                            // On failure the sheet closes after 1000 ms, longer than the 700 ms
                            // used on the other paths.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                StopLoading("", "");
                            }, 1000);
                            Toasty.error(MainActivity.this, "Sorry, failed to fetch video URL.\nPlease try again.", Toasty.LENGTH_SHORT).show();
                        }
                    });
                });

            } catch (Exception e) {
                // Only exceptions from the title lookup or from posting reach this catch. Anything
                // thrown later inside the posted fetch runs on the main thread, outside this try.
                Log.e(TAG, "Unexpected error while fetching title or initiating fetch", e);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (loadingDialogView != null) {
                        TextView infoText = loadingDialogView.findViewById(R.id.info);
                        if (infoText != null) {
                            infoText.setText("An unexpected error occurred");
                        }
                    }
                    // Called directly and without delay, because this block already runs on the
                    // main thread.
                    StopLoading("", "");
                    Toasty.error(this, "Something went wrong. Try again.", Toasty.LENGTH_SHORT).show();
                });
            }
        }).start();
    }



    /**
     * Same flow as tik, with its own fetcher supplying both title and URL in one VideoData; a null
     * URL means failure.
     */
    private void ins(String url) {
        ShowLoading();
        new Thread(() -> {
            VideoData data = Instagram.fetchInstagramVideoUrl(url);
            String videoUrl = data.videoUrl;
            String videoTitle = data.videoTitle;
            runOnUiThread(() -> {
                if (videoUrl != null) {
                    if (loadingDialogView != null) {
                        TextView infoText = loadingDialogView.findViewById(R.id.info);
                        if (infoText != null) {
                            infoText.setText("Video Link Successfully Fetched");
                        }
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        StopLoading(videoTitle, videoUrl);
                    }, 700);
                    saveLog(videoTitle, url);
                    Toasty.success(this, "Video URL fetched successfully!", Toasty.LENGTH_SHORT).show();
                    InputLink.setText(null);
                } else {
                    if (loadingDialogView != null) {
                        TextView infoText = loadingDialogView.findViewById(R.id.info);
                        if (infoText != null) {
                            infoText.setText("Sorry, failed to fetch video URL.");
                        }
                    }
                    showInterstitial();
                    Toasty.error(this, "Sorry, failed to fetch video URL.\nPlease try again.", Toasty.LENGTH_SHORT).show();
                }

                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    StopLoading("", "");
                }, 700);

            });
        }).start();
    }




    /**
     * Unlike tik, the title and the URL come from two separate calls, both on the worker thread,
     * so the title lookup delays the fetch. A null URL means failure even when a title was found.
     */
    private void twit(String url) {
        ShowLoading();
        new Thread(() -> {
            String videoTitle = TitleUtils.getPageTitle(url);
            String videoUrl = Twitter.fetchTwitterVideoUrl(url);
            runOnUiThread(() -> {
                if (videoUrl != null) {
                    if (loadingDialogView != null) {
                        TextView infoText = loadingDialogView.findViewById(R.id.info);
                        if (infoText != null) {
                            infoText.setText("Video Link Successfully Fetched");
                        }
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        StopLoading(videoTitle, videoUrl);
                    }, 700);
                    saveLog(videoTitle, url);
                    Toasty.success(this, "Video URL fetched successfully!", Toasty.LENGTH_SHORT).show();
                    InputLink.setText(null);
                } else {
                    if (loadingDialogView != null) {
                        TextView infoText = loadingDialogView.findViewById(R.id.info);
                        if (infoText != null) {
                            infoText.setText("Sorry, failed to fetch video URL.");
                        }
                    }
                    showInterstitial();
                    Toasty.error(this, "Sorry, failed to fetch video URL.\nPlease try again.", Toasty.LENGTH_SHORT).show();
                }

                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    StopLoading("", "");
                }, 700);

            });
        }).start();
    }




    /**
     * Same flow as tik, with its own fetcher supplying title and URL together in one VideoData.
     */
    private void fb(String url) {
        ShowLoading();
        new Thread(() -> {
            VideoData data = Facebook.fetchFacebookVideoUrl(url);
            String videoUrl = data.videoUrl;
            String videoTitle = data.videoTitle;
            runOnUiThread(() -> {
                if (videoUrl != null) {
                    if (loadingDialogView != null) {
                        TextView infoText = loadingDialogView.findViewById(R.id.info);
                        if (infoText != null) {
                            infoText.setText("Video Link Successfully Fetched");
                        }
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        StopLoading(videoTitle, videoUrl);
                    }, 700);
                    saveLog(videoTitle, url);
                    Toasty.success(this, "Video URL fetched successfully!", Toasty.LENGTH_SHORT).show();
                    InputLink.setText(null);
                } else {
                    if (loadingDialogView != null) {
                        TextView infoText = loadingDialogView.findViewById(R.id.info);
                        if (infoText != null) {
                            infoText.setText("Sorry, failed to fetch video URL.");
                        }
                    }
                    showInterstitial();
                    Toasty.error(this, "Sorry, failed to fetch video URL.\nPlease try again.", Toasty.LENGTH_SHORT).show();
                }

                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    StopLoading("", "");
                }, 700);
            });
        }).start();
    }

    /**
     * Builds and shows a fresh loading sheet and schedules its timed behaviour. The caller then
     * starts a fetch. The sheet ends through StopLoading or, after 15 s without a result, through
     * the retry prompt below.
     */
    private BottomSheetDialog ShowLoading() {
        // Cleared first so the status texts scheduled below are shown on this sheet.
        isLoadingStopped = false;
        loadingDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        loadingDialogView = LayoutInflater.from(this).inflate(R.layout.popup_loading_dialog, null);
        loadingDialog.setContentView(loadingDialogView);
        final TextView infoText = loadingDialogView.findViewById(R.id.info);
        final ProgressBar progressBar = loadingDialogView.findViewById(R.id.progressbar_loading);
        infoText.setText("Initializing...");
        // A 4000 ms countdown ticking every 40 ms, where progress is elapsed time ÷ 40, giving 0
        // to 100. Example: 2000 ms left → (4000 − 2000) / 40 = 50.
        CountDownTimer countDownTimer = new CountDownTimer(4000, 40) {
            @Override
            public void onTick(long millisUntilFinished) {
                int progress = (int) ((4000 - millisUntilFinished) / 40);
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                // The last tick can land short of 100, so onFinish fills the bar.
                progressBar.setProgress(100);
            }
        };
        countDownTimer.start();
        // Staged status texts at 1000, 3000 and 3800 ms, each skipped once StopLoading has run.
        // They follow elapsed time, not real fetch progress.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isLoadingStopped) {
                infoText.setText("Getting Title...");
            }
        }, 1000);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isLoadingStopped) {
                infoText.setText("Getting Video URL...");
            }
        }, 3000);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isLoadingStopped) {
                infoText.setText("Almost Done. Please wait...");
            }
        }, 3800);
        // Timeout with no result after 15 s. The link is read before StopLoading runs, because
        // StopLoading empties InputLink. "Yes" puts the link back and runs Check again, which
        // opens a new loading sheet. A later fetch's sheet is left to its own timeout.
        final BottomSheetDialog thisLoadingDialog = loadingDialog;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isLoadingStopped || loadingDialog != thisLoadingDialog) return;
            String url = InputLink.getText().toString().trim();
            StopLoading("", "");
            infoText.setText("Sorry, Try Again ");
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this, R.style.NK)
                    .setTitle("Video Downloader")
                    .setMessage("Would you like to try again?")
                    .setIcon(R.drawable.logo)
                    .setPositiveButton("Yes", (dialogInterface, which) -> {
                        InputLink.setText(url);
                        Check(url);
                    })
                    .setNegativeButton("No", (dialogInterface, which) -> dialogInterface.dismiss())
                    .setCancelable(false)
                    .show();
            // Moves the retry prompt to the bottom of the screen; setAttributes reapplies the
            // window attributes.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(window.getAttributes());
            }
        }, 15000);
        // Not cancelable, so the sheet closes only through StopLoading or the timeout.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Ends the loading phase. It sets the stopped flag, clears the input box, closes the sheet if
     * it is showing, and opens GetVideo only when both title and URL are non-empty.
     * StopLoading("", "") is therefore a plain close, and a fetched URL with a null or empty title
     * opens nothing.
     */
    private void StopLoading(String title, String videoUrl) {
        isLoadingStopped = true;
        InputLink.setText(null);
        if (loadingDialog != null && loadingDialog.isShowing() && loadingDialogView != null) {
            loadingDialog.dismiss();
        }
        if (title != null && !title.equals("") && videoUrl != null && !videoUrl.equals("")) {
            GetVideo(title, videoUrl);
        }
    }


    /**
     * Opens the details sheet for one fetched video. Metadata loads off the main thread while the
     * Download button stays hidden. Download then goes to openFilePicker, and Play goes to
     * OpenVideo.
     */
    @SuppressLint("SetTextI18n")
    private void GetVideo(String name, String videoUrl) {

        // Stops a second sheet from opening for the URL already shown; only an interstitial is
        // offered. Close→Yes or Download sets lastVideoId back to null.
        if (videoUrl != null && videoUrl.equals(lastVideoId)) {
            showInterstitial();
            return;
        }
        // Set before the sheet is built, so a repeat call that arrives meanwhile is caught by the
        // check above.
        lastVideoId = videoUrl;


        if (videoUrl != null) {
            showInterstitial();
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
            mBottomSheetDialog.setContentView(R.layout.popup_download_open);
            mBottomSheetDialog.setCancelable(false);

            AdView adView = mBottomSheetDialog.findViewById(R.id.adView);
            TextView txt_title = mBottomSheetDialog.findViewById(R.id.title_txt);
            TextView txt_duration = mBottomSheetDialog.findViewById(R.id.video_duration);
            TextView txt_quality = mBottomSheetDialog.findViewById(R.id.qualityTxt);
            TextView txt_size = mBottomSheetDialog.findViewById(R.id.sizeTxt);
            ProgressBar progressBar = mBottomSheetDialog.findViewById(R.id.loading_indicator);
            Button Close = mBottomSheetDialog.findViewById(R.id.close);
            Button Download = mBottomSheetDialog.findViewById(R.id.save);
            Button playVideoButton = mBottomSheetDialog.findViewById(R.id.playvideo);
            ImageView thumbnailImageView = mBottomSheetDialog.findViewById(R.id.img);
            ImageView thumbnailVImageView = mBottomSheetDialog.findViewById(R.id.img_view);
            TextView infoText = mBottomSheetDialog.findViewById(R.id.info_txt);
            // Until loadVideoInfo posts its results, the thumbnail is hidden, the spinner shows,
            // and Download is hidden and not clickable. This keeps Download from copying the
            // unfilled texts.
            thumbnailImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            infoText.setText("Getting info...");
            Download.setVisibility(View.GONE);
            Download.setClickable(false);


            // A null or blank name shows "No Title", but Download and Play still pass on the
            // original name.
            if (name == null || name.trim().isEmpty()) {
                txt_title.setText("No Title");
            } else {
                txt_title.setText(name);
            }

            // Switch to a background thread for video info load
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Each sheet gets its own single-thread executor. loadVideoInfo runs there and sends
            // view updates back through this main-looper handler.
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(() -> loadVideoInfo(
                    videoUrl,
                    handler,
                    txt_size,
                    txt_quality,
                    txt_duration,
                    thumbnailImageView,
                    progressBar,
                    infoText,
                    Download,
                    thumbnailVImageView
            ));
            // Its thread ends once this one task is done.
            executor.shutdown();

            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                Log.e("AdView", "Ad load error: " + e.getMessage());
            }


            // The close button asks first. Yes dismisses the sheet and clears lastVideoId so the
            // same link can open again; Cancel only closes the question. Both answers show an
            // interstitial.
            Close.setOnClickListener(v -> {

                AlertDialog closeDialog = new AlertDialog.Builder(MainActivity.this, R.style.NK)
                        .setIcon(R.drawable.logo)
                        .setTitle("Video Downloader")
                        .setMessage("Are you sure you want to close?")
                        .setPositiveButton("Yes", (dialog, which) -> {
                            showInterstitial();
                            mBottomSheetDialog.dismiss();
                            lastVideoId = null;
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            showInterstitial();
                            dialog.dismiss();
                        })
                        .setCancelable(true)
                        .create();
                closeDialog.show();
                Window window = closeDialog.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.BOTTOM);
                    window.setAttributes(window.getAttributes());
                }

            });

            // Size, duration and quality are read back from the sheet's text views, so they hold
            // whatever loadVideoInfo wrote, or "...." if metadata failed.
            Download.setOnClickListener(v -> {
                mBottomSheetDialog.dismiss();
                lastVideoId = null;
                String duration = txt_duration.getText().toString();
                String size = txt_size.getText().toString();
                String quality = txt_quality.getText().toString();

                openFilePicker(name, videoUrl, duration, size, quality);
            });

            // Play leaves the sheet open and lastVideoId still set.
            playVideoButton.setOnClickListener(v -> OpenVideo(name, videoUrl));
            mBottomSheetDialog.show();
        } else {
            Toasty.error(MainActivity.this, "Invalid video url.", Toasty.LENGTH_SHORT).show();

        }
    }




    // Helper method to load video metadata
    void loadVideoInfo(String videoUrl,
                             Handler handler,
                             TextView sizeTxt,
                             TextView qualityTxt,
                             TextView durationTxt,
                             ImageView thumbnailImageView,
                             ProgressBar progressBar,
                             TextView infoText,
                             Button downloadButton,
                             ImageView thumbnail) {
        // Runs on GetVideo's executor thread. If VideoUtils.getVideoDetails throws, the "...."
        // defaults stay, and the views are updated either way.
        String fetchedSize = "....";
        String fetchedQuality = "....";
        String fetchedDuration = "....";
        try {
            // Getting Video Details
            VideoDetail videoDetails = VideoUtils.getVideoDetails(videoUrl);
            Log.e("MyApp", "Size: " + videoDetails.getSize());
            Log.e("MyApp", "Quality: " + videoDetails.getQuality());
            Log.e("MyApp", "Duration: " + videoDetails.getDuration());
            fetchedSize = videoDetails.getSize();
            fetchedQuality = videoDetails.getQuality();
            fetchedDuration = videoDetails.getDuration();
        } catch (Exception e) {
            Log.e("VideoInfo", "Metadata error: " + e.getMessage());
        }

        // Effectively-final copies, so the lambda posted below can capture them.
        final String finalSize = fetchedSize;
        final String finalQuality = fetchedQuality;
        final String finalDuration = fetchedDuration;

        // Every view change is posted to the main thread through the handler passed in.
        handler.post(() -> {
            sizeTxt.setText(finalSize);
            qualityTxt.setText(finalQuality);
            durationTxt.setText(finalDuration);
            thumbnailImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            infoText.setSelected(true);
            infoText.setText("✅ Video loaded successfully");
            downloadButton.setVisibility(View.VISIBLE);
            // Download becomes visible and clickable only here, after the three texts it reads are
            // set.
            downloadButton.setClickable(true);

            // Read when the result is posted, so a toggle made while metadata loaded still applies
            // to this sheet.
            boolean isDataSaving = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("data_saving_mode", false);
            // 🔒 Decide if it's a large file (More than 50MB)
            boolean isLargeFile = false; // Unknown size counts as small
            // A null or blank size counts as small. Examples: "12.5 MB" → 12.5 → small; "75 mb" →
            // large; "1.2 GB" has neither unit → large; "800 KB" → small; the "...." default →
            // large; "12,5 MB" fails to parse → large.
            if (finalSize != null && !finalSize.trim().isEmpty()) {
                String sizeText = finalSize.trim().toLowerCase();
                try {
                    if (sizeText.contains("mb")) {
                        double value = Double.parseDouble(sizeText.replace("mb", "").trim());
                        isLargeFile = value > 50.0;
                    } else if (!sizeText.contains("kb")) {
                        // If it's not in KB, assume it's MB or GB
                        isLargeFile = true;
                    } else {
                        // KB files assumed small
                        isLargeFile = false;
                    }
                } catch (NumberFormatException ex) {
                    Log.e("DownloadAdapter", "Invalid file size: " + finalSize, ex);
                    isLargeFile = true;
                }
            }

            // 🔒 Data saving mode check
           if (isDataSaving) {
               // Data saving takes priority over size: no remote frame is fetched, only a fixed
               // drawable is set.
               thumbnail.setImageResource(R.drawable.data_saving);
           }
          else  if (isLargeFile) {
               thumbnail.setImageResource(R.drawable.big_video);
            } else {
                try {
                    // Glide decodes one bitmap frame at 1,000,000 microseconds, one second in,
                    // from the remote video. The placeholder shows while it loads and the error
                    // drawable if decoding fails.
                    Glide.with(this)
                            .asBitmap()
                            .load(videoUrl)
                            .frame(1000000L)
                            .placeholder(R.drawable.image_search_24)
                            .error(R.drawable.error_24)
                            .into(thumbnail);
                } catch (Exception e) {
                    // Catches only exceptions thrown while building the request; load failures are
                    // handled by the error drawable above.
                    thumbnail.setImageResource(R.drawable.error_24);
                    Log.e("Thumbnail", "Glide error: " + e.getMessage());
                }
            }
        });
    }

    // Helper method to format file size
    private String formatFileSize(int sizeInBytes) {
        // Negative input, such as the -1 from an unknown content length, gives "Unknown".
        // Thresholds are powers of 1024, for example 1536 → "1.50 KB" and 5242880 → "5.00 MB".
        // String.format uses the default locale, so the decimal separator can be a comma.
        if (sizeInBytes < 0) return "Unknown";
        if (sizeInBytes < 1024) return sizeInBytes + " B";
        if (sizeInBytes < 1024 * 1024) return String.format("%.2f KB", sizeInBytes / 1024.0);
        // 1024 × 1024 × 1024 = 1,073,741,824 still fits in an int, so this bound is exact.
        if (sizeInBytes < 1024 * 1024 * 1024)
            return String.format("%.2f MB", sizeInBytes / (1024.0 * 1024.0));
        return String.format("%.2f GB", sizeInBytes / (1024.0 * 1024.0 * 1024.0));
    }

    // Open the file picker dialog
    private void openFilePicker(String fileName, String videoUrl, String duration, String size, String quality) {
        // ACTION_CREATE_DOCUMENT lets the user pick the folder and final name of a new document;
        // EXTRA_TITLE is only the suggested name.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_TITLE, generateFileName(fileName));

        // Kept in fields because the chosen URI comes back later in onActivityResult. A second
        // pick before the first returns overwrites them.
        VideoDownloadurl = videoUrl;
        VideoGetTitle = fileName;
        VideoDuration = duration;
        VideoSize = size;
        VideoQuality = quality;

        startActivityForResult(intent, FILE_PICKER_REQUEST_CODE);
    }

    // Generate a file name from the current date and time, with the extension taken from the title
    private String generateFileName(String title) {
        // The title is parsed as if it were a URL. A title ending in a listed extension keeps it,
        // so "clip.webm" gives a ".webm" name; anything else, such as "My Video", gets ".mp4".
        String extension = getFileExtensionFromUrl(title);
        if (extension == null || extension.isEmpty()) {
            extension = "mp4";
        }

        // Uses a 12-hour clock with an AM/PM marker and hyphens instead of colons in the time. Day
        // and month names follow the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM dd, EEE hh-mm-ss a", Locale.getDefault());
        String currentDate = dateFormat.format(System.currentTimeMillis());

        return "Video Downloader " + currentDate + "." + extension;
    }

// Extract file extension from URL
    private String getFileExtensionFromUrl(String url) {
        try {
            // Uri.parse treats '?' or '#' as the start of a query or fragment, so only the text
            // before them makes up the path checked here.
            Uri uri = Uri.parse(url);
            String path = uri.getPath();

            if (path != null && path.contains(".")) {
                // Takes the text after the last dot and lower-cases it with Locale.ROOT, so "MP4"
                // matches "mp4". An extension not in the list returns null.
                String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                List<String> supportedFormats = Arrays.asList(
                        "mp4", "mkv", "mov", "webm", "avi", "flv",
                        "wmv", "mpeg", "mpg", "3gp", "m4v", "m3u8"
                );
                if (supportedFormats.contains(extension)) {
                    return extension;
                }
            }
        } catch (Exception e) {
            // A null title throws inside Uri.parse and lands here. The method then returns null,
            // which generateFileName turns into "mp4".
            e.printStackTrace();
        }
        return null;
    }



    // Handle the activity result from file picker
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's request code with RESULT_OK. A cancelled picker leaves nothing
        // to clean up, and the fields keep their values until the next pick.
        if (requestCode == FILE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                // The title and direct URL come from the fields openFilePicker set just before it
                // launched the picker.
                downloadVideo(data.getData(), VideoGetTitle, VideoDownloadurl);
            }
        }
    }


    /**
     * Copies the video at videoUrl into the document at uri on a new thread. Progress goes to an
     * ongoing notification and the on-screen panel. The outcome goes to a completion or error
     * notification, a toast, a download-log entry and resetDownloadUI.
     */
    private void downloadVideo(Uri uri, String title, String videoUrl) {
        downloading = true;
        // The log entry's details are read now, because Check and openFilePicker overwrite these
        // fields when another link is checked or another download is picked during the copy.
        String videoSize = VideoSize, inputUrl = VideoInputurl, duration = VideoDuration, quality = VideoQuality;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        String channelId = "video_download_channel";

        // Notification Channel setup
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this runs on every download;
            // low importance keeps progress updates quiet.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Video Downloads",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Notifications for video download progress and completion");
            channel.setSound(null, null); // No sound
            notificationManager.createNotificationChannel(channel);
        }

        // The low 32 bits of the current time in milliseconds. Adding 1 and 2 gives the completion
        // and error notifications their own ids, so neither replaces the progress notification.
        int notificationId = (int) System.currentTimeMillis();
        int completionNotificationId = notificationId + 1;
        int errorNotificationId = notificationId + 2;

        // Ongoing, so it cannot be swiped away during the copy; onlyAlertOnce keeps repeated
        // updates from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("📥 Downloading Video 🎥")
                .setContentText(title)
                .setSmallIcon(R.drawable.downloading_24)
                .setPriority(NotificationCompat.PRIORITY_LOW) // Silent notification
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Preparing download..."))
                .setCategory(NotificationCompat.CATEGORY_PROGRESS);

        // Without notification permission the progress notification is not posted, but the
        // download still runs and shows its progress in the on-screen panel.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notificationManager.notify(notificationId, builder.build());
        }

        new Thread(() -> {
            try {
                URL url = new URL(videoUrl);
                URLConnection connection = url.openConnection();
                // Allows 15 s to connect and 30 s between reads; either timeout ends in the catch
                // below.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // getContentLength returns -1 when the server sends no length. The size text then
                // reads "Unknown", and no progress updates are posted.
                int fileSize = connection.getContentLength();

                // Both streams close when the block ends, whether the copy succeeds or fails.
                try (InputStream input = new BufferedInputStream(connection.getInputStream());
                     OutputStream output = getContentResolver().openOutputStream(uri)) {
                    // openOutputStream can return null; throwing here sends that case down the
                    // normal failure path.
                    if (output == null) throw new IOException("Failed to open output stream for destination URI");

                    // Reads and writes in chunks of up to 8192 bytes.
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    long lastUpdateTime = 0;
                    long startTime = System.currentTimeMillis();
                    String humanReadableFileSize = formatFileSize(fileSize);

                    int bytesRead;
                    while ((bytesRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                        total += bytesRead;

                        long currentTime = System.currentTimeMillis();
                        // Posts at most one update every 500 ms, plus one when total reaches
                        // fileSize. lastUpdateTime starts at 0, so the first chunk always updates.
                        if (fileSize > 0 && (currentTime - lastUpdateTime > 500 || total == fileSize)) {
                            // Example: 2,500,000 of 10,000,000 bytes → 0.25 × 100 → 25.
                            int progress = (int) ((total / (double) fileSize) * 100);
                            long elapsedTime = currentTime - startTime;
                            // Bytes per second since the copy began: 2,500,000 bytes after 5000 ms
                            // → 2,500,000 × 1000 / 5000 = 500,000.
                            long downloadSpeed = elapsedTime > 0 ? (total * 1000L) / elapsedTime : 0;
                            long remainingBytes = fileSize - total;
                            // Remaining bytes × 1000 ÷ bytes per second gives milliseconds, which
                            // the next line divides by 1000. Example: 7,500,000 left at 500,000
                            // B/s → 15000 → 15 → "15 seconds".
                            long estimatedTimeLeftSec = downloadSpeed > 0 ? (remainingBytes * 1000) / downloadSpeed : 0;
                            String timeLeftFormatted = formatTimeLeft(estimatedTimeLeftSec / 1000);
                            // Example: 500,000 B/s formats as "488.28 KB/s".
                            String speedString = formatFileSize((int) downloadSpeed) + "/s";

                            builder.setProgress(100, progress, false)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(
                                            progress + "% downloaded " + humanReadableFileSize + "\nDownload Speed: " + speedString + "\nTime left: " + timeLeftFormatted));
                            notificationManager.notify(notificationId, builder.build());

                            // Updates the panel on the main thread with the same values as the
                            // notification.
                            runOnUiThread(() -> updateDownloadProgress(title, progress, humanReadableFileSize, speedString, timeLeftFormatted));

                            lastUpdateTime = currentTime;
                        }
                    }

                    // Removes the ongoing progress notification before the completion notification
                    // goes up.
                    notificationManager.cancel(notificationId);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Uses a separate channel at default importance, so completion can alert,
                        // unlike the quiet progress channel.
                        NotificationChannel completionChannel = new NotificationChannel("download_complete_channel", "Download Complete", NotificationManager.IMPORTANCE_DEFAULT);
                        completionChannel.setDescription("Notifications when downloads complete");
                        notificationManager.createNotificationChannel(completionChannel);
                    }

                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                    openIntent.setDataAndType(uri, "video/*");
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The intent opens the saved document as video and grants the player read
                    // access. FLAG_IMMUTABLE is required for PendingIntents from Android 12.
                    PendingIntent pendingOpenIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder completionBuilder = new NotificationCompat.Builder(this, "download_complete_channel")
                            .setContentTitle("✅ Download Complete")
                            .setContentText(title)
                            .setSmallIcon(R.drawable.download_24)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setContentIntent(pendingOpenIntent)
                            .addAction(R.drawable.play_video_24, "Open", pendingOpenIntent)
                           .setStyle(new NotificationCompat.BigTextStyle().bigText(title + "\n" + humanReadableFileSize + "\nSaved successfully"));


                    // The entry is recorded only after the whole file is written. Size, input
                    // link, duration and quality are those read from the fields at the start.
                    SaveDownload(title,videoSize, inputUrl,videoUrl, duration, quality, "✅");
                    notificationManager.notify(completionNotificationId, completionBuilder.build());

                    runOnUiThread(() -> {
                        Toasty.success(this, "Video saved successfully!", Toasty.LENGTH_SHORT, true).show();
                        resetDownloadUI();
                    });

                }
            } catch (Exception e) {
                // Any failure ends here, whether in connecting, reading, or opening or writing the
                // document.
                Log.e("DownloadVideo", "Download failed", e);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel errorChannel = new NotificationChannel("download_error_channel", "Download Errors", NotificationManager.IMPORTANCE_DEFAULT);
                    errorChannel.setDescription("Notifications when downloads fail");
                    notificationManager.createNotificationChannel(errorChannel);
                }

                // The Retry action only reopens this activity; it does not restart the copy.
                Intent retryIntent = new Intent(this, MainActivity.class);
                PendingIntent pendingRetryIntent = PendingIntent.getActivity(this, 0, retryIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder errorBuilder = new NotificationCompat.Builder(this, "download_error_channel")
                        .setContentTitle("❌ Download Failed")
                        .setContentText(title)
                        .setSmallIcon(R.drawable.d_error_24)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .addAction(R.drawable.play_video_24, "Retry", pendingRetryIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Failed to download: " + title + "\n" + e.getMessage()));

                // Failures are logged with "❎". SaveDownload skips an input link already in the
                // log, so the first outcome stored for a link is the one that stays.
                SaveDownload(title,videoSize, inputUrl,videoUrl, duration, quality, "❎");
                notificationManager.notify(errorNotificationId, errorBuilder.build());

                runOnUiThread(() -> {
                    Toasty.error(this, "Failed to download video: " + e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    // resetDownloadUI also clears downloading, so ExitApp offers its exit sheet
                    // again.
                    resetDownloadUI();
                });
            }
        }).start();
    }

    /**
     * Main thread only. Shows the panel on every step and writes the same text as the notification
     * body.
     */
    void updateDownloadProgress(String title, int progress, String fileSize, String downloadSpeed, String timeLeft) {
        if (D_Info != null) {
            D_Info.setVisibility(View.VISIBLE);
            D_T.setVisibility(View.VISIBLE);
            D_I.setVisibility(View.VISIBLE);
            D_P.setVisibility(View.VISIBLE);

            D_T.setText(title);
            D_I.setText(progress + "% downloaded " + fileSize + "\nDownload Speed: " + downloadSpeed + "\nTime left: " + timeLeft);
            D_P.setProgress(progress);
        }
    }

    /**
     * downloading is cleared only inside the null check, where D_Info is non-null once onCreate
     * has run.
     */
    private void resetDownloadUI() {
        if (D_Info != null) {
            D_Info.setVisibility(View.GONE);
            D_T.setVisibility(View.GONE);
            D_I.setVisibility(View.GONE);
            D_P.setVisibility(View.GONE);
            downloading = false;
        }
    }


    /**
     * Zero or less gives "calculating...". Example: 3725 → 0 days, 1 hour, 2 minutes, 5 seconds →
     * "1 hour 2 minutes 5 seconds". A larger unit forces the smaller ones to print even when they
     * are zero, as in "1 hour 0 minute 5 seconds".
     */
    private String formatTimeLeft(long seconds) {
        if (seconds <= 0) return "calculating...";

        long days = seconds / 86400;
        seconds %= 86400;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;

        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append(" day").append(days > 1 ? "s " : " ");
        if (hours > 0 || days > 0) sb.append(hours).append(" hour").append(hours > 1 ? "s " : " ");
        if (minutes > 0 || hours > 0 || days > 0) sb.append(minutes).append(" minute").append(minutes > 1 ? "s " : " ");
        // Seconds always print, and only a value of exactly 1 drops the "s".
        sb.append(seconds).append(" second").append(seconds != 1 ? "s" : "");

        return sb.toString().trim();
    }

    // Save the download details to SharedPreferences
    private void SaveDownload(String videoName,String videoSize, String link,String dollink, String Duration, String Quality, String info) {
        // Reads the whole list under "download_logs", appends to it and writes it all back;
        // apply() stores asynchronously. The stored order is oldest first.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        Type type = new TypeToken<List<DownloadHolder>>() {
        }.getType();
        String json = sharedPreferences.getString("download_logs", "[]");
        // "[]" gives an empty list. A stored JSON null gives null, which is replaced just below.
        List<DownloadHolder> downloadLogs = gson.fromJson(json, type);
        if (downloadLogs == null) {
            downloadLogs = new ArrayList<>();
        }
        // Check if the video URL already exists in the saved logs
        boolean isDuplicate = false;
        for (DownloadHolder log : downloadLogs) {
            // Duplicates are matched on the input link, not the direct URL, so a second download
            // of the same input link adds nothing.
            if (log.getLink().equals(link)) {
                isDuplicate = true;
                break;
            }
        }
        if (!isDuplicate) {
            DownloadHolder newLog = new DownloadHolder(videoName, videoSize, link,dollink, Duration, Quality,info);
            downloadLogs.add(newLog);
            String newJson = gson.toJson(downloadLogs);
            editor.putString("download_logs", newJson);
            editor.apply();
        }
    }

    /**
     * Returns a fresh list on every call, so DownloadAdapter's in-place reversal never touches the
     * stored JSON.
     */
    private List<DownloadHolder> getDownloadLogs() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        Type type = new TypeToken<List<DownloadHolder>>() {
        }.getType();
        String json = sharedPreferences.getString("download_logs", "[]");
        List<DownloadHolder> downloadLogs = gson.fromJson(json, type);
        return downloadLogs != null ? downloadLogs : new ArrayList<>();
    }


    private void showDownloadLogs() {
        // With no entries, only a toast and an interstitial are shown.
        List<DownloadHolder> downloadLogs = getDownloadLogs();
        // Check if there are any logs to show
        if (downloadLogs.isEmpty()) {
            Toasty.info(this, "No Downloads found!").show();
            showInterstitial();
            return;
        }

        // Inflate the layout for the bottom sheet dialog
        View view = getLayoutInflater().inflate(R.layout.download_layout, null);

        // Initialize views in the inflated layout
        ListView listView = view.findViewById(R.id.logs_list_view);
        // The adapter reverses downloadLogs in place, so downloadLogs.get(i) below is the row the
        // user tapped, newest first.
        DownloadAdapter adapter = new DownloadAdapter(MainActivity.this, downloadLogs);
        listView.setAdapter(adapter);

        // Create and configure the bottom sheet dialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(false);

        // Load ad in the dialog
        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button Close = bottomSheetDialog.findViewById(R.id.close);
        Button del = bottomSheetDialog.findViewById(R.id.del);

        // Load an ad in the bottom sheet dialog
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Close button click listener
        if (Close != null) {
            Close.setOnClickListener(v -> {
                showInterstitial();
                bottomSheetDialog.dismiss();
            });
        }

        if (del != null) {
            // The same list goes to the delete-all sheet, which clears it in place and refreshes
            // this adapter.
            del.setOnClickListener(v -> DELDOWNLOADDATA(adapter, downloadLogs));
        }



        // A tap plays the stored direct URL; only "Download Again" goes back to the input link.
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            DownloadHolder downloadHolder = downloadLogs.get(i);

            String videoName = downloadHolder.getName();
            String videoUrl = downloadHolder.getDownloadlink();

            OpenVideo(videoName,videoUrl);

        });
        listView.setOnItemLongClickListener((parent, view1, position, id) -> {
            // Get the selected log item from the list
            DownloadHolder selectedLog = downloadLogs.get(position);

            // Create the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.NK);

            // List of options (including "Copy Link")
            String[] options = {"▶️ Play Video", "⬇️ Download Again" ,"📋 Copy Link", "🗑️ Delete Item?"};

            // Recolours the text of each option row.
            ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(
                    MainActivity.this,
                    android.R.layout.select_dialog_item,
                    options
            ) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(android.R.id.text1);
                    textView.setTextColor(getResources().getColor(R.color.nk)); // Set item text color
                    return view;
                }
            };

            builder.setAdapter(optionsAdapter, (dialog, which) -> {
                // Handle dialog option clicks
                switch (which) {
                    case 0:
                        OpenVideo(selectedLog.getName(), selectedLog.getDownloadlink());
                        break;

                    case 1:
                        // Fetches again from the saved input link through Check, rather than
                        // reusing the stored direct URL.
                        String url = selectedLog.getLink();
                        InputLink.setText(url);
                        Check(url);
                        break;

                    case 2:
                        CopyLink(selectedLog.getLink());
                        break;

                    case 3:
                        // position indexes the reversed list that the adapter shows.
                        DelDownloadItem(selectedLog, downloadLogs, adapter, position);
                        break;

                }
            });

            AlertDialog dialog = builder.create();

            // Customize the window only
            dialog.show();

            // Get dialog window and set layout params (no background color)
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.RIGHT); // Align bottom right
                WindowManager.LayoutParams params = window.getAttributes();
                // A fixed width of 800 pixels, whatever the screen density.
                params.width = 800; // Fixed width 800px
                window.setAttributes(params);
            }

            // Returning true consumes the long press, so the item click does not fire as well.
            return true;
        });

        // Show the bottom sheet dialog
        bottomSheetDialog.show();

    }
    /**
     * Copies the link as a plain-text clip labelled "Video Link" and reports the outcome in a
     * toast. Every path, failure included, also calls showInterstitial.
     */
    private void CopyLink(String videoUrl) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("Video Link", videoUrl);
                clipboard.setPrimaryClip(clip);
                Toasty.success(this, "Link copied to clipboard.").show();
                showInterstitial();
            } else {
                showInterstitial();
                Toasty.error(this, "Clipboard not available.").show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showInterstitial();
            Toasty.error(this, "Failed to copy link.").show();
        }
    }

    /**
     * Starts VideoPlayerActivity with the name and URL as extras under "video_name" and
     * "video_url".
     */
    private void OpenVideo(String videoName, String videoUrl) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("video_name", videoName);
        intent.putExtra("video_url", videoUrl);

        startActivity(intent);
    }


    /**
     * Confirmation for clearing the download log. Yes clears the shared list in place, removes the
     * "download_logs" key so later reads fall back to "[]", and refreshes the adapter.
     */
    private void DELDOWNLOADDATA(DownloadAdapter adapter, List<DownloadHolder> logs) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        mBottomSheetDialog.setContentView(R.layout.popup_all_menu);
        mBottomSheetDialog.setCancelable(false);
        ImageView Img = mBottomSheetDialog.findViewById(R.id.img);
        TextView Title_txt = mBottomSheetDialog.findViewById(R.id.title);
        TextView Subtitle_txt = mBottomSheetDialog.findViewById(R.id.subtitle);
        Button Btn_Red = mBottomSheetDialog.findViewById(R.id.btn_red);
        Button Btn_Blue = mBottomSheetDialog.findViewById(R.id.btn_blue);
        AdView adView = mBottomSheetDialog.findViewById(R.id.adView);
        Button Close = mBottomSheetDialog.findViewById(R.id.close);
        Button Btn_middle = mBottomSheetDialog.findViewById(R.id.btn_middle);

        // The shared popup layout has three buttons, and this sheet uses only two.
        Btn_middle.setVisibility(View.GONE);

        // Text and ad setup are guarded together, so an exception here skips only the rest of this
        // block.
        try {


            Img.setImageResource(R.drawable.del_24);
            Title_txt.setText("Delete All Data ?");
            Subtitle_txt.setText("Are you sure you want to delete all data?");
            Btn_Red.setText("Yes");
            Btn_Blue.setText("No");


            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }

        Btn_Red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

                logs.clear();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("download_logs");
                editor.apply();
                adapter.notifyDataSetChanged();
                showInterstitial();
                Toasty.success(MainActivity.this, "All data deleted successfully!").show();

            }
        });

        Btn_Blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                mBottomSheetDialog.dismiss();
            }
        });

        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Confirmation for one download-log entry. It shows the entry's date, the covertTimeToText
     * result, the title and the size. Yes removes the entry; Open plays its stored direct URL.
     */
    private void DelDownloadItem(DownloadHolder downloadHolder, List<DownloadHolder> logs, DownloadAdapter adapter, int position) {
        // Get the formatted date and time ago
        String date = downloadHolder.getDate();
        UtilsTimeAgo utilsTimeAgo = new UtilsTimeAgo();
        String timeAgo = utilsTimeAgo.covertTimeToText(date); // Convert date to "time ago" format

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        mBottomSheetDialog.setContentView(R.layout.popup_all_menu);
        mBottomSheetDialog.setCancelable(false);

        // Initialize views

        ImageView Img = mBottomSheetDialog.findViewById(R.id.img);
        TextView TitleTxt = mBottomSheetDialog.findViewById(R.id.title);
        TextView Subtitle_txt = mBottomSheetDialog.findViewById(R.id.subtitle);
        Button Btn_Red = mBottomSheetDialog.findViewById(R.id.btn_red);
        Button Btn_Blue = mBottomSheetDialog.findViewById(R.id.btn_blue);
        AdView adView = mBottomSheetDialog.findViewById(R.id.adView);
        Button Close = mBottomSheetDialog.findViewById(R.id.close);
        Button Btn_middle = mBottomSheetDialog.findViewById(R.id.btn_middle);

        Btn_middle.setVisibility(View.GONE);




        try {

            // Set values to the text views
            String subText =
                    "🗑️ Are you sure you want to delete this selected item?\n\n" +
                            "📅 Date: " + date + "\n" +
                            timeAgo + "\n\n" +
                            "📽️ Video Title  : " + downloadHolder.getName() + "\n" +
                            "🗄️ Video Size : " + downloadHolder.getSize();

            Img.setImageResource(R.drawable.del_24);
            TitleTxt.setText("Delete This Item ?");
            Subtitle_txt.setText(subText);
            Btn_Red.setText("Yes");
            Btn_Blue.setText("Open");

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }

        Btn_Red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's list is in display order, newest first; it is saved reversed,
                // oldest first, as the entries are appended.
                logs.remove(position);
                List<DownloadHolder> stored = new ArrayList<>(logs);
                Collections.reverse(stored);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gson = new Gson();
                String json = gson.toJson(stored);
                editor.putString("download_logs", json);
                editor.apply();
                adapter.notifyDataSetChanged();
                showInterstitial();
                Toasty.success(MainActivity.this, "Item deleted successfully!").show();
                mBottomSheetDialog.dismiss();
            }
        });

        Btn_Blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                // Read at click time from the same list the adapter shows.
                DownloadHolder downloadHolder = logs.get(position);
                OpenVideo(downloadHolder.getName(), downloadHolder.getDownloadlink());
                mBottomSheetDialog.dismiss();
            }
        });

        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }






    /**
     * Asks only when the permission is not yet granted. Nothing waits for the answer;
     * downloadVideo checks the grant again before it posts its first notification.
     */
    private void setupPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    1);
        }
    }

    //Extract url
    private String extractLink(String text) {
        // Regular expression to detect URLs in the text (supports http, https)
        String regex = "(https?://[\\w-]+(\\.[\\w-]+)+(/[\\w-./?%&=]*)?)";
        // Matches http or https in any case, then a host of at least two dot-separated labels of
        // word characters or hyphens, then an optional path of word characters and a few URL
        // symbols. Only the first match is returned. A space, or a symbol outside the set such as
        // '#' or '+', ends the match; no match returns null.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }


    // Function to save logs
    private void saveLog(String videoTitle, String videoUrl) {
        // Same read-append-write as SaveDownload, on "message_logs", storing the title and the
        // input link. A link already present keeps its first title.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        Type type = new TypeToken<List<HistoryHolder>>() {
        }.getType();
        String json = sharedPreferences.getString("message_logs", "[]");
        List<HistoryHolder> messageLogs = gson.fromJson(json, type);
        if (messageLogs == null) {
            messageLogs = new ArrayList<>();
        }
        // Check if the video URL already exists in the saved logs
        boolean isDuplicate = false;
        for (HistoryHolder log : messageLogs) {
            if (log.getLink().equals(videoUrl)) {
                isDuplicate = true;
                break;
            }
        }
        if (!isDuplicate) {
            HistoryHolder newLog = new HistoryHolder(videoTitle, videoUrl);
            messageLogs.add(newLog);
            String newJson = gson.toJson(messageLogs);
            editor.putString("message_logs", newJson);
            editor.apply();
        }
    }

    // Show History logs
    private void showMessageLogs() {
        // Retrieve the logs
        List<HistoryHolder> messageLogs = getMessageLogs();
        // Check if there are any logs to show
        if (messageLogs == null || messageLogs.isEmpty()) {
            // With no history, only a toast and an interstitial are shown.
            Toasty.info(this, "No history found!").show();
            showInterstitial();
            return;
        }
        // Inflate the layout for the bottom sheet dialog
        View view = getLayoutInflater().inflate(R.layout.history_layout, null);

        // Initialize views in the inflated layout
        ListView listView = view.findViewById(R.id.logs_list_view);
        // The adapter reverses messageLogs in place, so the indexes used below match the rows
        // shown, newest first.
        LogsAdapter adapter = new LogsAdapter(MainActivity.this, messageLogs);
        listView.setAdapter(adapter);

        // Create and configure the bottom sheet dialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(false);
        // Load ad in the dialog
        AdView adView = bottomSheetDialog.findViewById(R.id.adView);
        Button Close = bottomSheetDialog.findViewById(R.id.close);
        Button del = bottomSheetDialog.findViewById(R.id.del);

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }

        Close.setOnClickListener(v -> {
            showInterstitial();
            bottomSheetDialog.dismiss();
        });

        // The history sheet closes before the confirmation opens. Confirming still clears the
        // shared list and the stored key.
        del.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            DELDATA(adapter, messageLogs);
        });

        // A tap refills the input box with the stored link, runs Check on it and closes the sheet.
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            // Retrieve the HistoryHolder object associated with the clicked position
            HistoryHolder historyHolder = messageLogs.get(i);

            // Set the input link from the history holder
            InputLink.setText(historyHolder.getLink());

            // Get the input text after assigning the link
            String input = InputLink.getText().toString().trim();

            // Perform the check
            Check(input);

            // Dismiss the bottom sheet dialog
            bottomSheetDialog.dismiss();
        });


        listView.setOnItemLongClickListener((parent, view1, position, id) -> {
            // Create the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.NK);

            // List of options
            String[] options = {"▶️ Play Video", "📋 Copy Link", "🗑️ Delete Item?"};

            ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(
                    MainActivity.this,
                    android.R.layout.select_dialog_item,
                    options
            ) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(android.R.id.text1);
                    textView.setTextColor(getResources().getColor(R.color.nk)); // Set item text color
                    return view;
                }
            };

            builder.setAdapter(optionsAdapter, (dialog, which) -> {
                switch (which) {

                    // Play checks the stored input link with DirectVideoLinkCheck on a new thread
                    // before opening the player. Both callbacks move to the main thread to close
                    // the progress dialog.
                    case 0: {
                        HistoryHolder historyHolder = messageLogs.get(position);
                        String title = historyHolder.getTitle();
                        String link = historyHolder.getLink();

                        // Not cancelable, so it stays up until one of the callbacks dismisses it.
                        ProgressDialog progressDialog = new ProgressDialog(this, R.style.NK);
                        progressDialog.setMessage("Checking video url...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        Window loadingWindow = progressDialog.getWindow();
                        if (loadingWindow != null) {
                            loadingWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            WindowManager.LayoutParams loadingParams = loadingWindow.getAttributes();
                            loadingWindow.setAttributes(loadingParams);
                        }

                        new Thread(() -> DirectVideoLinkCheck.checkVideoLink(link, new DirectVideoLinkCheck.VideoCheckCallback() {
                            @Override
                            public void onSuccess(String type, String videoUrl) {
                                runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                    // Plays the URL that the check returned, using the stored
                                    // title.
                                    OpenVideo(title, videoUrl);
                                });
                            }

                            @Override
                            public void onError(String errorMessage) {
                                runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                    Toasty.error(MainActivity.this, "This is not a valid video stream link.").show();
                                    showInterstitial();
                                });
                            }
                        })).start();
                        break;
                    }


                    case 1:
                        CopyLink(messageLogs.get(position).getLink());
                        break;

                    case 2:
                        // position indexes the reversed list that the adapter shows.
                        DelItem(messageLogs.get(position), messageLogs, adapter, position);
                        break;


                }
            });

            AlertDialog dialog = builder.create();

            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.RIGHT); // Align bottom right
                WindowManager.LayoutParams params = window.getAttributes();
                // A fixed width of 600 pixels, whatever the screen density.
                params.width = 600;
                window.setAttributes(params);
            }

            return true;
        });
        bottomSheetDialog.show();
    }

    /**
     * Confirmation for one history entry. It shows the date, the covertTimeToText result, the
     * title and the link. Yes removes the entry; Open refills the box and runs Check.
     */
    private void DelItem(HistoryHolder historyHolder, List<HistoryHolder> logs, LogsAdapter adapter, int position) {
        // Get the formatted date and time ago
        String date = historyHolder.getDate();
        UtilsTimeAgo utilsTimeAgo = new UtilsTimeAgo();
        String timeAgo = utilsTimeAgo.covertTimeToText(date); // Convert date to "time ago" format

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        mBottomSheetDialog.setContentView(R.layout.popup_all_menu);
        mBottomSheetDialog.setCancelable(false);

        // Initialize views
        ImageView Img = mBottomSheetDialog.findViewById(R.id.img);
        TextView TitleTxt = mBottomSheetDialog.findViewById(R.id.title);
        TextView Subtitle_txt = mBottomSheetDialog.findViewById(R.id.subtitle);
        Button Btn_Red = mBottomSheetDialog.findViewById(R.id.btn_red);
        Button Btn_Blue = mBottomSheetDialog.findViewById(R.id.btn_blue);
        AdView adView = mBottomSheetDialog.findViewById(R.id.adView);
        Button Close = mBottomSheetDialog.findViewById(R.id.close);
        Button Btn_middle = mBottomSheetDialog.findViewById(R.id.btn_middle);

        Btn_middle.setVisibility(View.GONE);


        try {
            String subText =
                    "🗑️ Are you sure you want to delete this selected item?\n\n" +
                            "📅 Date: " + date + "\n" +
                            timeAgo + "\n\n" +
                            "📽️ Video Title : " + historyHolder.getTitle() + "\n\n" +
                            "🔗 Link : " + historyHolder.getLink();

            Img.setImageResource(R.drawable.del_24);
            TitleTxt.setText("Delete This Item ?");
            Subtitle_txt.setText(subText);
            Btn_Red.setText("Yes");
            Btn_Blue.setText("Open");

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }

        Btn_Red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's list is in display order, newest first; it is saved reversed,
                // oldest first, as the entries are appended.
                logs.remove(position);
                List<HistoryHolder> stored = new ArrayList<>(logs);
                Collections.reverse(stored);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gson = new Gson();
                String json = gson.toJson(stored);
                editor.putString("message_logs", json);
                editor.apply();
                adapter.notifyDataSetChanged();
                showInterstitial();
                Toasty.success(MainActivity.this, "Item deleted successfully!").show();
                mBottomSheetDialog.dismiss();
            }
        });

        Btn_Blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                // Refills the box and reads it back trimmed, so Check gets the same text the user
                // sees.
                InputLink.setText(historyHolder.getLink());
                String input = InputLink.getText().toString().trim();
                Check(input);
                mBottomSheetDialog.dismiss();
            }
        });

        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Confirmation for clearing history. Yes clears the shared list in place, removes
     * "message_logs" so later reads fall back to "[]", and refreshes the adapter.
     */
    private void DELDATA(LogsAdapter adapter, List<HistoryHolder> logs) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        mBottomSheetDialog.setContentView(R.layout.popup_all_menu);
        mBottomSheetDialog.setCancelable(false);
        ImageView Img = mBottomSheetDialog.findViewById(R.id.img);
        TextView Title_txt = mBottomSheetDialog.findViewById(R.id.title);
        TextView Subtitle_txt = mBottomSheetDialog.findViewById(R.id.subtitle);
        Button Btn_Red = mBottomSheetDialog.findViewById(R.id.btn_red);
        Button Btn_Blue = mBottomSheetDialog.findViewById(R.id.btn_blue);
        AdView adView = mBottomSheetDialog.findViewById(R.id.adView);
        Button Close = mBottomSheetDialog.findViewById(R.id.close);
        Button Btn_middle = mBottomSheetDialog.findViewById(R.id.btn_middle);

        Btn_middle.setVisibility(View.GONE);

        try {

            Img.setImageResource(R.drawable.del_24);
            Title_txt.setText("Delete All Data ?");
            Subtitle_txt.setText("Are you sure you want to delete all data?");
            Btn_Red.setText("Yes");
            Btn_Blue.setText("No");

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }

        Btn_Red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                logs.clear();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("message_logs");
                editor.apply();
                adapter.notifyDataSetChanged();
                showInterstitial();
                Toasty.success(MainActivity.this, "All data deleted successfully!").show();
            }
        });

        Btn_Blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                mBottomSheetDialog.dismiss();
            }
        });

        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Returns a fresh list on every call, and an empty one when the stored JSON is null.
     */
    private List<HistoryHolder> getMessageLogs() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        Type type = new TypeToken<List<HistoryHolder>>() {
        }.getType();
        String json = sharedPreferences.getString("message_logs", "[]");
        List<HistoryHolder> messageLogs = gson.fromJson(json, type);
        return messageLogs != null ? messageLogs : new ArrayList<>();
    }

    /**
     * History list adapter. The constructor reverses the caller's list in place, so that list,
     * this adapter and the click handlers all see the newest entry first.
     */
    public class LogsAdapter extends ArrayAdapter<HistoryHolder> {
        private Context context;
        private List<HistoryHolder> logs;
        public LogsAdapter(Context context, List<HistoryHolder> logs) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0, logs);
            this.context = context;
            // super keeps the same list reference, so reversing after the call still changes what
            // the adapter shows.
            Collections.reverse(logs);
            this.logs = logs;
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public View getView(int position, @Nullable View converterView, @NonNull ViewGroup parent) {
            View view = converterView;
            // A recycled row is reused as it is; every field is rewritten below, so no old data
            // remains.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false);
            }
            HistoryHolder log = logs.get(position);
            TextView logDate = view.findViewById(R.id.log_date);
            TextView logTitle = view.findViewById(R.id.log_title);
            TextView logUrl = view.findViewById(R.id.log_url);


            logTitle.setText(log.getTitle());
            logUrl.setText(log.getLink());
            UtilsTimeAgo utilsTimeAgo = new UtilsTimeAgo();
            String humantime = utilsTimeAgo.covertTimeToText(log.getDate());
            logDate.setText(humantime);

            return view;
        }

    }

    /**
     * Download list adapter, with the same in-place reversal as LogsAdapter.
     */
    public class DownloadAdapter extends ArrayAdapter<DownloadHolder> {
        private Context context;
        private List<DownloadHolder> logs;


        public DownloadAdapter(Context context, List<DownloadHolder> logs) {
            super(context, 0, logs);
            this.context = context;
            Collections.reverse(logs);
            this.logs=logs;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View converterView, @NonNull ViewGroup parent) {
            View view = converterView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.download_list_item, parent, false);
            }

            final DownloadHolder download = logs.get(position);

            TextView logDate = view.findViewById(R.id.log_date);
            TextView logTitle = view.findViewById(R.id.log_title);
            TextView logSize = view.findViewById(R.id.log_size);
            TextView logLink = view.findViewById(R.id.log_link);
            TextView durationTxt = view.findViewById(R.id.video_duration);
            TextView qualityTxt = view.findViewById(R.id.log_quality);
            ImageView thumbnail = view.findViewById(R.id.img_view);
            TextView infoText = view.findViewById(R.id.log_info);


            String fileSize = download.getSize();
            // 🔒 Decide if it's a large file
            boolean isLargeFile = false; // Unknown size counts as small
            // Same size rule as loadVideoInfo: "75 MB" → large, "800 KB" → small, "1.2 GB" →
            // large, an unparsable MB value → large, null or blank → small.
            if (fileSize != null && !fileSize.trim().isEmpty()) {
                String sizeText = fileSize.trim().toLowerCase();
                try {
                    if (sizeText.contains("mb")) {
                        double value = Double.parseDouble(sizeText.replace("mb", "").trim());
                        isLargeFile = value > 50.0;
                    } else if (!sizeText.contains("kb")) {
                        // If it's not in KB, assume it's MB or GB
                        isLargeFile = true;
                    } else {
                        // KB files assumed small
                        isLargeFile = false;
                    }
                } catch (NumberFormatException e) {
                    Log.e("DownloadAdapter", "Invalid file size: " + fileSize, e);
                    isLargeFile = true;
                }
            }

            // Data Saving Mode check
            boolean isDataSaving = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("data_saving_mode", false);

            // Read for each row as it binds, so a toggle in settings applies to rows bound after
            // it.
            if (isDataSaving) {
                thumbnail.setImageResource(R.drawable.data_saving);
            } else if (isLargeFile) {
                thumbnail.setImageResource(R.drawable.big_video);
            } else {
                try {
                    // Same one-second frame thumbnail as the details sheet, taken from the stored
                    // direct URL.
                    Glide.with(context)
                            .asBitmap()
                            .load(download.getDownloadlink())
                            .frame(1000000L)
                            .placeholder(R.drawable.image_search_24)
                            .error(R.drawable.error_24)
                            .into(thumbnail);
                } catch (Exception e) {
                    thumbnail.setImageResource(R.drawable.error_24);
                    Log.e("Thumbnail", "Glide error: " + e.getMessage());
                }
            }

// Text set
            infoText.setText(download.getInfo() != null ? download.getInfo() : "");
            // Null fields fall back to fixed text, so entries missing a field still bind.
            logTitle.setText(download.getName() != null ? download.getName() : "No Title");
            logSize.setText(download.getSize() != null ? download.getSize() : "..");
            logLink.setText(download.getLink() != null ? download.getLink() : "No Link");
            durationTxt.setText(download.getDuration() != null ? download.getDuration() : "..");
            qualityTxt.setText(download.getQuality() != null ? download.getQuality() : "..");
            logDate.setText(download.getDate() != null
                    ? new UtilsTimeAgo().covertTimeToText(download.getDate())
                    : "--");

            return view;
        }

    }


    /**
     * During a download the task is only moved to the back, so the copy can carry on. Otherwise an
     * exit sheet offers Yes, Rate us, Share App and Close.
     */
    private void ExitApp() {
        if (downloading) {
            minimizeApp();
        } else {
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
            mBottomSheetDialog.setContentView(R.layout.popup_all_menu);
            mBottomSheetDialog.setCancelable(false);
            ImageView Img = mBottomSheetDialog.findViewById(R.id.img);
            TextView Title_txt = mBottomSheetDialog.findViewById(R.id.title);
            TextView Subtitle_txt = mBottomSheetDialog.findViewById(R.id.subtitle);
            Button Btn_Red = mBottomSheetDialog.findViewById(R.id.btn_red);
            Button Btn_Blue = mBottomSheetDialog.findViewById(R.id.btn_blue);
            AdView adView = mBottomSheetDialog.findViewById(R.id.adView);
            Button Close = mBottomSheetDialog.findViewById(R.id.close);
            Button Btn_middle = mBottomSheetDialog.findViewById(R.id.btn_middle);

            try {
                Img.setImageResource(R.drawable.logo);
                Title_txt.setText("Do you want to exit ?");
                Subtitle_txt.setText("🎉 Thank You For Using Our App! 🎉" +
                        "\nWe hope you had a great experience. 😊\n\n" +
                        "Share the app with your friends or Rate us in the Play Store!");
                Btn_Red.setText("Yes");
                Btn_Blue.setText("Rate us");
                Btn_middle.setText(" Share App ");


                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception ignored) {
            }

            Btn_Red.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    // finishAffinity finishes this activity and those below it in the task that
                    // share its affinity.
                    finishAffinity();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }
            });

            Btn_Blue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    RateApp();
                }
            });

            Btn_middle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    Sharelink();
                }
            });

            Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInterstitial();
                    mBottomSheetDialog.dismiss();
                }
            });
            mBottomSheetDialog.show();
        }
    }

    private void minimizeApp() {
        // moveTaskToBack(true) sends the whole task to the back whether or not this activity is
        // its root.
        moveTaskToBack(true);
    }

    /**
     * versionName of this package, or "N/A" if the package lookup fails.
     */
    private String getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName; // Returns the app version (e.g., "1.0", "2.3.1")
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "N/A"; // Return "N/A" if the version cannot be retrieved
        }
    }
    /**
     * firstInstallTime formatted in the default locale, or "N/A" if the lookup fails.
     */
    private String getInstallDate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime; // Time when the app was first installed (in milliseconds)

            // Format the installation date to a readable string
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy (MMMM) dd, EEEE / hh:mm:ss a", Locale.getDefault());
            return sdf.format(new Date(firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "N/A"; // Return "N/A" if the installation date cannot be retrieved
        }
    }
    /**
     * Maps the installer's package name to a store label. Only two names are recognised; any
     * other, including null, gives "Unknown Source", and an exception gives "N/A".
     */
    private String getInstallSource() {
        try {
            // Get the package name of the app
            String packageName = getPackageName();
            // Get the package name of the app installer
            String installerPackageName = getPackageManager().getInstallerPackageName(packageName);

            // Check if the app was installed from the Play Store
            if (installerPackageName != null) {
                if (installerPackageName.equals("com.android.vending")) {
                    return "Google Play Store";
                } else if (installerPackageName.equals("com.amazon.venezia")) {
                    return "Amazon Appstore";
                }
            }

            // If the installer package is not from known sources, assume it's sideloaded or an unknown source
            return "Unknown Source";
        } catch (Exception e) {
            e.printStackTrace();
            return "N/A"; // Return "N/A" if there is an error retrieving the installation source
        }
    }
    /**
     * Built only from Build fields, so no permission is needed. The app-info sheet and the
     * feedback email both use it.
     */
    private String getDeviceInfo() {
        String manufacturer = Build.BRAND; // Get the manufacturer of the device (e.g., Samsung, Google)
        String model = Build.MODEL;        // Get the model of the device (e.g., Galaxy S21, Pixel 5)
        String androidVersion = Build.VERSION.RELEASE; // Get the Android version (e.g., 11, 12)
        String apiLevel = String.valueOf(Build.VERSION.SDK_INT); // Get the API level (e.g., 30, 31)

        // Format the device information
        String deviceInfo = "📱 Device: " + manufacturer + " " + model + "\n" +
                "🔹 Android Version: " + androidVersion + "\n" +
                "🔹 API Level: " + apiLevel;

        return deviceInfo; // Return the formatted string
    }
    /**
     * Same format as getInstallDate but from lastUpdateTime, which equals the install time until
     * the app is first updated.
     */
    private String getUpdateDate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long lastUpdateTime = packageInfo.lastUpdateTime; // Time of the last update (in milliseconds)

            // Format the update date to a readable string
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy (MMMM) dd, EEEE / hh:mm:ss a", Locale.getDefault());
            return sdf.format(new Date(lastUpdateTime));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "N/A"; // Return "N/A" if the update date cannot be retrieved
        }
    }
    /**
     * The int versionCode as text, or "N/A" if the lookup fails.
     */
    private String getAppVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return String.valueOf(packageInfo.versionCode); // Returns the version code (e.g., 1, 23)
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "N/A"; // Return "N/A" if the version code cannot be retrieved
        }
    }

    /**
     * Info sheet listing the version, package, install source, install and update times, and
     * device details. Its buttons lead to rating, a website and the email form.
     */
    private void showAppInfoDialog() {
        // Create and configure the bottom sheet dialog
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        mBottomSheetDialog.setContentView(R.layout.popup_all_menu);
        mBottomSheetDialog.setCancelable(false);

        // Initialize views
        ImageView Img = mBottomSheetDialog.findViewById(R.id.img);
        TextView TitleTxt = mBottomSheetDialog.findViewById(R.id.title);
        TextView Subtitle_txt = mBottomSheetDialog.findViewById(R.id.subtitle);
        Button Btn_Red = mBottomSheetDialog.findViewById(R.id.btn_red);
        Button Btn_Blue = mBottomSheetDialog.findViewById(R.id.btn_blue);
        AdView adView = mBottomSheetDialog.findViewById(R.id.adView);
        Button Close = mBottomSheetDialog.findViewById(R.id.close);
        Button Btn_middle = mBottomSheetDialog.findViewById(R.id.btn_middle);

        // Fetch App Info
        try {
            String appName = "Video Downloader"; // Static name
            String packageName = getPackageName();
            Log.d("AppInfo", "Package Name: " + packageName);
            String developerName = "Example Studio";
            String appVersion = getAppVersion();
            String versionCode = getAppVersionCode();
            String appFeatures = "🎥 Video Downloader - Fast & Easy Downloading 📥";
            String installDate = getInstallDate(); // Get the installation date

            // Convert installation date to a "time ago" text
            UtilsTimeAgo timeAgo = new UtilsTimeAgo();
            // The formatted install-date string is what goes to covertTimeToText.
            String humanInstalltime = timeAgo.covertTimeToText(installDate);

            String updateDate = getUpdateDate(); // Get the update date

            // Convert update date to a "time ago" text
            String humanUpdatetime = timeAgo.covertTimeToText(updateDate);

            String installSource = getInstallSource(); // Get the installation source


            String deviceInfo = getDeviceInfo();
            String from = "🇳🇵 Nepal 🇳🇵 ";

            // Format the app info
            String subTitle =
                    "🔹 App Name: " + appName + " \n" +
                            "🔹 App Version: " + appVersion + "\n" +
                            "🔹 Version Code: " + versionCode + "\n" +
                            "🔹 Package Name: " + packageName + "\n" +
                            "🔹 Install Source: " + installSource + "\n" +
                            "🔹 Installed: " + installDate + " (" + humanInstalltime + ")\n" +
                            "🔹 Updated: " + updateDate + " (" + humanUpdatetime + ")\n" +
                            "🔹 Developer: " + developerName + "\n" +
                            "🔹 From: " + from + "\n" +
                            "🔹 Features: " + appFeatures + "\n" +
                            deviceInfo + "\n" +
                            "Stay updated for new features!" +
                            "\n\n🌟 Have A Nice Day 🌟" +
                            "\n🙏 Thank You 🙏";

            // Set the subtitle with the app info
            Img.setImageResource(R.drawable.logo);
            TitleTxt.setText("App Info");
            Subtitle_txt.setText(subTitle);
            Btn_Red.setText(" Rate & Share ");
            Btn_Blue.setText("Email");
            Btn_middle.setText("Web");

            // Load ads
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }

        // Set up button click listeners
        Btn_Red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                RateApp(); // Handle rating
            }
        });

        Btn_middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.videoapps.example"));
                startActivity(browserIntent);

            }
        });

        Btn_Blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                mail(); // Handle email
            }
        });

        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                mBottomSheetDialog.dismiss();
            }
        });

        // Show the bottom sheet dialog
        mBottomSheetDialog.show();
    }


    /**
     * The message/rfc822 type targets email apps, and the chooser lets the user pick one. The body
     * carries the getDeviceInfo text.
     */
    private void mail() {
        // Create an intent for sending an email
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // Set the type and the recipient's email address
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@videoapps.example"});

        // Set the subject of the email
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Video Downloader App");

        // Set the body of the email
        String deviceInfo = getDeviceInfo(); // Get device info
        String emailBody = "Hi,\n" + deviceInfo;
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        // Start the email client
        try {
            startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
        } catch (ActivityNotFoundException ex) {
            // If no email client is installed, show a toast message
            Toasty.error(this, "No email clients installed.").show();
        }
    }


    /**
     * Rating sheet. Rate Now tries the store app by market: URI and falls back to the web page on
     * any exception; Share App runs Sharelink.
     */
    private void RateApp() {
        Toasty.success(this, "Give Me 5 Star Rate..").show();

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.bottom_dark);
        mBottomSheetDialog.setContentView(R.layout.popup_all_menu);
        mBottomSheetDialog.setCancelable(false);
        ImageView Img = mBottomSheetDialog.findViewById(R.id.img);
        TextView Title_txt = mBottomSheetDialog.findViewById(R.id.title);
        TextView Subtitle_txt = mBottomSheetDialog.findViewById(R.id.subtitle);
        Button Btn_Red = mBottomSheetDialog.findViewById(R.id.btn_red);
        Button Btn_Blue = mBottomSheetDialog.findViewById(R.id.btn_blue);
        AdView adView = mBottomSheetDialog.findViewById(R.id.adView);
        Button Close = mBottomSheetDialog.findViewById(R.id.close);
        Button Btn_middle = mBottomSheetDialog.findViewById(R.id.btn_middle);

        Btn_middle.setVisibility(View.GONE);

        try {
            Img.setImageResource(R.drawable.star_yellow);
            Title_txt.setText("Rate Us");
            Subtitle_txt.setText("🌟 Enjoying the App? 🌟\n" +
                    "We'd love to hear your thoughts! \n" +
                    "If you’re having a great experience, please take a moment to rate and review the app. \n" +
                    "Your feedback means a lot to us! 🙌\n\n" +
                    "Feel free to share the app with your friends and family! 📲\n\n" +
                    "Thank you for your support! 💙");
            Btn_Red.setText(" Rate Now ");
            Btn_Blue.setText(" Share App ");

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }

        Btn_Red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                try {

                    Toasty.success(MainActivity.this, "Thanks You Give Me 5 Star Rate..").show();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        Btn_Blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sharelink();
                mBottomSheetDialog.dismiss();
            }
        });


        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Shares a fixed text containing the store link through a chooser; any exception is ignored.
     */
    private void Sharelink() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Video Downloader");
            String sAux = "Download Video Downloader App \n" +
                    "🎥 Video Downloader - Fast & Easy Downloading 📥\n" +
                    "Let me recommend you this application 👇👇" +
                    "\n\nhttps://play.google.com/store/apps/details?id=com.qualalia.videodownloader\n\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Initializes the ads SDK and loads the banner in the main layout. An exception from a missing
     * banner view is swallowed.
     */
    private void loadbanerads() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

// Load the banner ad from the layout
        try {
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads one interstitial. The load callback stores it and attaches full-screen handlers that
     * clear it after dismissal or a failed show, so each loaded ad is shown at most once.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AD_Interstitial_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdClicked() {
                                Log.d(TAG, "Ad was clicked.");
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d(TAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Toasty.info(getApplicationContext(),"Ads is showing\nPlease Wait...").show();
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        // A failed load leaves the field null, so the next showInterstitial tries
                        // loading again.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Posts to the main thread, so background callbacks can call it. It shows a ready ad, or else
     * starts a load and shows nothing now. After an ad is dismissed the next call only loads, so
     * ads appear at most on every other call.
     */
    private void showInterstitial() {
        runOnUiThread(() -> {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MainActivity.this);
            } else {
                loadAd();
            }
        });
    }


    /**
     * The exit flow takes the place of the default back handling, which would finish the activity
     * before the exit sheet or minimize could run.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called; ExitApp decides between minimizing and showing the
        // exit sheet.
        ExitApp();
    }
}
