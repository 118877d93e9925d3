/*
 * Drives MainActivity under Robolectric, with a local HTTP server answering the connectivity probe
 * through the JVM's proxy settings, then checks what the activity shows, loads, logs and records.
 * The helpers build the activity from a view intent, reach the page WebView and the cursor inside
 * the web_page frame, and send key presses. They also call the page client's callbacks directly,
 * because the test WebView never loads anything itself. Metrics and errors are checked through
 * ShadowLog, so each assertion depends on the exact text logged. Shadow statics set in one test
 * must be reset by any test that reads them.
 */
package com.amazon.cpl;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL each test loads; the metric checks expect it back inside the logged event text.
     */
    private static final String PAGE = "http://portal.test/login";
    /**
     * A probe response containing this string counts as connected. The default body lacks it, so
     * by default the portal stays open.
     */
    private static final String MARKER = "81ce4465-7167-4dcb-835b-dcc9e44c112a";
    private HttpServer mServer;
    /**
     * The body is read on every request, so a test may change it before the probe runs. JUnit
     * makes a new instance per test, so each test starts from this default.
     */
    private String mProbeBody = "<html>Please sign in</html>";

    /** The probe's host is reached through a local server set as the JVM's HTTP proxy. */
    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back below for the proxy
        // setting.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With this server acting as proxy, a request for this path on any host reaches this
        // handler; other paths get the server's 404.
        mServer.createContext("/wifi/wifistub.html", exchange -> {
            byte[] body = mProbeBody.getBytes(StandardCharsets.UTF_8);
            // Passing the known length sends the body with Content-Length rather than chunked, and
            // closing the stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // This routes every plain HTTP connection the JVM makes during the test through the
        // server, not only the probe.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        // AsyncTask background work now runs inline on the calling thread, so work handed off by
        // the activity is done once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Clearing the proxy properties as well as stopping the server keeps later tests from
        // sending HTTP to a closed port.
        mServer.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static ActivityController<MainActivity> start(String url) {
        // A null URL gives an intent with no data, the case that startedWithoutDataLoadsNothing
        // checks.
        Intent intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
        // setup() runs create, start, post-create, resume and visible, so the views exist and the
        // first load has been requested before any assertion.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static WebView page(Activity activity) {
        // The web_page view holds the platform WebView as its first child; the mouse-mode test
        // finds the cursor as the second.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_page)).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean logged(String message) {
        // Logs collect over the whole test unless ShadowLog.clear() runs, so a substring match may
        // come from an earlier step.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    private static void press(Activity activity, int keyCode) {
        // Both halves are sent because the activity treats a down with no up as a held key. The
        // mouse-mode test relies on the up to reset the cursor step.
        activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(ACTION_UP, keyCode));
    }

    private static void finishPage(Activity activity) {
        WebView page = page(activity);
        // The test plays the engine and reports the page as finished itself. idle() then runs
        // whatever the activity posted to the main looper in response.
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensPortalPageWithSsidInTitle() {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("CafeNet");
        // This is set before the activity starts, so the activity finds this network when it
        // builds its title.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifiInfo);
        MainActivity activity = start(PAGE).get();

        // The title is compared with getSSID() rather than the bare name, so the check holds
        // whatever quoting the platform adds.
        assertEquals("Sign in to Wi-Fi network " + wifiInfo.getSSID(), text(activity, R.id.title_text));
        assertEquals(PAGE, shadowOf(page(activity)).getLastLoadedUrl());
        // The metric appears as the stub event's text: addString adds "url=" plus the URL, and
        // addCounter appends the double 1.0 as "1.0".
        assertTrue(logged("url=" + PAGE + ", Connection=1.0"));
    }

    @Test
    public void startedWithoutDataLoadsNothing() {
        MainActivity activity = start(null).get();

        // A null last URL shows that loadUrl was never called.
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());
        assertTrue(logged("No data in the intent"));
    }

    @Test
    public void pageEventsShowAddressProgressAndRefuseBadCertificates() {
        MainActivity activity = start(PAGE).get();
        WebView page = page(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();
        ProgressBar progress = activity.findViewById(R.id.progress_bar);

        // A page start shows its address and switches the progress bar to the loading drawable.
        client.onPageStarted(page, PAGE, null);
        assertEquals(PAGE, text(activity, R.id.url_display));
        assertEquals(R.drawable.load, shadowOf(progress.getProgressDrawable()).getCreatedFromResId());
        // Returning false leaves the navigation to the WebView, yet the address display already
        // shows the new URL.
        assertFalse(client.shouldOverrideUrlLoading(page, "http://portal.test/terms"));
        assertEquals("http://portal.test/terms", text(activity, R.id.url_display));
        // The chrome client's progress value goes straight to the bar.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, progress.getProgress());

        finishPage(activity);
        // After the finish the activity runs a script in the page through a javascript: URL; only
        // its opening is checked.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:var css"));
        assertEquals(R.drawable.load_complete, shadowOf(progress.getProgressDrawable()).getCreatedFromResId());

        // A one-element array lets the anonymous handler set a flag that the test reads
        // afterwards.
        final boolean[] cancelled = {false};
        client.onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PAGE));
        // cancel() means the load over the untrusted certificate is refused rather than continued.
        assertTrue(cancelled[0]);
        assertTrue(logged("Received Ssl error: " + SslError.SSL_UNTRUSTED));
    }

    @Test
    public void probeFindingMarkerFinishesAndRecordsConnected() {
        mProbeBody = "<html>" + MARKER + "</html>";
        ActivityController<MainActivity> controller = start(PAGE);

        // Finishing the page starts the probe. With AsyncTask work inline and the looper idled,
        // its outcome is settled by the next line.
        finishPage(controller.get());
        assertTrue(controller.get().isFinishing());
        // pause() comes before the log check, and the test counts on the connected event having
        // been recorded by then.
        controller.pause();
        assertTrue(logged("url=" + PAGE + ", Connection: connected=1.0"));
    }

    @Test
    public void probeWithoutMarkerOrServerKeepsPortalOpenAndRecordsFailed() {
        ActivityController<MainActivity> controller = start(PAGE);

        // The default body reaches the activity but lacks the marker, so the probe fails its
        // check.
        finishPage(controller.get());
        assertTrue(logged("In a captive portal"));
        // With the proxy closed the second probe cannot connect at all. Clearing the log makes the
        // next check see only this second run, which must also report a captive portal.
        mServer.stop(0);
        ShadowLog.clear();
        finishPage(controller.get());
        assertTrue(logged("In a captive portal"));
        // Neither kind of failure finishes the activity.
        assertFalse(controller.get().isFinishing());
        controller.pause();
        assertTrue(logged("url=" + PAGE + ", Connection: failed=1.0"));
    }

    @Test
    public void remoteKeysNavigateAndClientHandsThemToActivity() {
        MainActivity activity = start(PAGE).get();
        WebView page = page(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Two history entries give the page somewhere to go back to and forward again.
        shadowOf(page).pushEntryToHistory(PAGE);
        shadowOf(page).pushEntryToHistory("http://portal.test/terms");

        press(activity, KeyEvent.KEYCODE_MEDIA_REWIND);
        press(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Each media key maps to one navigation call: rewind goes back, fast-forward goes forward,
        // and play/pause reloads.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        assertEquals(1, shadowOf(page).getReloadInvocations());

        for (int key : new int[] {KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MENU}) {
            // Returning true keeps the key from the page, so it reaches the activity's own
            // handling.
            assertTrue(client.shouldOverrideKeyEvent(page, new KeyEvent(ACTION_DOWN, key)));
        }
        // Outside mouse mode, Enter and the D-pad stay with the page for its own focus movement.
        assertFalse(client.shouldOverrideKeyEvent(page, new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(client.shouldOverrideKeyEvent(page, new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        // Once Menu turns mouse mode on, D-pad keys are held back from the page so the activity
        // can move and click the cursor.
        press(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(client.shouldOverrideKeyEvent(page, new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(client.shouldOverrideKeyEvent(page, new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
    }

    @Test
    public void mouseModeMovesCursorFasterWhileHeldWithinViewAndTaps() {
        MainActivity activity = start(PAGE).get();
        ViewGroup frame = activity.findViewById(R.id.web_page);
        List<String> touches = new ArrayList<>();
        // Each touch the activity injects is recorded as action@x,y and consumed. Action 0 is
        // ACTION_DOWN and 1 is ACTION_UP.
        frame.setOnTouchListener((view, event) -> {
            touches.add(event.getActionMasked() + "@" + (int) event.getX() + "," + (int) event.getY());
            return true;
        });

        press(activity, KeyEvent.KEYCODE_MENU);
        // Menu switches mouse mode on, and both message views change to their active texts.
        assertEquals(activity.getString(R.string.warning_msg_active), text(activity, R.id.warning_msg));
        assertEquals(activity.getString(R.string.error_msg_active), text(activity, R.id.error_msg));
        View cursor = frame.getChildAt(1);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) cursor.getLayoutParams();
        // The cursor starts at the frame's centre and is placed through its left and top margins.
        int x = frame.getWidth() / 2;
        int y = frame.getHeight() / 2;
        assertEquals(View.VISIBLE, cursor.getVisibility());
        assertEquals(x, at.leftMargin);
        assertEquals(y, at.topMargin);

        // Held down: steps of 6, 7, ... 16, then 16 again; then clamped 12 px from the edge.
        for (int i = 0; i < 12; i++) {
            activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // Eleven downs with steps 6+7+...+16 give 121, and the twelfth adds 16 more, for 137.
        assertEquals(x + 137, at.leftMargin);
        activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // This assumes 16 more pixels would pass width minus 12, which holds for the test frame's
        // width.
        assertEquals(frame.getWidth() - 12, at.leftMargin);
        // The up ends the hold, so the next single press moves the cursor down by the starting
        // step of 6.
        activity.dispatchKeyEvent(new KeyEvent(ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(y + 6, at.topMargin);
        for (int i = 0; i < 30; i++) {
            activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        // The left limit is 0, not 12, and 30 held steps more than cover the distance.
        assertEquals(0, at.leftMargin);

        // A centre press taps at the cursor: a down and then an up at its position, delivered to
        // the frame's touch listener.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("0@0," + (y + 6), "1@0," + (y + 6)), touches);

        press(activity, KeyEvent.KEYCODE_MENU);
        // A second Menu press ends mouse mode, hiding the cursor but leaving its view in the
        // frame.
        assertEquals(View.INVISIBLE, cursor.getVisibility());
        assertEquals(activity.getString(R.string.warning_msg_inactive), text(activity, R.id.warning_msg));
    }

    /** A page with the given title, whose archive request is kept. */
    @Implements(WebView.class)
    public static class ArchivingWebView extends ShadowWebView {
        /**
         * These fields are static because Robolectric creates the shadow, not the test. Each test
         * sets the title before the activity asks for it.
         */
        static String sTitle;
        static String sArchivePath;

        @Implementation
        protected String getTitle() {
            return sTitle;
        }

        @Implementation
        protected void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
            // The requested path is kept and reported back as saved at once; no file is written.
            sArchivePath = basename;
            callback.onReceiveValue(basename);
        }
    }

    @Test
    @Config(shadows = ArchivingWebView.class)
    public void optionsMenuMatchesModeAndSavesArchive() {
        ArchivingWebView.sTitle = "Cafe Wi-Fi Login";
        MainActivity activity = start(PAGE).get();
        Menu menu = new RoboMenu(activity);
        // The menu is built by hand because RoboMenu is not attached to the activity's real
        // options menu.
        activity.onCreateOptionsMenu(menu);

        // Outside mouse mode only the enable item shows; choosing it swaps which of the two items
        // is visible.
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_enable_mouse_control).isVisible());
        assertFalse(menu.findItem(R.id.action_disable_mouse_control).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_enable_mouse_control));
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_enable_mouse_control).isVisible());
        assertTrue(menu.findItem(R.id.action_disable_mouse_control).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_save_archive));
        // "Cafe Wi-Fi Login" loses its spaces, becoming "CafeWi-FiLogin". It is saved with the
        // .mht extension in Download under external storage.
        String path = Environment.getExternalStorageDirectory().getPath() + "/Download/CafeWi-FiLogin.mht";
        assertEquals("Saving Web Archive", ShadowToast.getTextOfLatestToast());
        assertEquals(path, ArchivingWebView.sArchivePath);
        assertTrue(logged("saveWebArchive: " + path));

        // A title with path separators still names a file in Download.
        ArchivingWebView.sTitle = "../../data/Cafe Login";
        activity.onOptionsItemSelected(menu.findItem(R.id.action_save_archive));
        // "../../data/Cafe Login" loses its slashes and spaces but keeps its dots, giving
        // "....dataCafeLogin".
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Download/....dataCafeLogin.mht",
                ArchivingWebView.sArchivePath);
    }

    @Test
    @Config(shadows = ArchivingWebView.class)
    public void savingArchiveWithoutPageFails() {
        // Both statics are reset because an earlier test in the same run may have left values in
        // them.
        ArchivingWebView.sTitle = null;
        ArchivingWebView.sArchivePath = null;
        MainActivity activity = start(null).get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // With a null title the save is skipped: saveWebArchive is never reached, and a failure is
        // logged instead.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_save_archive));
        assertNull(ArchivingWebView.sArchivePath);
        assertTrue(logged("saveWebArchive failed"));
    }

    @Test
    public void destroyClearsWebViewAndDeletesCacheDir() throws IOException {
        ActivityController<MainActivity> controller = start(PAGE);
        File cache = controller.get().getCacheDir();
        // A nested directory holding a file means the cache can only go if its contents are
        // removed first.
        assertTrue(new File(cache, "pages").mkdirs());
        assertTrue(new File(cache, "pages/portal.html").createNewFile());
        WebView page = page(controller.get());

        // destroy() takes the activity through pause, stop and destroy.
        controller.destroy();
        assertTrue(shadowOf(page).wasClearCacheCalled());
        assertTrue(shadowOf(page).wasDestroyCalled());
        // The cache directory itself is removed, not only its contents.
        assertFalse(cache.exists());
    }
}
