package com.pollfish.views;

import android.content.Context;
import android.webkit.WebView;

/** A stand-in for the ad SDK's web view: a plain WebView. */
public class PollWebView extends WebView {

    public PollWebView(Context context) {
        super(context);
    }
}
