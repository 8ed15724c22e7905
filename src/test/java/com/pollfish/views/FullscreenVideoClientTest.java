/*
 * Robolectric tests for FullscreenVideoClient. Each test builds an activity whose content is a
 * frame holding a PollWebView, gives the client a bare loading view, and records every full-screen
 * change its listener reports. They cover entering and leaving full screen with and without a
 * video, the loading view and its colour, the example activity and the prompt bridge.
 */
package com.pollfish.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.FrameLayout;
import android.widget.VideoView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoClientTest {

    /**
     * The bridge target. The bridge test calls join with "a" and the number 1 and receives "a1".
     */
    public static class Target {
        public String join(String a, String b) {
            return a + b;
        }
    }

    private Activity activity;
    private FrameLayout container;
    private PollWebView webView;
    private View loading;
    private FullscreenVideoClient client;
    /**
     * One entry per listener call: true on entering full screen, false on leaving it.
     */
    private final List<Boolean> changes = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        webView = new PollWebView(activity);
        container.addView(webView);
        activity.setContentView(container);
        loading = new View(activity);
        client = new FullscreenVideoClient(activity, container, loading, webView);
        client.setListener(changes::add);
    }

    @Test
    public void videoGoesFullscreenAndExitRestoresAll() {
        FrameLayout frame = new FrameLayout(activity);
        VideoView video = new VideoView(activity);
        video.setFocusableInTouchMode(true);
        frame.addView(video);
        video.requestFocus();
        boolean[] hidden = {false};
        client.setLoadingBackground("#ff0000");

        // The callback sets hidden[0], so the test can see that leaving full screen calls it.
        client.onShowCustomView(frame, () -> hidden[0] = true);
        assertTrue(client.isFullscreen());
        // The frame is added as the container's last child, so it is drawn over the web view.
        assertSame(frame, container.getChildAt(container.getChildCount() - 1));
        assertEquals(Color.RED, ((ColorDrawable) frame.getBackground()).getColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        ShadowVideoView shadow = shadowOf(video);
        // The client registers itself for the prepared, completion and error events of the video
        // found in the frame.
        assertSame(client, shadow.getOnPreparedListener());
        assertSame(client, shadow.getOnCompletionListener());
        assertSame(client, shadow.getOnErrorListener());

        // Exit removes the frame, unlocks the orientation, suspends the video and calls the
        // callback. The second exit at the end returns false because nothing is full screen any
        // more.
        assertTrue(client.exitFullscreen());
        assertFalse(client.isFullscreen());
        assertNull(frame.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(ShadowVideoView.SUSPEND, shadow.getCurrentVideoState());
        assertTrue(hidden[0]);
        assertEquals(Arrays.asList(true, false), changes);
        assertFalse(client.exitFullscreen());
    }

    @Test
    public void otherFramesGoFullscreenAndHideRestores() {
        // A bare View is not a FrameLayout, so it is ignored: the client stays windowed and the
        // failing callback is never called.
        client.onShowCustomView(new View(activity), () -> fail());
        assertFalse(client.isFullscreen());

        FrameLayout frame = new FrameLayout(activity);
        // The overload with a requested orientation still locks the orientation, and a null
        // callback must be accepted when the view is hidden.
        client.onShowCustomView(frame, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, null);
        assertTrue(client.isFullscreen());
        assertNull(frame.getBackground());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

        client.onHideCustomView();
        assertNull(frame.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(Arrays.asList(true, false), changes);
    }

    @Test
    public void loadingViewShowsAndAsksThePageToPlay() {
        // Asking for the progress view makes a gone loading view visible and asks the page,
        // through a javascript: URL, to play; onPrepared hides it again.
        loading.setVisibility(View.GONE);
        assertSame(loading, client.getVideoLoadingProgressView());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("javascript:Pollfish.mobile.interface.playVideo();", shadowOf(webView).getLastLoadedUrl());
        client.onPrepared(null);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void loadingBackgroundFallsBackToWhite() {
        client.setLoadingBackground("#00ff00");
        assertEquals(Color.GREEN, ((ColorDrawable) loading.getBackground()).getColor());
        // A string that does not parse as a colour falls back to white instead of keeping the
        // previous green.
        client.setLoadingBackground("not a colour");
        assertEquals(Color.WHITE, ((ColorDrawable) loading.getBackground()).getColor());
    }

    @Test
    public void exampleLoadsItsPageAndAnswersItsPrompt() {
        Activity example = Robolectric.buildActivity(FullscreenVideoClientExample.class).setup().get();
        ViewGroup content = example.findViewById(android.R.id.content);
        PollWebView view = (PollWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<video") && page.contains("prompt('" + FullscreenVideoClientExample.PING + "')"));
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "", FullscreenVideoClientExample.PING, "", result));
        assertEquals("{\"result\":\"pong\"}", result.getStringResult());
    }

    @Test
    public void bridgePromptsCallTheTargetOthersGoToThePage() {
        client.setJsBridge(new Target(), "bridge:", true);
        JsPromptResult result = new JsPromptResult(r -> { });
        // A prompt with the prefix carries JSON naming a method and its args. The return value
        // comes back wrapped as {"result":...}, and true marks the prompt as handled.
        assertTrue(client.onJsPrompt(webView, "", "bridge:{\"name\":\"join\",\"args\":[\"a\",1]}", "", result));
        assertEquals("{\"result\":\"a1\"}", result.getStringResult());

        // Each of these returns false and leaves its result untouched, since that result's
        // listener would fail the test: text without the prefix, a method inherited from Object,
        // an unknown name, broken JSON and an empty message.
        for (String message : new String[] {"hello", "bridge:{\"name\":\"toString\",\"args\":[]}",
                "bridge:{\"name\":\"missing\",\"args\":[]}", "bridge:{", ""}) {
            assertFalse(message, client.onJsPrompt(webView, "", message, "", new JsPromptResult(r -> fail())));
        }
        // With the flag false, the same well-formed call is no longer handled.
        client.setJsBridge(new Target(), "bridge:", false);
        assertFalse(client.onJsPrompt(webView, "", "bridge:{\"name\":\"join\",\"args\":[\"a\",\"b\"]}", "", result));
    }
}
