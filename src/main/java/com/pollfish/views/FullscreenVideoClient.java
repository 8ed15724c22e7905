/*
 * Hosts a WebView's full-screen video. onShowCustomView takes the FrameLayout the WebView offers,
 * stacks it over the container, locks the activity orientation and hooks an HTML5 VideoView.
 * onHideCustomView, reached from exitFullscreen, video completion or the WebView, stops playback,
 * removes the frame and restores the orientation captured at construction. The fullscreen flag
 * links the two halves, so a hide does real work only after a show, and a second hide does
 * nothing. The loading view is shown when the WebView asks for a progress view and hidden once the
 * video is prepared; its color also tints the full-screen frame. Separately, onJsPrompt turns
 * prefixed prompt messages into reflective calls on a target object.
 */
package com.pollfish.views;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenVideoClient  extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Told true after a full-screen frame is added and false after it is removed; it is never
     * called for views that onShowCustomView ignores.
     */
    public interface FullscreenListener {
        void onFullscreenChanged(boolean value);
    }

    private View loadingView;
    private PollWebView webView;
    private ViewGroup container;
    private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;

    private FrameLayout fullscreenView;
    private VideoView videoView;

    /**
     * True between a handled onShowCustomView and the matching onHideCustomView; it guards the
     * removal so the frame and callback are released only once.
     */
    private boolean fullscreen;

    /**
     * Weak so the client does not keep the activity reachable; getActivity may therefore return
     * null once the activity is collected.
     */
    private WeakReference activityRef;

    // -2 means the activity's original orientation was not captured
    private int requestedOrientation = -2;

    private Object jsTarget;
    private String jsPromptPrefix;

    private boolean jsBridgeEnabled = false;

    /**
     * Stays white unless setLoadingBackground parses a color; any other value is also painted onto
     * the full-screen frame when it is shown.
     */
    private int loadingBackgroundColor = Color.WHITE;

    private FullscreenListener listener;

    /**
     * Leaves container, views and activity unset, so getActivity returns null and no orientation
     * is captured.
     */
    public FullscreenVideoClient() {
    }

    /** Create a fullscreen video client that shows custom views inside the given container **/
    public FullscreenVideoClient(Activity activity, ViewGroup container, View loadingView, PollWebView webView) {
        this.container = container;
        this.loadingView = loadingView;
        this.webView = webView;
        this.fullscreen = false;
        // The orientation is read once here, and onHideCustomView puts it back after full screen,
        // so a change the activity makes later is overwritten on exit.
        this.activityRef = new WeakReference(activity);
        if (activity != null) {
            this.requestedOrientation = activity.getRequestedOrientation();
        }
    }

    public void setListener(FullscreenListener l) {
        this.listener = l;
    }

    /** Set the target object and prompt prefix used to handle JavaScript prompt calls
     */
    public void setJsBridge(Object jsTarget, String jsPromptPrefix, boolean jsBridgeEnabled) {
        this.jsTarget = jsTarget;
        this.jsPromptPrefix = jsPromptPrefix;
        this.jsBridgeEnabled = jsBridgeEnabled;
    }

    /**
     * Set the loading background color for video loader
     * @param color color string understood by Color.parseColor
     */
    public void setLoadingBackground(String color) {
        // Nothing is stored without a loading view. When the string does not parse, parseColor
        // throws before the assignment, so the view turns white but loadingBackgroundColor keeps
        // its previous value and the full-screen frame keeps that tint.
        if (loadingView != null) {
           try{
               loadingBackgroundColor = Color.parseColor(color);
               loadingView.setBackgroundColor(Color.parseColor(color));
           }catch (IllegalArgumentException  e){
               loadingView.setBackgroundColor(Color.WHITE);
           } catch (Exception e) {
              loadingView.setBackgroundColor(Color.WHITE);
           }

        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public Activity getActivity() {
        return activityRef != null ? (Activity) activityRef.get() : null;
    }

    /**
     * Leaves fullscreen if it is shown
     * @return whether fullscreen was shown
     */
    public boolean exitFullscreen() {
        // Returns false without touching anything when no frame is shown; otherwise the full hide
        // path runs, including the orientation restore.
        if (fullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    /**
     * Shows the loading view while the video is being prepared
     * @return the loading view
     */
    @Override
    public View getVideoLoadingProgressView() {
        // Shows the loading view and runs a script in the page every time the WebView asks;
        // without a loading view the WebChromeClient default is used and the page is not notified.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            /* Notify the page that the video starts playing */
            if(webView != null){
                webView.loadUrl("javascript:Pollfish.mobile.interface.playVideo();");
            }

            return loadingView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }


    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The orientation argument is ignored; the two-argument overload uses the orientation
        // captured at construction instead.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {

        // Only a FrameLayout is taken over; any other view is ignored, its callback is not kept
        // and full screen is not entered.
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            // The focused child is read before the frame is re-parented into the container,
            // because it is how the HTML5 VideoView is detected below.
            View focusedChild = frame.getFocusedChild();

            this.fullscreen = true;
            this.fullscreenView = frame;
            this.customViewCallback = callback;

            // Tinting is skipped for the default white so the frame keeps its own background; a
            // failure here is swallowed so playback still starts.
            if (loadingBackgroundColor != Color.WHITE) {
                try{
                fullscreenView.setBackgroundColor(loadingBackgroundColor);
                } catch ( Exception e ) {
                    //do nothing to not break video
                }
            }
            // Added at MATCH_PARENT and brought to front so the video covers the container's other
            // children.
            container.addView(fullscreenView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            this.fullscreenView.bringToFront();

            // Locked only when an orientation was captured and on API 18 or later, where
            // SCREEN_ORIENTATION_LOCKED exists; onHideCustomView releases the lock by restoring
            // the captured value.
            if (requestedOrientation != -2) {
                Activity activity = getActivity();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }
            }

            if (focusedChild instanceof VideoView) {
                // Handle HTML5 video ONLY:
                this.videoView = (VideoView) focusedChild;
                this.videoView.setOnPreparedListener(this); // This is where we hook into the VideoView to catch the play event
                this.videoView.setOnCompletionListener(this); // Make sure we get called when it's done
                this.videoView.setOnErrorListener(this);
            } else {
                // The native full screen video
                if (webView != null) {
                    webView.getSettings().getJavaScriptEnabled();
                }
            }
            if (listener != null) {
                listener.onFullscreenChanged(true);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call the completion listener after an error, so a
        // failed video also leaves full screen through onCompletion.
        return false;
    }

    @Override
    public void onHideCustomView() {

         // Runs even when no frame is shown, so calling this outside full screen still resets the
         // activity to the captured orientation.
         if (requestedOrientation != -2) {
            Activity activity = getActivity();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && activity != null) {
                activity.setRequestedOrientation(requestedOrientation);
            }
        }

        if (fullscreen) {
            // Playback is paused, stopped and suspended before the frame leaves the container so
            // the video does not keep playing detached.
            if (videoView != null) {
                videoView.pause();
                videoView.stopPlayback();
                videoView.suspend();
            }

            container.removeView(fullscreenView);
            // The WebView is told the view is hidden only for callbacks whose class name lacks
            // ".chromium."; other callbacks are dropped without being invoked.
            if ( customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.") ) {
                customViewCallback.onCustomViewHidden();
            }

            // State is cleared last, which makes a repeated hide, such as completion followed by
            // exitFullscreen, a no-op apart from the orientation reset.
            fullscreen = false;
            fullscreenView = null;
            customViewCallback = null;

            if(listener != null) {
                listener.onFullscreenChanged(false);
            }
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Handle JS interface calls:
        if ( jsBridgeEnabled && !TextUtils.isEmpty(message) && message.startsWith(jsPromptPrefix)) {
            // The message is the prefix followed by JSON such as {"name":"greet","args":[1,"x"]}.
            // That example calls the first public non-Object method named greet with ("1", "x"),
            // since every argument is passed through toString.
            try {
                message = message.substring(jsPromptPrefix.length());
                JSONObject jsonObject = new JSONObject(message);
                String methodName = jsonObject.getString("name");
                // Only the name is matched, so with overloads the first method getMethods returns
                // is used. An arity or type mismatch makes invoke throw IllegalArgumentException,
                // which is caught and leaves the prompt unhandled.
                Method methods[] = jsTarget.getClass().getMethods();
                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].getDeclaringClass() != Object.class && methods[i].getName().equals(methodName)) {
                        JSONArray argTypes = jsonObject.getJSONArray("args");
                        Object args[] = new Object[argTypes.length()]; // Currently only Strings are supported as parameters:
                        for (int a = 0; a < argTypes.length(); a++) {
                            args[a] = argTypes.get(a).toString();
                        }
                        Object res = methods[i].invoke(jsTarget, args);
                        JSONObject jsonResult = new JSONObject();
                        // The reply is {"result": value}; a null return removes the key, so the
                        // page receives {}.
                        jsonResult.put("result", res);
                        result.confirm(jsonResult.toString());
                        return true; // Message has been handled by us.
                    }
                }
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            } catch (JSONException e) {

            }
        }
        // Returning false lets the WebView handle the prompt itself. This also happens on a
        // missing prefix, bad JSON, no matching method or a failed call.
        return false; // Message has not been handled.
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reached only through the listener that onShowCustomView sets on an HTML5 VideoView.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
