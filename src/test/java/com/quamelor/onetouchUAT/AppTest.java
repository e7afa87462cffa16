/*
 * Robolectric checks of the app as a whole: launch from the manifest, the pinned request queue
 * against a local Backend, window flags and splash removal, the integrity error dialog, and
 * background tracking. waitFor is shared with the drive tests and pumps the main looper while
 * Volley works on its own threads.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.justmobile.kurnia.R;

import com.quamelor.onetouchUAT.slider.WelcomeActivity;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Runs the main looper until done holds, while the request threads work. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s; each idle delivers the response callbacks
        // queued on the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within those rounds.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void appStartsFromItsManifestOnTheFirstSlide() {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertEquals(app, App.getInstance());
        assertEquals(0, welcome.viewPager.getCurrentItem());
        // The first child of the pager holds the first of the six slides.
        assertEquals("Welcome 1 of 6", ((TextView) welcome.viewPager.getChildAt(0)).getText().toString());
    }

    private Backend backend;

    @After
    public void stopBackend() {
        // Stopped after every test so the next Backend can take the port.
        if (backend != null) {
            backend.stop();
        }
    }

    /** Sends a trip start through the app's queue; returns the answer, or the error's class. */
    private String sendTripStart() throws InterruptedException {
        // Volley sets the answer on the main looper while waitFor polls it.
        AtomicReference<String> result = new AtomicReference<>();
        App.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST,
                App.getInstance().getString(R.string.tripstart) + "?tripKey=pinned", result::set,
                error -> result.set(String.valueOf(error.getCause()))) {
            @Override
            public byte[] getBody() {
                // The smallest body the backend accepts as a trip start.
                return "{\"tripdetails\":[{}]}".getBytes();
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void pinnedQueueReachesTheBackendAndRefusesOtherServers() throws Exception {
        backend = new Backend(Backend.KEY_STORE);
        // A server using the app's key store is accepted and starts an unforced trip.
        assertEquals("{\"status\":\"started\",\"forced\":false}", sendTripStart());
        backend.stop();
        backend = new Backend("stubs/server/backend/stranger.p12");
        // A server with another certificate fails the TLS handshake, so the queue reaches only the
        // pinned server.
        assertTrue(sendTripStart().startsWith("javax.net.ssl.SSLHandshakeException"));
    }

    @Test
    public void screensAreSecureAndLoseTheirSplash() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        View splash = new View(activity);
        // The view is added before start and resume, so its absence afterwards shows those steps
        // removed it.
        splash.setId(R.id.customSplash);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(splash);
        controller.start().resume();
        // FLAG_SECURE keeps screenshots and recordings from capturing the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertNull(activity.findViewById(R.id.customSplash));
        assertEquals(activity, App.currentActivity);
    }

    private static void assertErrorDialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The user cannot dismiss the error dialog with back.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(App.getInstance().getString(R.string.jailbrokenmsg), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void resumeCheckShowsTheErrorDialogAndBackgroundIsKept() {
        // The lifecycle provider must exist before the activity, or App.inBackground gets no
        // process events.
        StartApp.createProviders(App.getInstance());
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertErrorDialogShown();
        assertFalse(App.inBackground);
        controller.pause().stop();
        // The process lifecycle sends its stop event only after a short delay, which this
        // one-second idle covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(App.inBackground);
    }

    @Test
    public void playIntegrityTaskShowsTheErrorDialogOnTheBackendsRefusal() throws Exception {
        backend = new Backend(Backend.KEY_STORE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The task is an inner class of App, so it needs the App instance.
        App.getInstance().new PlayIntegrityTask("token").execute();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertErrorDialogShown();
    }
}
