/*
 * Shows a web page full screen in a WebView and, from the second opening onward, sometimes
 * overlays an animated ad layer. startH5Activity passes the page address as an Intent extra, and
 * onCreate reads and loads it. onCreate also raises a launch counter in the default
 * SharedPreferences and may post a delayed Runnable that shows adView and starts the tada animator
 * on animView. onDestroy must drop that Runnable and pause the animator, and the back key closes
 * the ad layer before it closes the activity.
 */
package com.renvonor.hot_live_show;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Random;

public class H5Activity extends AppCompatActivity {

    /**
     * Intent extra key shared by startH5Activity and onCreate; both must use the same key or the
     * page address is lost.
     */
    private static final String VIDEO_URL = "VIDEO_URL";

    private String videoUrl;
    private WebView webView;
    private View adView;
    private View animView;
    private ObjectAnimator animator;
    private final Handler handler = new Handler();

    /**
     * Does nothing when context is null or videoUrl is null or empty, so callers get no activity
     * and no error for a missing address.
     */
    public static void startH5Activity(Context context, String videoUrl) {
        if (context != null && !TextUtils.isEmpty(videoUrl)) {
            Intent intent = new Intent(context, H5Activity.class);
            intent.putExtra(VIDEO_URL, videoUrl);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks first keeps the 2000 ms ad Runnable from running after
        // destroy and creating a new animator that nothing would stop.
        handler.removeCallbacksAndMessages(null);
        stopAnimator();
        super.onDestroy();
    }

    /**
     * ObjectAnimator.pause exists only from API 19, hence the target annotation; isStarted skips
     * the case where the ad never showed and no animator was started.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void stopAnimator() {
        if (animator != null && animator.isStarted()) {
            animator.pause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; with the fullscreen flag
        // and the hidden action bar, the page gets the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getSupportActionBar().hide();
        setContentView(R.layout.activity_h5);

        Intent param = getIntent();
        // Without the extra, videoUrl stays null and the WebView below loads nothing.
        if (param != null && param.hasExtra(VIDEO_URL)) {
            videoUrl = param.getStringExtra(VIDEO_URL);
        }

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Every link the page follows is loaded in this same WebView and true is returned, so
        // navigation stays inside the activity.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (!TextUtils.isEmpty(videoUrl)) {
            webView.loadUrl(videoUrl);
        }

        adView = findViewById(R.id.ad_layout);
        animView = findViewById(R.id.anim_view);

        // The ad layer starts hidden, and only the delayed Runnable below shows it; a tap on the
        // layer just hides it again.
        adView.setVisibility(View.GONE);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adView != null && adView.isShown()) {
                    adView.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the animated view hides the ad layer if it is showing and then hands a fixed
        // link to UrlHelper.openBrowser.
        animView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adView != null && adView.isShown()) {
                    adView.setVisibility(View.GONE);
                }
                UrlHelper.openBrowser(H5Activity.this, "http://m.onelink.me/6b9cf9e");
            }
        });

        // H5_SHOW_TIME counts openings of this screen: the value read is the count before this
        // opening, and the value stored is one higher.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int h5ShowTime = sp.getInt("H5_SHOW_TIME", 0);
        sp.edit().putInt("H5_SHOW_TIME", h5ShowTime + 1).apply();

        Random random = new Random(System.currentTimeMillis());
        // The ad is never scheduled on the first opening, when h5ShowTime is 0. Later, nextInt(30)
        // yields 0 to 29 and 20 of those values pass, so about two openings in three schedule it.
        // For example, the third opening reads 2 and shows the ad if the draw is 0 to 19.
        if (random.nextInt(30) < 20 && h5ShowTime > 0) {
            // 展示广告
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs 2000 ms after onCreate, unless onDestroy came first. The tada
                    // animation lasts 1000 ms and repeats without end until stopAnimator pauses it
                    // in onDestroy.
                    adView.setVisibility(View.VISIBLE);
                    animator = tada(animView, 1f);
                    animator.setRepeatCount(ObjectAnimator.INFINITE);
                    animator.start();
                }
            }, 2000);
        }
    }

    @Override
    protected void onPause() {
        // Each pause reloads the current page, so when the user returns the page starts again from
        // a fresh load.
        if (webView != null) {
            webView.reload();
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // Back first hides a visible ad layer and consumes the press; only when no ad is showing
        // does it fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adView != null && adView.isShown()) {
                adView.setVisibility(View.GONE);
                handle = true;
            } else {
                handle = super.onKeyDown(keyCode, event);
            }
        } else {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

    /**
     * Builds a 1000 ms scale-and-wiggle animator for view. shakeFactor scales the rotation swing
     * in degrees, so the 1f used here swings between -3 and 3 degrees.
     */
    private ObjectAnimator tada(View view, float shakeFactor) {

        // Keyframe fractions are shares of the duration: scale dips to 0.9 from 100 to 200 ms and
        // is back to 1 by 300 ms. X and Y use the same values, so the view shrinks evenly.
        PropertyValuesHolder pvhS1 = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1f),
                Keyframe.ofFloat(.4f, 1f),
                Keyframe.ofFloat(.5f, 1f),
                Keyframe.ofFloat(.6f, 1f),
                Keyframe.ofFloat(.7f, 1f),
                Keyframe.ofFloat(.8f, 1f),
                Keyframe.ofFloat(.9f, 1f),
                Keyframe.ofFloat(1f, 1f));

        PropertyValuesHolder pvhS2 = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1f),
                Keyframe.ofFloat(.4f, 1f),
                Keyframe.ofFloat(.5f, 1f),
                Keyframe.ofFloat(.6f, 1f),
                Keyframe.ofFloat(.7f, 1f),
                Keyframe.ofFloat(.8f, 1f),
                Keyframe.ofFloat(.9f, 1f),
                Keyframe.ofFloat(1f, 1f));

        // Rotation tilts to -3 * shakeFactor during the dip, then flips sign every 100 ms from 300
        // to 900 ms and ends at 0, so each repeat starts and ends upright.
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * shakeFactor),
                Keyframe.ofFloat(.2f, -3f * shakeFactor),
                Keyframe.ofFloat(.3f, 3f * shakeFactor),
                Keyframe.ofFloat(.4f, -3f * shakeFactor),
                Keyframe.ofFloat(.5f, 3f * shakeFactor),
                Keyframe.ofFloat(.6f, -3f * shakeFactor),
                Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor),
                Keyframe.ofFloat(.9f, 3f * shakeFactor),
                Keyframe.ofFloat(1f, 0));

        // All three holders run on one animator, so they share the 1000 ms duration and the
        // caller's repeat count.
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhS1, pvhS2, pvhRotate).setDuration(1000);
    }

}
