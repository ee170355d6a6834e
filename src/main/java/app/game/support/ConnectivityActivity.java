/*
 * Tracks whether the device is online for a game screen and keeps ads loaded.
 * registerConnectivityReceiver subscribes a receiver to connectivity-change broadcasts, and each
 * broadcast runs checkConnection. checkConnection stores the result in the inherited connected
 * flag and, when online, requests any enabled interstitial or rewarded ad that is not yet loaded.
 * onDestroy unregisters the receiver only if one was registered.
 */
package app.game.support;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import pikachu.co.dien.connect.animal.classic.activity.BaseGameActivity;
import pikachu.co.dien.connect.animal.classic.activity.GameActivity;

@SuppressLint("Registered")
public class ConnectivityActivity extends BaseGameActivity {
    protected ConnectivityReceiver receiver;

    /**
     * Returns false when the service is missing or any exception is thrown; otherwise returns true
     * only if the active network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
    }

    protected void checkConnection() {
        connected = isNetworkAvailable(this);
        Log.d("ntmod", "isConnected: " + connected);
        // A failing ad request is reported and swallowed, so the event logging below still runs.
        try {
            if (connected) {
                if (interstitialEnabled && interstitialAd != null && !interstitialAd.isLoaded()) {
                    requestInterstitial();
                }
                if (rewardedEnabled && rewardedAd != null && !rewardedAd.isLoaded()) {
                    requestRewarded();
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        // Only GameActivity screens log the connected event; other screens still refresh the flag
        // and the ads.
        if (this instanceof GameActivity && connected) {
            logEvent("isConnected");
        }
    }

    protected void registerConnectivityReceiver() {
        receiver = new ConnectivityReceiver();
        registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when registerConnectivityReceiver was never called; Android throws
        // if asked to unregister a receiver it does not hold.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ntmod", "onReceive");
            checkConnection();
        }
    }
}
