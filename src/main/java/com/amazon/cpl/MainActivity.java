/*
 * Shows a captive portal sign-in page in a web view and closes itself once the network stops
 * intercepting traffic. onCreate sets up the shared WebKit factory, the layout and the web view,
 * then loads the URL from the launching intent and records a connection metric. After each page
 * finishes, a background task fetches a stub page. If the body carries the expected marker,
 * mWifiConnected is set and the activity finishes, and onPause reports that flag. Remote media
 * keys go back, forward and reload, while the menu key or menu items toggle a mouse mode in which
 * the D-pad moves a cursor, scrolls at the edges and synthesizes taps.
 */
package com.amazon.cpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.webkit.AmazonSslErrorHandler;
import com.amazon.android.webkit.AmazonValueCallback;
import com.amazon.android.webkit.AmazonWebChromeClient;
import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.android.webkit.AmazonWebKitFactory;
import com.amazon.android.webkit.AmazonWebSettings;
import com.amazon.android.webkit.AmazonWebView;
import com.amazon.android.webkit.AmazonWebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends Activity {
    /**
     * Only the portal check's listener writes this. It stays false until a check reports an open
     * connection, and onPause reports its value.
     */
    private boolean mWifiConnected = false;
    /**
     * Static, so every instance in the process shares it. Once it is true, later instances skip
     * initialization and only fetch the default factory.
     */
    private static boolean sFactoryInit = false;
    /**
     * When true, the menu key, and the center key outside mouse mode, are left to the platform
     * instead of toggling mouse mode.
     */
    private boolean mDebugBuild = Build.IS_DEBUGGABLE;
    private boolean mInMouseMode = false;
    private AmazonWebView mWebView;
    private ImageView mCursor;
    private ProgressBar mProgress;
    /**
     * Cursor position in web view pixels. It serves both as the cursor's layout margins and as the
     * coordinates of synthesized taps.
     */
    private int mXPosition;
    private int mYPosition;
    /**
     * The layout listener keeps these current. initMouse centers on them and moveMouse bounds the
     * cursor by them, so before the first layout both are 0.
     */
    private int mWebViewWidth;
    private int mWebViewHeight;
    /**
     * Pixels moved per D-pad event. It starts at 6, grows by 1 with each repeat while a key is
     * held, and is capped at 16.
     */
    private int mMouseMovement;
    private AmazonWebKitFactory mFactory = null;
    private FrameLayout.LayoutParams mCursorParams;
    private MetricsClient mMetricClient;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("CaptivePortalLauncher::MainActivity", "CaptivePortalLauncher starting...");

        // Order matters: initWebView needs mFactory from initFactory and the views that initLayout
        // inflates.
        initFactory();
        initLayout();
        initWebView();

        mMetricClient = new MetricsClient(this);

        // Load webpage
        Intent intent = getIntent();
        // Without intent data nothing is loaded and mUrl stays null, and that null URL is what
        // onPause passes to the result metric.
        if (intent.getData() != null) {
            mUrl = intent.getDataString();
            mWebView.loadUrl(mUrl);
            // The connection metric is recorded only when a URL was actually loaded.
            mMetricClient.recordMetricsForConnection(mUrl);
        } else {
            Log.i("CaptivePortalLauncher::MainActivity", "No data in the intent");
        }
    }

    private void initFactory() {
        // Init Webkit, if it hasn't been created yet
        if (!sFactoryInit) {
            mFactory = AmazonWebKitFactories.getDefaultFactory();
            // In a render process the factory is not initialized and the flag stays false, so the
            // next instance tries again.
            if (!mFactory.isRenderProcess(this)) {
                mFactory.initialize(getApplicationContext());
                mFactory.getCookieManager().setAcceptCookie(true);
                sFactoryInit = true;
            }

        } else {
            mFactory = AmazonWebKitFactories.getDefaultFactory();
        }
    }

    private void initLayout() {
        setContentView(R.layout.activity_main);
        initTitle();

        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title_text);
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        
        if (wifi != null) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            // The network name is appended to the title only when it is present and differs from
            // the fixed value compared here; otherwise the layout's title text is kept.
            if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals("0x")) {
                title.setText(getString(R.string.title_text) + " " + wifiInfo.getSSID());
            }
        }
    }

    private void initWebView() {
        // Load WebView
        mWebView = (AmazonWebView) findViewById(R.id.web_page);
        mFactory.initializeWebView(mWebView, Color.parseColor("#242628"), false, null);

        mWebView.setWebViewClient(new AmazonWebViewClient() {

            @Override
            public void onPageStarted(AmazonWebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("CaptivePortalLauncher::MainActivity", "started url");

                TextView urlTitle = (TextView)findViewById(R.id.url_display);
                // The URL text view follows each page as it starts loading, and
                // shouldOverrideUrlLoading updates it again for each navigation.
                urlTitle.setText(url);

                // The progress drawable is swapped at start and again at finish, so the loading
                // and loaded states look different.
                mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.load));
            }

            @Override
            public void onPageFinished(AmazonWebView view, String url) {
                Log.i("CaptivePortalLauncher::MainActivity", "finished url");

                // Add highlight when webpage item is selected
                String highlight = "javascript:var css = document.createElement(\"style\");"
                             + "css.type = \"text/css\";"
                             + "css.innerHTML = \":focus { outline: solid 6px #FF9B1C; outline-offset: 3px;}\";"
                             + "document.body.appendChild(css);";

                // The javascript: URL runs inside the loaded page and appends a style rule that
                // draws a thick outline around the focused element, so D-pad focus stays visible.
                view.loadUrl(highlight);

                // A new check is started on each finished page, so the open network is noticed
                // whichever page the portal ends on.
                new CheckCaptivePortal(new WifiConnectionListener() {

                    @Override
                    public void updateWifiConnectionStatus(boolean connectionStatus) {
                        // Called from onPostExecute on the main thread, so the write needs no
                        // locking against onPause.
                        mWifiConnected = connectionStatus;
                    }
                }).execute();

                mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.load_complete));
            }

            @Override
            public boolean shouldOverrideUrlLoading(AmazonWebView view, String url) {
                Log.i("CaptivePortalLauncher::MainActivity", "override url");

                TextView urlTitle = (TextView)findViewById(R.id.url_display);
                urlTitle.setText(url);
                // Returning false lets the web view load the URL itself; only the displayed
                // address changes here.
                return false;
            }

            @Override
            public boolean shouldOverrideKeyEvent(AmazonWebView view, KeyEvent event) {
                // Overriding the backward, forward and refresh button
                if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || (mInMouseMode && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                                         || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                                         || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT 
                                         || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN 
                                         || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))
                    || (!mDebugBuild && event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
                    // Returning true keeps these keys from the page so they reach the activity's
                    // onKeyDown. Media keys are always caught, D-pad keys only in mouse mode so
                    // the page does not also move focus, and the menu key outside debug builds.
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(AmazonWebView view, AmazonSslErrorHandler handler, SslError error) {
                Log.i("CaptivePortalLauncher::MainActivity", "Received Ssl error: " + error.getPrimaryError());
                // After logging the primary error code, the decision is left to the base client.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(AmazonWebView view, int errorCode, String description, String failingUrl) {
                Log.i("CaptivePortalLauncher::MainActivity", "Received Error Code: " + errorCode + " - " + description);
            }
        });

        mWebView.setWebChromeClient(new AmazonWebChromeClient() {
            @Override
            public void onProgressChanged(AmazonWebView view, int progress) {
                // The chrome client's progress value, reported from 0 to 100, goes straight to the
                // bar.
                mProgress.setProgress(progress);
            }
        });

        mWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Width and height are refreshed on every layout, so the cursor bounds follow any
                // change in the view's size.
                mWebViewWidth = v.getWidth();
                mWebViewHeight = v.getHeight();

            }
        });

        AmazonWebSettings settings = mWebView.getSettings();
        // Form data is not saved. A wide viewport with overview mode fits pages to the screen,
        // zoom is allowed without on-screen controls, and LOAD_NO_CACHE makes each load go to the
        // network.
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void initMouse() {
        // Example: a 1920 by 1080 web view puts the cursor at 960, 540. Every entry into mouse
        // mode re-centers the cursor and resets its speed to 6.
        mXPosition = mWebViewWidth / 2;
        mYPosition = mWebViewHeight / 2;
        mMouseMovement = 6;
        // The cursor from an earlier entry is replaced, not left behind hidden.
        if (mCursor != null) {
            mWebView.removeView(mCursor);
        }
        mCursor = new ImageView(this);
        mCursor.setImageResource(R.drawable.cursor);
        mCursor.setVisibility(View.INVISIBLE);
        // The cursor image is 30 by 44 pixels and is placed by its margins inside the web view.
        mCursorParams = new FrameLayout.LayoutParams(30, 44);
        mCursorParams.leftMargin = mXPosition;
        mCursorParams.topMargin = mYPosition;
        mWebView.addView(mCursor, mCursorParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Switch to determine what to do on a key down
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                mWebView.goBack();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                mWebView.goForward();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                mWebView.reload();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Outside mouse mode, D-pad keys do nothing here but still count as handled, so
                // super is not called for them.
                if(mInMouseMode) {
                    moveMouse(keyCode);
                    // Controls the speed at which the mouse moves
                    // As the key is held down, the mouse moves faster
                    // Bounded to prevent the mouse from moving too quickly
                    if (mMouseMovement < 16) {
                        mMouseMovement += 1;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mInMouseMode) {
                    performClick();
                    break;
                }
                // Outside mouse mode, handled like the menu key
            case KeyEvent.KEYCODE_MENU:
                // In debug builds this falls through to default, so the key is reported as
                // unhandled and passed on to super.
                if(!mDebugBuild) {
                    changeNavigationMode();
                    break;
                }
            default:
                handled = false;
                break;
        }
        // Keys handled above skip the base activity; every other key goes to it.
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reset mouse speed on key up
        mMouseMovement = 6;
        // Any key release resets the speed, not only D-pad keys.
        return super.onKeyUp(keyCode, event);
    }

    private void moveMouse(int keyCode) {
        // Update mouse position based on key pressed
        switch (keyCode) {
            // Update mouse x and y and bound if necessary while scrolling
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At the left edge a further press scrolls the page left instead of moving the
                // cursor; otherwise the step is applied and clamped at 0.
                if (mXPosition == 0) {
                    scrollHorizontally(-20);
                } else {
                    mXPosition -= mMouseMovement;
                    if (mXPosition < 0) {
                        mXPosition = 0;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mYPosition == 0) {
                    scrollVertically(-20);
                } else {
                    mYPosition -= mMouseMovement;
                    if (mYPosition < 0) {
                        mYPosition = 0;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The right and bottom limits sit 12 pixels inside the view. Example: width 1920,
                // x 1905 and step 6 give 1911, which is clamped to 1908; the next right press
                // finds x at 1908 and scrolls instead.
                if (mXPosition == mWebViewWidth - 12) {
                    scrollHorizontally(20);
                } else {
                    mXPosition += mMouseMovement;
                    if (mXPosition > mWebViewWidth - 12) {
                        mXPosition = mWebViewWidth - 12;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mYPosition == mWebViewHeight - 12) {
                    scrollVertically(20);
                } else {
                    mYPosition += mMouseMovement;
                    if (mYPosition > mWebViewHeight - 12) {
                        mYPosition = mWebViewHeight - 12;
                    }
                }
                break;
            default:
                break;
        }
        // Update position of mouse
        mCursorParams.leftMargin = mXPosition;
        mCursorParams.topMargin = mYPosition;
        mCursor.setLayoutParams(mCursorParams);
    }

    private void scrollHorizontally(int scrollBy) {
        // Attempts to scroll horizontally by value given
        // Divides scrollBy value in two and scrolls recursively
        // Does not scroll less than 1 pixel
        if (mWebView.canScrollHorizontally(scrollBy) || Math.abs(scrollBy) > 1) {
            if (mWebView.canScrollHorizontally(scrollBy)) {
                mWebView.scrollBy(scrollBy, 0);
            } else {
                scrollHorizontally(scrollBy/2);
            }
        }
    }

    private void scrollVertically(int scrollBy) {
        // Attempts to scroll vertically by value given
        // Divides scrollBy value in two and scrolls recursively
        // Does not scroll less than 1 pixel
        if (mWebView.canScrollVertically(scrollBy) || Math.abs(scrollBy) > 1) {
            if (mWebView.canScrollVertically(scrollBy)) {
                mWebView.scrollBy(0, scrollBy);
            } else {
                scrollVertically(scrollBy/2);
            }
        }
    }

    private void performClick() {
        // "Takes" a DOWN and an UP event and provides the coordinates
        long downTime = SystemClock.uptimeMillis();
        // The up event below is stamped 90 ms after this time, so the pair reads as a tap lasting
        // 90 ms.
        long eventTime = SystemClock.uptimeMillis();

        MotionEvent.PointerProperties fingerProperties = new MotionEvent.PointerProperties();
        fingerProperties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        fingerProperties.id = 0;

        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[] {
            fingerProperties
            };

        MotionEvent.PointerCoords fingerCoords = new MotionEvent.PointerCoords();
        // Coordinates are in the web view's own pixels, because the events are dispatched straight
        // to the web view.
        fingerCoords.x = mXPosition;
        fingerCoords.y = mYPosition;
        fingerCoords.orientation = 0;
        fingerCoords.pressure = 1;
        fingerCoords.size = 1;

        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[] {
            fingerCoords
        };

        final int deviceId = 1;
        final int metaState = 0;
        final int edgeFlags = 0;
        final int flags = 0;
        final int buttonState = 0;
        final int source = InputDevice.SOURCE_TOUCHSCREEN; 

        // One pointer with x and y precision 1, reported as coming from a touchscreen so the page
        // treats it as a touch.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 1,
                pointerProperties, pointerCoords, metaState, buttonState, 1, 
                        1, deviceId, edgeFlags, source, flags);

        mWebView.dispatchTouchEvent(event); 

        event = MotionEvent.obtain(downTime, eventTime+90, MotionEvent.ACTION_UP, 1, 
                pointerProperties, pointerCoords, metaState, buttonState, 1, 1, deviceId, edgeFlags,
                        source, flags);

        mWebView.dispatchTouchEvent(event); 
    }


    /* 
     * Report the metrics for the connection.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A result is recorded on every pause, including the one caused by finish() after a
        // successful check, so leaving and returning records more than one result.
        mMetricClient.recordMetricsForCPResult(mUrl, mWifiConnected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Passing true clears disk files as well as memory; the view is destroyed afterwards
            // because it is not used again.
            mWebView.clearCache(true);
            mWebView.destroy();
        }

        // clear cache dir for each run of the app
        try {
            // The whole app cache directory, including the directory itself, is removed each time
            // the activity is destroyed; any exception is only printed.
            File cacheDir = getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteDir(cacheDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // Children are deleted first because File.delete removes a directory only when it is
            // empty; a plain file fails the isDirectory test and is deleted directly.
            for (File file : dir.listFiles()) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Exactly one of the two mouse items is visible, matching the current mode.
        if (mInMouseMode) {
            menu.findItem(R.id.action_disable_mouse_control).setVisible(true);
            menu.findItem(R.id.action_enable_mouse_control).setVisible(false);
        } else {
            menu.findItem(R.id.action_disable_mouse_control).setVisible(false);
            menu.findItem(R.id.action_enable_mouse_control).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles input from options menu

        int id = item.getItemId();

        if(id == R.id.action_save_archive) {
            saveWebArchive();
        } else if(id == R.id.action_enable_mouse_control) {
            // Both items share one toggle, since onPrepareOptionsMenu shows only the item that
            // leads to the other mode.
            changeNavigationMode();
        } else if (id == R.id.action_disable_mouse_control) {
            changeNavigationMode();
        }

        // The base result is returned even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    private void changeNavigationMode() {
        HelveticaTextView warning_msg = (HelveticaTextView)findViewById(R.id.warning_msg);
        HelveticaTextView error_msg = (HelveticaTextView)findViewById(R.id.error_msg);

        // Leaving mouse mode only hides the cursor. Entering it builds a new centered cursor
        // through initMouse, and both branches swap the warning and error texts to match the new
        // mode.
        if(mInMouseMode) {
            mCursor.setVisibility(View.INVISIBLE);
            warning_msg.setText(getString(R.string.warning_msg_inactive));
            error_msg.setText(getText(R.string.error_msg_inactive));
            mInMouseMode = false;
        } else {
            initMouse();
            mCursor.setVisibility(View.VISIBLE);
            warning_msg.setText(getString(R.string.warning_msg_active));
            error_msg.setText(getText(R.string.error_msg_active));
            mInMouseMode = true;
        }
    }

    private void saveWebArchive(){
        // The toast is shown before the title check, so it appears even when nothing gets saved.
        Toast toast = Toast.makeText(this, "Saving Web Archive", Toast.LENGTH_SHORT);
        toast.show();
        // The title is null while no page has loaded, so there is nothing to save.
        String title = mWebView.getTitle();
        if (title == null) {
            Log.i("CaptivePortalLauncher::MainActivity", "saveWebArchive failed");
            return;
        }
        // The archive goes to Download on external storage, named after the page title with spaces
        // and path separators removed, so it stays in Download. Pages with the same title map to
        // the same path.
        mWebView.saveWebArchive(Environment.getExternalStorageDirectory().getPath() + File.separator + "Download" + File.separator + title.replace(" ", "").replace(File.separator, "") + ".mht", false, new AmazonValueCallback<String>(){
            @Override
            public void onReceiveValue(String value) {
                // A non-null value is logged as the result; null is logged as a failure.
                if (value != null){
                    Log.i("CaptivePortalLauncher::MainActivity", "saveWebArchive: " + value);
                }
                else {
                    Log.i("CaptivePortalLauncher::MainActivity", "saveWebArchive failed");
                }
            }
        });
    }

    // Checks if we are in a captive portal
    private class CheckCaptivePortal extends AsyncTask<Void, Void, Boolean> {
        private WifiConnectionListener mListener;

        public CheckCaptivePortal(WifiConnectionListener listener) {
            // The listener is the only way the result leaves the task; the task itself does not
            // touch activity fields.
            this.mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voidParams) {
            HttpURLConnection urlConnection = null;
            InputStream input = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader buffer = null;
            try {
                Log.i("CaptivePortalLauncher::MainActivity", "Checking if in captive portal");

                // getResponseCode sends the request before the body is read; both connect and read
                // time out after 5 seconds.
                URL url = new URL("http://portal-check.example/wifi/wifistub.html");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);
                Log.i("CaptivePortalLauncher::MainActivity", "The result of changed HTTP query = "
                + urlConnection.getResponseCode());

                input = urlConnection.getInputStream();
                inputStreamReader = new InputStreamReader(input);
                buffer = new BufferedReader(inputStreamReader);
                String inputLine;
                StringBuilder response = new StringBuilder();
                inputLine = buffer.readLine();
                // Lines are joined without their line breaks; only the presence of the marker
                // matters, not the rest of the body.
                while (inputLine != null) {
                    response.append(inputLine);
                    inputLine = buffer.readLine();
                }
                String str = response.toString();

                // Only a body containing the fixed marker counts as open. An IOException,
                // including a timeout, is printed and falls through to false, as does any other
                // body.
                if (str != null && str.contains("81ce4465-7167-4dcb-835b-dcc9e44c112a")) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs whether or not the marker was found; the connection is disconnected
                // first, then each reader that was opened is closed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (buffer != null) {
                        buffer.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (input != null) {
                        input.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean openWifiConnection) {
            // True sets the flag and finishes the activity, which leads to onPause recording a
            // connected result; false only clears the flag and leaves the page up.
            if (openWifiConnection) {
                Log.i("CaptivePortalLauncher::MainActivity", "Not in a captive portal");
                mListener.updateWifiConnectionStatus(true);
                // finish activity after receiving open connection
                finish();
            } else {
                Log.i("CaptivePortalLauncher::MainActivity", "In a captive portal");
                mListener.updateWifiConnectionStatus(false);

            }
        }
    }

    /**
     * The one implementation, created in onPageFinished, copies the status into mWifiConnected.
     */
    private interface WifiConnectionListener {
        void updateWifiConnectionStatus(boolean connectionStatus);
    }
}
