package com.pollfish.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** An activity that lets its web view's HTML5 video go full screen and answers the page's prompt calls. */
public class FullscreenVideoClientExample extends Activity {

    private FullscreenVideoClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        PollWebView webView = new PollWebView(this);
        container.addView(webView);
        setContentView(container);

        client = new FullscreenVideoClient(this, container, new ProgressBar(this), webView);
        client.setLoadingBackground("#000000");
        client.setJsBridge(this, "bridge:", true); // prompt("bridge:{\"name\":\"ping\",\"args\":[]}")
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(client);
        webView.loadUrl("file:///android_asset/survey.html");
    }

    public String ping() {
        return "pong";
    }

    @Override
    public void onBackPressed() {
        if (!client.exitFullscreen()) {
            super.onBackPressed();
        }
    }
}
