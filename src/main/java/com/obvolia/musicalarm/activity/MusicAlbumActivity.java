/*
 * Hosts the alarm app's music library screen: a guide overlay on first use, then three web pages
 * that let the user pick songs, subjects and radio for the current alarm. onCreate either shows
 * the guide or calls showMusicAlbum, which reads the device ID and runs initViews. initViews
 * builds the tab bars, the sliding blue indicators and the WebViews, and each page URL gets the
 * device ID appended. Pages call back through JavaScriptHandler to read and change the alarm's
 * shared music buffer held by AlarmApplication, share items, and show or hide native controls.
 * killActivity is the single exit path, and it destroys the WebViews exactly once.
 */
package com.obvolia.musicalarm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvolia.musicalarm.Music;
import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.ShareWrapper;
import com.obvolia.musicalarm.SystemConfiguration;
import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.ui.AnimationFactory;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.utils.Configuration;
import com.obvolia.musicalarm.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MusicAlbumActivity extends Activity {

    private static final String TAG = MusicAlbumActivity.class.getSimpleName();
    /**
     * The ring-side WebView now on screen, either mRingWebView or mRadioWebView; the subject and
     * radio tab clicks switch it, and Back, the Ring and Collection buttons and the hardware back
     * key act on it.
     */
    private WebView mWebView;
    /**
     * Created on the main thread with the activity, so bridge methods called from the WebView's
     * own thread post UI and buffer work here to run on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Filled from TelephonyManager in showMusicAlbum and appended to every page URL; it must be
     * set before initViews builds those URLs.
     */
    private String mDeviceId = "";

    // UI elements.
    private ImageView mBackImageView = null;
    private ImageView mRingImageView = null;
    private ImageView mCollectionImageView = null;
    private ImageView mDoneImageView = null;
    private FrameLayout mIndicatorLayout = null;
    private FrameLayout mRingLayout = null;
    private FrameLayout mCollectionLayout = null;
    // Ring: subject/radio
    private ImageView mRingSubjectImageView = null;
    private ImageView mRingRadioImageView = null;
    private ImageView mRingBlueIndicator = null;
    private ImageView mRingLastSelectedView = null;
    // Collection: my-song/my-subject/my-radio
    private ImageView mCollectionSongImageView = null;
    private ImageView mCollectionSubjectImageView = null;
    private ImageView mCollectionRadioImageView = null;
    private ImageView mCollectionBlueIndicator = null;
    private ImageView mCollectionLastSelectedView = null;
    // WebViews which are to display subject-list, radio-list and my-favors of the current user.
    private FrameLayout mWebViewFrameLayout = null;
    private WebView mRingWebView = null;
    private WebView mRadioWebView = null;
    private WebView mCollectionWebView = null;

    /**
     * Set only at the end of initViews; killActivity reads it to know whether the WebViews exist
     * and need destroying.
     */
    private boolean mIsUiInited = false;

    /**
     * Called once from showMusicAlbum, right after setContentView, so views can be found but have
     * not been laid out yet. It sizes the two indicators, builds the three WebViews and wires
     * every click and touch listener. The indicator sizes are captured in final locals that the
     * tab click listeners below use.
     */
    private void initViews() {
        // Back & Done
        mBackImageView = (ImageView) findViewById(R.id.music_album_back);
        mBackImageView.setImageResource(R.drawable.album_back);
        mRingImageView = (ImageView) findViewById(R.id.music_album_ring);
        mRingImageView.setImageResource(R.drawable.album_ring);
        mCollectionImageView = (ImageView) findViewById(R.id.music_album_collection);
        mCollectionImageView.setImageResource(R.drawable.album_collection);
        mDoneImageView = (ImageView) findViewById(R.id.music_album_done);
        mDoneImageView.setImageResource(R.drawable.album_done);
        mDoneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                killActivity();
            }
        });

        // Indicator Heights & Widths
        int w;
        int h;
        FrameLayout.LayoutParams fl_Params;

        // Ring
        mIndicatorLayout = (FrameLayout) findViewById(R.id.music_album_indicator_layout);
        mRingLayout = (FrameLayout) findViewById(R.id.music_album_ring_layout);
        mCollectionLayout = (FrameLayout) findViewById(R.id.music_album_collection_layout);
        mRingSubjectImageView = (ImageView) findViewById(R.id.music_album_ring_subject);
        mRingSubjectImageView.setImageResource(R.drawable.ring_subject_selected);
        mRingRadioImageView = (ImageView) findViewById(R.id.music_album_ring_radio);
        mRingRadioImageView.setImageResource(R.drawable.ring_radio_unselected);
        mRingBlueIndicator = (ImageView) findViewById(R.id.music_album_ring_blue_indicator);
        // The layout pass has not run yet, so getWidth would still be 0; measuring with
        // UNSPECIFIED specs gives each view its natural size instead.
        w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mRingSubjectImageView.measure(w, h);
        mRingSubjectImageView.getMeasuredHeight();
        // The blue indicator is made exactly as wide as one tab image, so moving it by multiples
        // of this width lines it up under the other tabs.
        final int ringBlueIndicatorWidth = mRingSubjectImageView.getMeasuredWidth();
        fl_Params = (FrameLayout.LayoutParams) mRingBlueIndicator.getLayoutParams();
        fl_Params.width = ringBlueIndicatorWidth;
        mRingBlueIndicator.setLayoutParams(fl_Params);
        w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mRingBlueIndicator.measure(w, h);
        final int ringBlueIndicatorHeight = mRingBlueIndicator.getMeasuredHeight();
        w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mRingLayout.measure(w, h);
        // Puts the indicator at the bottom edge of the tab row: a 60px row with a 4px indicator
        // gives a top margin of 56.
        final int ringBlueIndicatorTopMargin = mRingLayout.getMeasuredHeight() - ringBlueIndicatorHeight;

        // Collection
        mCollectionSongImageView = (ImageView) findViewById(R.id.music_album_collection_song);
        mCollectionSongImageView.setImageResource(R.drawable.collection_song_selected);
        mCollectionSubjectImageView = (ImageView) findViewById(R.id.music_album_collection_subject);
        mCollectionSubjectImageView.setImageResource(R.drawable.collection_subject_unselected);
        mCollectionRadioImageView = (ImageView) findViewById(R.id.music_album_collection_radio);
        mCollectionRadioImageView.setImageResource(R.drawable.collection_radio_unselected);
        mCollectionBlueIndicator = (ImageView) findViewById(R.id.music_album_collection_blue_indicator);
        w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mCollectionSongImageView.measure(w, h);
        mCollectionSongImageView.getMeasuredHeight();
        // Same sizing as the ring bar, for three collection tabs; each move of this indicator is a
        // multiple of this width.
        final int collectionBlueIndicatorWidth = mCollectionSongImageView.getMeasuredWidth();
        fl_Params = (FrameLayout.LayoutParams) mCollectionBlueIndicator.getLayoutParams();
        fl_Params.width = collectionBlueIndicatorWidth;
        mCollectionBlueIndicator.setLayoutParams(fl_Params);
        w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mCollectionBlueIndicator.measure(w, h);
        final int collectionBlueIndicatorHeight = mCollectionBlueIndicator.getMeasuredHeight();
        w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mCollectionLayout.measure(w, h);
        final int collectionBlueIndicatorTopMargin = mCollectionLayout.getMeasuredHeight() - collectionBlueIndicatorHeight;

        // Set the last selected after the sizes for the indicators are calculated.
        mRingLastSelectedView = mRingSubjectImageView;
        mCollectionLastSelectedView = mCollectionSongImageView;

        // WebViews
        mWebViewFrameLayout = (FrameLayout) findViewById(R.id.music_album_webview_framelayout);

        mRingWebView = (WebView) findViewById(R.id.music_album_webview_ring);
        mRadioWebView = (WebView) findViewById(R.id.music_album_webview_radio);
        mCollectionWebView = (WebView) findViewById(R.id.music_album_webview_collection);

        // All three pages get the same device ID suffix; the collection WebView starts on the
        // favorite-songs page to match the initially selected song tab.
        String ringViewUrl = Configuration.getAlbumUrl() + mDeviceId;
        String radioViewUrl = Configuration.getRadioUrl() + mDeviceId;
        String collectionViewUrl = Configuration.getFavoriteSongUrl() + mDeviceId;
        initWebView(mRingWebView, ringViewUrl);
        initWebView(mRadioWebView, radioViewUrl);
        initWebView(mCollectionWebView, collectionViewUrl);

        // Once the subject page has navigated inward (canGoBack is true), touches go to the
        // WebView unchanged. On the top-level page the listener feeds each event to the WebView
        // itself and consumes it, so it can watch for a swipe.
        mRingWebView.setOnTouchListener(new OnTouchListener() {
            private int mDownX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mRingWebView.canGoBack()) {
                    return false;
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDownX = (int) event.getX();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        int tempX = (int) event.getX();
                        // A leftward drag longer than a fifth of SCREEN_HEIGHT switches to the
                        // radio tab; with a height of 1920 the threshold is 384, so down at x=900
                        // and a move to x=500 (400) triggers it. Later MOVE events may fire again,
                        // but the radio click handler returns at once when radio is already
                        // selected.
                        if (mDownX - tempX > UiConfiguration.SCREEN_HEIGHT / 5) {
                            mRingRadioImageView.performClick();
                        }
                    }
                    mRingWebView.onTouchEvent(event);
                    return true;
                }
            }
        });
        // Mirror of the subject swipe: a rightward drag past the same threshold switches back to
        // the subject tab. This one has no canGoBack check, so it watches every touch on the radio
        // page.
        mRadioWebView.setOnTouchListener(new OnTouchListener() {
            private int mDownX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownX = (int) event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int tempX = (int) event.getX();
                    if (tempX - mDownX > UiConfiguration.SCREEN_HEIGHT / 5) {
                        mRingSubjectImageView.performClick();
                    }
                }
                mRadioWebView.onTouchEvent(event);
                return true;
            }
        });

        // The subject page is active at start, matching mRingLastSelectedView set above.
        mWebView = mRingWebView;

        // Back
        mBackImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Collection button sets the Ring button to GONE, so GONE here means
                // collection mode; Back then restores ring mode instead of navigating or leaving.
                if (mRingImageView.getVisibility() == View.GONE) {
                    mRingImageView.setVisibility(View.VISIBLE);
                    mCollectionImageView.setImageResource(R.drawable.album_collection);
                    mRingLayout.setVisibility(View.VISIBLE);
                    mCollectionLayout.setVisibility(View.INVISIBLE);
                    mWebView.setVisibility(View.VISIBLE);
                    mCollectionWebView.setVisibility(View.INVISIBLE);
                } else {
                    // In ring mode, Back first walks back through the active page's history and
                    // closes the screen only once there is none left.
                    if (mWebView.getVisibility() != View.VISIBLE) {
                        killActivity();
                        return;
                    }

                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        killActivity();
                    }
                }
            }
        });

        // Ring
        mRingImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRingLayout.setVisibility(View.VISIBLE);
                mCollectionLayout.setVisibility(View.INVISIBLE);
                mWebView.setVisibility(View.VISIBLE);
                mCollectionWebView.setVisibility(View.INVISIBLE);
                mCollectionImageView.setImageResource(R.drawable.album_collection);
            }
        });

        // Collection
        mCollectionImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the Ring button is what marks collection mode for the Back handler and
                // the hardware back key.
                mRingLayout.setVisibility(View.INVISIBLE);
                mCollectionLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
                mCollectionWebView.setVisibility(View.VISIBLE);
                mRingImageView.setVisibility(View.GONE);
                mCollectionImageView.setImageResource(R.drawable.album_collection_selected);
            }
        });

        // Ring Subject
        mRingSubjectImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing, so the indicator is not
                // animated twice; the swipe listener relies on this as well.
                if (mRingLastSelectedView == mRingSubjectImageView) {
                    return;
                }

                mRingWebView.setVisibility(View.VISIBLE);
                mRadioWebView.setVisibility(View.INVISIBLE);
                mWebView = mRingWebView;
                mRingSubjectImageView.setImageResource(R.drawable.ring_subject_selected);
                mRingRadioImageView.setImageResource(R.drawable.ring_radio_unselected);

                mRingLastSelectedView = mRingSubjectImageView;

                // 动画
                Animation animation = AnimationFactory.newTranslateAnimation(0, -ringBlueIndicatorWidth, 0, 0, 200,
                        ringBlueIndicatorWidth, ringBlueIndicatorHeight, 0, 0, ringBlueIndicatorTopMargin, 0, true,
                        mRingBlueIndicator, null);
                animation.start();
            }
        });

        // Ring Radio
        mRingRadioImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRingLastSelectedView == mRingRadioImageView) {
                    return;
                }

                mRingWebView.setVisibility(View.INVISIBLE);
                mRadioWebView.setVisibility(View.VISIBLE);
                mWebView = mRadioWebView;
                mRingSubjectImageView.setImageResource(R.drawable.ring_subject_unselected);
                mRingRadioImageView.setImageResource(R.drawable.ring_radio_selected);

                mRingLastSelectedView = mRingRadioImageView;
                // Animation
                Animation animation = AnimationFactory.newTranslateAnimation(0, ringBlueIndicatorWidth, 0, 0, 200,
                        ringBlueIndicatorWidth, ringBlueIndicatorHeight, ringBlueIndicatorWidth, 0,
                        ringBlueIndicatorTopMargin, 0, true, mRingBlueIndicator, null);
                animation.start();
            }
        });

        // Collection mSong
        mCollectionSongImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCollectionLastSelectedView == mCollectionSongImageView) {
                    return;
                }

                mCollectionSongImageView.setImageResource(R.drawable.collection_song_selected);
                mCollectionSubjectImageView.setImageResource(R.drawable.collection_subject_unselected);
                mCollectionRadioImageView.setImageResource(R.drawable.collection_radio_unselected);

                // The move is measured from the tab selected before: from subject it is one width
                // left, from radio two widths left. With a 120px tab, radio to song gives toX =
                // -240.
                int toX = 0;
                if (mCollectionLastSelectedView == mCollectionSubjectImageView) {
                    toX = -collectionBlueIndicatorWidth;
                } else if (mCollectionLastSelectedView == mCollectionRadioImageView) {
                    toX = -collectionBlueIndicatorWidth * 2;
                }

                // Animation
                Animation animation = AnimationFactory
                        .newTranslateAnimation(0, toX, 0, 0, 200, collectionBlueIndicatorWidth, collectionBlueIndicatorHeight,
                                0, 0, collectionBlueIndicatorTopMargin, 0, true, mCollectionBlueIndicator, null);
                animation.start();

                // All three collection tabs share one WebView, so each tab switch loads a
                // different favorites URL into it rather than showing another view.
                mCollectionLastSelectedView = mCollectionSongImageView;
                String viewUrl = Configuration.getFavoriteSongUrl() + mDeviceId;
                mCollectionWebView.loadUrl(viewUrl);
            }
        });

        // Collection mSubject
        mCollectionSubjectImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCollectionLastSelectedView == mCollectionSubjectImageView) {
                    return;
                }

                mCollectionSongImageView.setImageResource(R.drawable.collection_song_unselected);
                mCollectionSubjectImageView.setImageResource(R.drawable.collection_subject_selected);
                mCollectionRadioImageView.setImageResource(R.drawable.collection_radio_unselected);

                // From song the indicator moves one width right, from radio one width left; either
                // way it ends in the middle slot.
                int toX = 0;
                if (mCollectionLastSelectedView == mCollectionSongImageView) {
                    toX = collectionBlueIndicatorWidth;
                } else if (mCollectionLastSelectedView == mCollectionRadioImageView) {
                    toX = -collectionBlueIndicatorWidth;
                }

                // Animation
                Animation animation = AnimationFactory.newTranslateAnimation(0, toX, 0, 0, 200, collectionBlueIndicatorWidth,
                        collectionBlueIndicatorHeight, collectionBlueIndicatorWidth, 0, collectionBlueIndicatorTopMargin, 0,
                        true, mCollectionBlueIndicator, null);
                animation.start();

                mCollectionLastSelectedView = mCollectionSubjectImageView;
                String viewUrl = Configuration.getFavoriteSubjectUrl() + mDeviceId;
                mCollectionWebView.loadUrl(viewUrl);
            }
        });

        // Collection mRadio
        mCollectionRadioImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCollectionLastSelectedView == mCollectionRadioImageView) {
                    return;
                }

                mCollectionSongImageView.setImageResource(R.drawable.collection_song_unselected);
                mCollectionSubjectImageView.setImageResource(R.drawable.collection_subject_unselected);
                mCollectionRadioImageView.setImageResource(R.drawable.collection_radio_selected);

                // From song the radio tab is two widths to the right, from subject one width; the
                // third slot starts at twice the width.
                int toX = 0;
                if (mCollectionLastSelectedView == mCollectionSongImageView) {
                    toX = collectionBlueIndicatorWidth * 2;
                } else if (mCollectionLastSelectedView == mCollectionSubjectImageView) {
                    toX = collectionBlueIndicatorWidth;
                }

                // Animation
                Animation animation = AnimationFactory.newTranslateAnimation(0, toX, 0, 0, 200, collectionBlueIndicatorWidth,
                        collectionBlueIndicatorHeight, collectionBlueIndicatorWidth * 2, 0, collectionBlueIndicatorTopMargin,
                        0, true, mCollectionBlueIndicator, null);
                animation.start();

                mCollectionLastSelectedView = mCollectionRadioImageView;
                String viewUrl = Configuration.getFavoriteRadioUrl() + mDeviceId;
                mCollectionWebView.loadUrl(viewUrl);
            }
        });

        // Set only after every listener is in place, so killActivity destroys the WebViews only
        // when they were fully built.
        mIsUiInited = true;
    }

    /**
     * Pairs the WebView that failed with the URL it was first given, carried as msg.obj from
     * onReceivedError to the handler.
     */
    private class ViewData {
        public String url = "";
        public WebView webView = null;
    }

    /**
     * Runs on the main thread and loads the bundled 404 page into the failed WebView when the
     * message code is 404; any other code reloads the stored URL.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ViewData data = (ViewData) msg.obj;
            WebView webView = data.webView;
            String url = data.url;
            if (msg.what == 404) {
                webView.loadUrl("file:///android_asset/html/404/404.html");
            } else {
                webView.loadUrl(url);
            }
        }
    };

    /**
     * Turns on JavaScript, routes navigation and load errors, and exposes JavaScriptHandler to
     * page scripts as the object named "jsinteractive" before loading the first URL. Each of the
     * three WebViews gets its own client and its own bridge object.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void initWebView(final WebView webView, final String url) {
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own pages load here, where the bridge is; other sites go to the browser.
                if (Uri.parse(Configuration.SERVER_URL).getHost().equals(Uri.parse(url).getHost())) {
                    webView.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true means the WebView does not load the link on its own; each case
                // has already been handled above.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed page is stopped and cleared before the error page is queued, so
                // partial content is not left on screen.
                view.stopLoading();
                view.clearView();

                // The message carries the URL the WebView was set up with, not failingUrl, along
                // with code 404, which makes the handler show the local error page.
                Message msg = new Message();
                ViewData data = new ViewData();
                data.url = url;
                data.webView = webView;
                msg.obj = data;
                msg.what = 404;
                handler.sendMessage(msg);
            }
        });

        // An opaque dark background keeps the area from flashing white before a page draws.
        webView.setBackgroundColor(0xFF1C262F);
        webView.addJavascriptInterface(new JavaScriptHandler(), "jsinteractive");
        webView.loadUrl(url);
    }

    /**
     * Guards against a second teardown: Done, Back, the back key and onStop can all reach
     * killActivity, and destroying a WebView twice must not happen.
     */
    private boolean mIsFinished = false;

    /**
     * Before initViews has run (guide still showing) there are no WebViews, so it only finishes.
     * Afterwards it detaches the WebViews from their container before destroying them, and then
     * finishes. The result is RESULT_CANCELED in both cases.
     */
    private void killActivity() {
        if (!mIsUiInited) {
            // Directly finish.
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        } else {
            if (!mIsFinished) {
                mWebViewFrameLayout.removeAllViews();
                mRingWebView.destroy();
                mRadioWebView.destroy();
                mCollectionWebView.destroy();
                mIsFinished = true;

                this.setResult(Activity.RESULT_CANCELED);
                this.finish();
            }
        }
    }

    /**
     * Define the javascript methods here.
     */
    private final class JavaScriptHandler {
        /**
         * Called by page scripts with a JSON string; it plays the operation sound, parses the data
         * with Music.fromJson and appends each parsed entry to the shared music buffer. It returns
         * 0 whether or not anything was added. Unlike delSong, it changes the buffer on the
         * calling thread rather than posting to mHandler.
         */
        @JavascriptInterface
        public int addSong(String data) {
            Log.d(TAG, "addSong - " + data);
            // Sound effects.
            OperationSoundManager manager = OperationSoundManager.getInstance();
            manager.play(OperationSoundManager.NORMAL_OPERATION);

            // Insert the new music into the music buffer.
            List<Music> musics = Music.fromJson(data);
            if (musics.size() == 0) {
                return 0;
            }
            for (Music m : musics) {
                Log.d(TAG, "new music: " + m);
                List<Music> musicBuffer = ((AlarmApplication) getApplication()).getMusicBuffer();
                musicBuffer.add(m);
            }
            return 0;
        }

        @JavascriptInterface
        public String getLocalInfo() {
            // A local holder class is needed because the Runnable can only assign to a field of a
            // final object, not to a local variable.
            class ReturnValue {
                public String returnValue = "";
            }
            final ReturnValue retValue = new ReturnValue();
            MusicAlbumActivity.this.mHandler.post(new Runnable() {
                public void run() {
                    Log.d(TAG, "getLocalInfo");
                    retValue.returnValue = "";
                }
            });
            return retValue.returnValue;
        }

        @JavascriptInterface
        public String getMusicsOfCurrentAlarm() {
            Log.e(TAG, "getMusicsOfCurrentAlarm called");
            String musicIds = "[";
            boolean isFirst = true;
            List<Music> musics = ((AlarmApplication) getApplication()).getMusicBuffer();
            for (Music m : musics) {
                String id = m.getMusicId();
                if (id.equals("")) {
                    continue;
                }
                if (m.getType() == Music.TYPE_LOCAL) {
                    if (!isFirst) {
                        musicIds += ",";
                    }
                    musicIds += id;
                    isFirst = false;
                }
            }
            musicIds += "]";
            Log.e(TAG, "getMusicsOfCurrentAlarm returned: " + musicIds);
            return musicIds;
        }

        @JavascriptInterface
        public String getRadioOfCurrentAlarm() {
            Log.e(TAG, "getRadioOfCurrentAlarm called");
            String musicIds = "[";
            boolean isFirst = true;
            List<Music> musics = ((AlarmApplication) getApplication()).getMusicBuffer();
            for (Music m : musics) {
                String id = m.getMusicId();
                if (id.equals("")) {
                    continue;
                }
                if (m.getType() == Music.TYPE_RADIO) {
                    if (!isFirst) {
                        musicIds += ",";
                    }
                    musicIds += id;
                    isFirst = false;
                }
            }
            musicIds += "]";
            Log.e(TAG, "getMusicsOfCurrentAlarm returned: " + musicIds);
            return musicIds;
        }

        @JavascriptInterface
        public String getLiveOfCurrentAlarm() {
            Log.e(TAG, "getLiveOfCurrentAlarm called");
            String musicIds = "[";
            boolean isFirst = true;
            List<Music> musics = ((AlarmApplication) getApplication()).getMusicBuffer();
            for (Music m : musics) {
                String id = m.getMusicId();
                if (id.equals("")) {
                    continue;
                }
                if (m.getType() == Music.TYPE_LIVE) {
                    if (!isFirst) {
                        musicIds += ",";
                    }
                    musicIds += id;
                    isFirst = false;
                }
            }
            musicIds += "]";
            Log.e(TAG, "getMusicsOfCurrentAlarm returned: " + musicIds);
            return musicIds;
        }

        @JavascriptInterface
        public void log(String value) {
            Log.e(TAG, "log: " + value);
        }

        @JavascriptInterface
        public int delSong(final String data) {
            MusicAlbumActivity.this.mHandler.post(new Runnable() {
                public void run() {
                    List<Music> musics = Music.fromJson(data);
                    if (musics.size() == 0) {
                        return;
                    }
                    List<Music> allMusics = ((AlarmApplication) getApplication()).getMusicBuffer();
                    for (Music m : musics) {
                        allMusics.remove(m);
                    }
                }
            });
            return 0;
        }

        @JavascriptInterface
        public int shareSong(final String data) {
            MusicAlbumActivity.this.mHandler.post(new Runnable() {
                public void run() {
                    Log.e(TAG, "shareSong: " + data);

                    try {
                        JSONTokener jsonParser = new JSONTokener(data);
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

                        String platform = jsonObject.getString("platform");
                        JSONObject jsonSong = jsonObject.getJSONObject("song");
                        String title = jsonSong.getString("name");
                        String imageUrl = jsonSong.getString("imagePath");
                        String musicUrl = jsonSong.getString("source");
                        String singerName = jsonSong.getString("singerName");
                        String siteUrl = jsonObject.getString("website");
                        // Song name and singer joined by a hyphen, such as "Title-Singer", form
                        // the share's info line.
                        String info = title + "-" + singerName;
                        String text = "分享闹铃";
                        ShareWrapper.shareMusic(platform, text, info, imageUrl, musicUrl, siteUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return 0;
        }

        @JavascriptInterface
        public int shareSubject(final String data) {
            MusicAlbumActivity.this.mHandler.post(new Runnable() {
                public void run() {
                    Log.e(TAG, "shareSubject: " + data);

                    try {
                        JSONTokener jsonParser = new JSONTokener(data);
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

                        String platform = jsonObject.getString("platform");
                        JSONObject jsonSubject = jsonObject.getJSONObject("subject");

                        String imageUrl = jsonSubject.getString("bigImage");
                        String siteUrl = jsonObject.getString("website");
                        String title = "分享主题";
                        String text = "我正在使用这个闹铃 (" + siteUrl + ") @示例账号";
                        ShareWrapper.shareImage(platform, title, text, imageUrl, siteUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return 0;
        }

        @JavascriptInterface
        public void alertInfo(String data) {
            Log.e(TAG, "alertInfo: " + data);
            Toast toast = Utils.makeToast(data, false);
            toast.show();
        }

        @JavascriptInterface
        public void onEnterSubject() {
            Log.e(TAG, "onEnterSubject");
            MusicAlbumActivity.this.mHandler.post(new Runnable() {
                public void run() {
                    mIndicatorLayout.setVisibility(View.GONE);
                    mCollectionImageView.setVisibility(View.GONE);
                    mDoneImageView.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void onEnterAlbum() {
            Log.e(TAG, "onEnterAlbum");
            MusicAlbumActivity.this.mHandler.post(new Runnable() {
                public void run() {
                    mIndicatorLayout.setVisibility(View.VISIBLE);
                    mCollectionImageView.setVisibility(View.VISIBLE);
                    mDoneImageView.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void onStatsEvent(final String data) {
            try {
                JSONTokener jsonParser = new JSONTokener(data);
                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                String eventId = jsonObject.getString("eventId");
                JSONObject params = null;
                if (jsonObject.has("params")) {
                    params = jsonObject.getJSONObject("params");
                }

                if (params == null) {
                    MobclickAgent.onEvent(MusicAlbumActivity.this, eventId);
                } else {
                    long duration = -1;
                    if (jsonObject.has("duration")) {
                        duration = jsonObject.getLong("duration");
                    }
                    Map<String, String> eventMap = new HashMap<String, String>();
                    Iterator<String> iter = params.keys();
                    while (iter.hasNext()) {
                        String name = iter.next();
                        String value = params.getString(name);
                        eventMap.put(name, value);
                    }
                    // -1 is the "no duration" mark; any given duration is cast to int for
                    // onEventValue. Any exception in parsing or reporting is caught below and the
                    // event is dropped.
                    if (duration == -1) {
                        MobclickAgent.onEvent(MusicAlbumActivity.this, eventId, eventMap);
                    } else {
                        MobclickAgent.onEventValue(MusicAlbumActivity.this, eventId, eventMap, (int) duration);
                    }
                }
                return;
            } catch (Exception e) {
                // Ignore any exceptions.
            }
        }
    }

    /**
     * Define the activity's lifecycle methods here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On the first visit (flag 0) a full-screen guide image is shown with a close button; the
        // album itself is built only after that button is pressed. On later visits showMusicAlbum
        // runs at once.
        super.onCreate(savedInstanceState);

        SystemConfiguration sysCfg = SystemConfiguration.getInstance();
        if (sysCfg.getIsAddMusicGuideDisplayed() == 0) {
            final FrameLayout layout = new FrameLayout(this);
            final ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setBackgroundResource(R.drawable.add_music_guide);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UiConfiguration.SCREEN_WIDTH,
                    UiConfiguration.SCREEN_HEIGHT);
            layout.addView(image, params);
            final ImageView confirmImage = new ImageView(this);
            confirmImage.setScaleType(ImageView.ScaleType.FIT_XY);
            confirmImage.setBackgroundResource(R.drawable.close_guide);

            final int screenWidth = UiConfiguration.SCREEN_WIDTH;
            final int screenHeight = UiConfiguration.SCREEN_HEIGHT;
            // The close button is placed by fractions of the screen size. On a 1080x1920 screen it
            // sits at left 691 and top 52 and is 330 wide and 134 high.
            int margin_left = (int) ((float) screenWidth * 0.64);
            int margin_top = (int) ((float) screenHeight * 0.0276);
            int width = (int) ((float) screenWidth * 0.306);
            int height = (int) ((float) screenHeight * 0.0703);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, height);
            params1.leftMargin = margin_left;
            params1.topMargin = margin_top;
            layout.addView(confirmImage, params1);
            confirmImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemConfiguration sCfg = SystemConfiguration.getInstance();
                    // The flag is saved as 1 before the album is built, so the guide is not shown
                    // on the next visit; showMusicAlbum then replaces this layout with the album
                    // layout.
                    sCfg.updateIsAddMusicGuideDisplayed(1);
                    layout.setVisibility(View.GONE);
                    showMusicAlbum();
                }
            });
            setContentView(layout);
        } else {
            showMusicAlbum();
        }
    }

    private void showMusicAlbum() {
        // The album layout must be set before initViews looks up its views, and the device ID must
        // be read first because initViews puts it into every page URL.
        setContentView(R.layout.music_album_activity);

        // Init the UI.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        mDeviceId = tm.getDeviceId();
        initViews();
        MobclickAgent.onEvent(AlarmApplication.getInstance(), "libclick");
    }

    /**
     * Catch the key presses.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the history of whichever WebView is visible, the collection one in
        // collection mode and otherwise the active ring-side one, and closes the screen once that
        // history is empty. Home is swallowed and returns true, and other keys get the default
        // handling.
        boolean retVal = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView webView = mCollectionWebView != null && mCollectionWebView.getVisibility() == View.VISIBLE
                    ? mCollectionWebView : mWebView;
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                killActivity();
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Do not respond to the home key event.
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    /**
     * Leaving the screen ends it: once stopped, the activity tears down its WebViews and finishes
     * instead of waiting to be resumed.
     */
    @Override
    public void onStop() {
        super.onStop();
        killActivity();
    }

    /**
     * Pairs with onResume so the analytics library can time how long this screen is in the
     * foreground.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Counterpart of onPause; each resume begins a new foreground session for the analytics
     * library.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
