/*
 * Writes SDK messages to the Android log under one tag; e logs the throwable's text and its stack
 * trace.
 */
package com.jalreza.webview;

/**
 * AdstirWebViewのログ出力. すべて同じタグで出力する.
 */
class Log {
    private static final String TAG = "AdstirWebView";

    static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    static void e(Throwable e) {
        android.util.Log.e(TAG, e.toString(), e);
    }
}
