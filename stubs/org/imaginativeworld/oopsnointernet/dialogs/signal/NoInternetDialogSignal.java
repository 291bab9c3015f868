// Small working replacement for the Oops! No Internet library (not served by the registries here).
// Bound to the activity's lifecycle: while it is started, it listens for connectivity and airplane
// mode changes, shows a dialog while the device has no connection (with the airplane-mode texts and
// button when that mode is on) and closes it when the connection returns.
package org.imaginativeworld.oopsnointernet.dialogs.signal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class NoInternetDialogSignal implements LifecycleEventObserver {
    private final Activity activity;
    private final DialogPropertiesSignal properties;
    private AlertDialog dialog;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    private NoInternetDialogSignal(Activity activity, Lifecycle lifecycle, DialogPropertiesSignal properties) {
        this.activity = activity;
        this.properties = properties;
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            activity.registerReceiver(receiver, filter);
            update();
        } else if (event == Lifecycle.Event.ON_STOP) {
            activity.unregisterReceiver(receiver);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            dismiss();
        }
    }

    private void update() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean connected = network != null && network.isConnected();
        if (properties.connectionCallback != null) {
            properties.connectionCallback.hasActiveConnection(connected);
        }
        dismiss();
        if (!connected && !activity.isFinishing()) {
            show(Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
        }
    }

    /**
     * This stub shows a plain AlertDialog and appends the please-turn-on or please-turn-off text
     * to the message, unlike the library's signal dialog, which uses its own layout with an
     * animated signal image.
     */
    private void show(boolean airplaneMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(properties.cancelable);
        if (airplaneMode) {
            builder.setTitle(properties.onAirplaneModeTitle)
                    .setMessage(properties.onAirplaneModeMessage + "\n\n" + properties.pleaseTurnOffText);
            if (properties.showAirplaneModeOffButtons) {
                builder.setPositiveButton(properties.airplaneModeOffButtonText,
                        (d, which) -> openSettings(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            }
        } else {
            builder.setTitle(properties.noInternetConnectionTitle)
                    .setMessage(properties.noInternetConnectionMessage + "\n\n" + properties.pleaseTurnOnText);
            if (properties.showInternetOnButtons) {
                builder.setPositiveButton(properties.wifiOnButtonText,
                                (d, which) -> openSettings(Settings.ACTION_WIFI_SETTINGS))
                        .setNegativeButton(properties.mobileDataOnButtonText,
                                (d, which) -> openSettings(Settings.ACTION_DATA_ROAMING_SETTINGS));
            }
        }
        dialog = builder.show();
    }

    private void openSettings(String action) {
        activity.startActivity(new Intent(action));
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static class Builder {
        private final Activity activity;
        private final Lifecycle lifecycle;
        private final DialogPropertiesSignal properties = new DialogPropertiesSignal();

        public Builder(Activity activity, Lifecycle lifecycle) {
            this.activity = activity;
            this.lifecycle = lifecycle;
        }

        public DialogPropertiesSignal getDialogProperties() {
            return properties;
        }

        public NoInternetDialogSignal build() {
            return new NoInternetDialogSignal(activity, lifecycle, properties);
        }
    }
}
