/*
 * Puts a web view in a frame layout and hands both to a FullscreenVideoClient. The client can
 * cover the container with a full-screen video, shows a progress bar with a black background while
 * loading, and sends the page's prompts that start with "bridge:" to this activity's public
 * methods. Back first leaves full screen.
 */
package com.pollfish.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** An activity that lets its web view's HTML5 video go full screen and answers the page's prompt calls. */
public class FullscreenVideoClientExample extends Activity {

    /** The bridge call that the page makes: prompt() hands it to {@link #ping()} and shows the answer. */
    static final String PING = "bridge:{\"name\":\"ping\",\"args\":[]}";
    /** The page the example holds: a video that can go full screen, and one bridge call. */
    static final String PAGE = "<html><body><video id='v' controls width='320' height='180'></video>"
            + "<button onclick=\"document.getElementById('v').webkitRequestFullscreen()\">Full screen</button>"
            + "<p id='answer'></p><script>document.getElementById('answer').textContent = prompt('" + PING + "');</script>"
            + "</body></html>";

    /**
     * Kept so onBackPressed can ask the client to leave full screen.
     */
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
        // With the last flag true, a prompt naming a public method here calls it and answers with
        // {"result":...}, so the page's PING prompt receives ping's "pong".
        client.setJsBridge(this, "bridge:", true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(client);
        webView.loadDataWithBaseURL(null, PAGE, "text/html", "UTF-8", null);
    }

    public String ping() {
        return "pong";
    }

    @Override
    public void onBackPressed() {
        // exitFullscreen returns false when nothing is full screen, so the back press then goes on
        // to the normal activity handling.
        if (!client.exitFullscreen()) {
            super.onBackPressed();
        }
    }
}
