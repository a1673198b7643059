/*
 * Robolectric tests that drive the share flow and the signature report against a BackendServer
 * whose received list records each request, starting with its path. setUp computes the hex SHA-1
 * of a fixed certificate the same way SignBuilder does and registers it with the server for this
 * package. It then resets ShareManager's counter, the share switch and the analytics flag, so no
 * test depends on another. backendGot checks the recorded requests through MainLoop.until, giving
 * up after 3000 milliseconds.
 */
package com.sdk.lib.common.core.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;

import com.aug.augflurry.FlurryMethod;
import com.augsdkcalldeep.UnityCallDeepAug;
import com.augsdkcalldeep.auguinterface.FBDeepActAug;
import com.sdk.lib.common.core.config.settings.AppSettings;
import com.telderen.aug_paysdk_deep.MainLoop;
import com.url.BackendServer;
import com.url.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.MessageDigest;

/** Share and signature report, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendHelpersTest {
    /**
     * The fixed certificate whose digest is the one registered with the server in setUp.
     */
    private static final Signature SIGNED = new Signature("3082019a30820103a003020102");
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(SIGNED.toByteArray()))
            digest.append(String.format("%02x", b));
        // The check-sign URL comes from Config, so requests to the configured base reach this
        // server.
        backend = new BackendServer(Config.getInstance().getURL_CHECK_SIGN(), app.getPackageName(), digest.toString());
        // Static state survives between tests, so it is reset to a state that allows sharing.
        ShareManager.shareTimes = 0;
        AppSettings.getInstance().shareEnabled = true;
        FlurryMethod.isInitFlurry = false;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void signWith(Signature signature) {
        // Replaces the package's signatures in Robolectric's package manager, so code reading them
        // now sees only this one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{signature};
    }

    private boolean backendGot(final String path) throws Exception {
        return MainLoop.until(() -> {
            // Requests are matched by their path followed by a space, so /log/share does not match
            // /log/shared.
            for (String request : backend.received)
                if (request.startsWith(path + " "))
                    return true;
            return false;
        }, 3000);
    }

    /**
     * tryShare has to succeed, start FBDeepActAug and send the share log; the day counts as shared
     * only after the share screen gets RESULT_OK.
     */
    @Test
    public void shareOpensTheScreenLogsItAndASuccessfulShareCountsForToday() throws Exception {
        assertTrue(ShareManager.getInstance().tryShare());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(FBDeepActAug.class.getName(), screen.getComponent().getClassName());
        assertTrue(backendGot("/log/share"));

        // Building the activity from the started intent runs onCreate, which writes sharetime and
        // sends the share intent for a result.
        Activity share = Robolectric.buildActivity(FBDeepActAug.class, screen).setup().get();
        ShadowActivity.IntentForResult send = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, send.intent.getAction());
        // At this point only the opening has happened: share_suctime is unset, so the day does not
        // count yet.
        assertFalse(ShareManager.getInstance().isSharedToday());
        // Delivering RESULT_OK runs onActivityResult, which stores share_suctime before the
        // activity finishes.
        shadowOf(share).receiveResult(send.intent, Activity.RESULT_OK, new Intent());
        assertTrue(ShareManager.getInstance().isSharedToday());
        assertTrue(share.isFinishing());
    }

    /**
     * Each refusal is checked with one condition failing at a time: sharing switched off, a
     * success 23 hours ago, an opening 295 seconds ago against the 300-second delay, and the run
     * limit reached.
     */
    @Test
    public void shareRefusedWhenOffSharedTodayCoolingDownOrCountReached() {
        ShareManager share = ShareManager.getInstance();
        SharedPreferences prefs = app.getSharedPreferences("isSharedToday", 0);
        long now = System.currentTimeMillis();
        AppSettings.getInstance().shareEnabled = false;
        assertFalse(share.tryShare());
        AppSettings.getInstance().shareEnabled = true;

        // A success 23 hours ago is refused, while the 25 hours set below passes this check.
        prefs.edit().putLong("share_suctime", now - 23 * 3600_000L).commit();
        assertFalse(share.tryShare());
        // (shareDelays - 5) seconds, 295 with the default of 300, is still inside the delay
        // between openings.
        prefs.edit().putLong("share_suctime", now - 25 * 3600_000L)
                .putLong("sharetime", now - (UnityCallDeepAug.shareDelays - 5) * 1000L).commit();
        assertFalse(share.tryShare());
        // 305 seconds is past the delay, so only the run limit set next still refuses.
        prefs.edit().putLong("sharetime", now - (UnityCallDeepAug.shareDelays + 5) * 1000L).commit();
        // shareTimes equal to shareCount, 1 by default, means this run's limit is used up.
        ShareManager.shareTimes = UnityCallDeepAug.shareCount;
        assertFalse(share.tryShare());
        // None of the refused attempts may have started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        ShareManager.shareTimes = 0;
        // With every condition cleared, the same preferences now allow a share.
        assertTrue(share.tryShare());
    }

    /**
     * The signature report reaches the server with either certificate, but analytics turns on only
     * for the digest registered in setUp.
     */
    @Test
    public void signReportInitialisesAnalyticsOnlyForTheRegisteredDigest() throws Exception {
        // A certificate the server does not know: the report is still sent, but analytics has to
        // stay off.
        signWith(new Signature("0badc0de"));
        SignReporter.getInstance().reportSign(app);
        assertTrue(backendGot("/check/sign"));
        // MainLoop.settle runs before the negative check, so the check is not made while the reply
        // could still be pending.
        MainLoop.settle();
        assertFalse(FlurryMethod.isInitFlurry);

        signWith(SIGNED);
        SignReporter.getInstance().reportSign(app);
        // With the registered certificate, analytics has to turn on within 3000 milliseconds.
        assertTrue(MainLoop.until(() -> FlurryMethod.isInitFlurry, 3000));
    }
}
