/*
 * Keeps the single Application object in a static field set in onCreate and returned by
 * getInstance. The Volley queue and the FontLoader are created on first use and then shared by
 * every caller. Screen names and exceptions go to Logger under TAG.
 */
package com.lantetix;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lantetix.utils.FontLoader;
import com.lantetix.utils.Logger;

/**
 * The application: one Volley request queue and one FontLoader shared by every screen. Screens
 * and exceptions are logged through Logger, as no analytics service is used.
 */
public class MyApplication extends Application {

    public static final String TAG = "MyApplication";

    private static MyApplication instance;

    private RequestQueue requestQueue;
    private FontLoader typefaceProvider;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // The first request creates the queue, so the queue field stays null until some request
        // has been added.
        requestQueue.add(request);
    }

    public FontLoader getTypefaceProvider() {
        if (typefaceProvider == null) {
            typefaceProvider = new FontLoader(this);
        }
        return typefaceProvider;
    }

    public void logScreen(String screenName) {
        Logger.logInfo(TAG, "Screen " + screenName);
    }

    public void logException(Exception e) {
        // String.valueOf turns a null exception into the text null instead of throwing.
        Logger.logError(TAG, String.valueOf(e));
    }
}
