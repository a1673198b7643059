/*
 * Exercises AppInfoHelper, DesCrypto and PopupWindowHelper on Robolectric's simulated Android. Two
 * private helpers rewrite state these helpers read between steps. newRun clears the static
 * once-per-run flag of the rating screen. setChannel edits the CHANNEL_INFO meta-data that
 * DesCrypto.buildKey turns into its key. The DES tests rely on that order: a string sealed before
 * setChannel no longer opens after it.
 */
package com.sdk.lib.common.core.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.Gravity;

import com.augsdkcalldeep.auguinterface.EvaluateDeepActAug;
import com.telderen.aug_paysdk_deep.MainLoop;
import com.telderen.aug_paysdk_deep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** App info and the rating screen, DES, popup: as the game's side calls them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resets the static evaluateShown flag through reflection, as a fresh process would. Static
     * fields survive between tests in one JVM, so without this showEvaluateIfNeeded would keep
     * answering false.
     */
    private void newRun() throws Exception {
        Field shown = AppInfoHelper.class.getDeclaredField("evaluateShown");
        shown.setAccessible(true);
        shown.set(null, false);
    }

    /**
     * Edits the meta-data of the installed package that Robolectric's PackageManager hands back,
     * so the next buildKey call sees the new channel.
     */
    private void setChannel(String channel) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL_INFO", channel);
    }

    @Test
    public void appInfoAndRatingScreenOncePerRunUntilRated() throws Exception {
        AppInfoHelper info = AppInfoHelper.getInstance();
        assertEquals("支付SDK", info.getAppName(app));
        // Robolectric's PackageManager loads no app icon: hand it the manifest's, as Android would
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.icon));
        // getAppIcon's result is as wide as the drawable it came from: 48 for the bundled icon and
        // 40 for a shape drawable sized 40 by 40.
        assertEquals(48, info.getAppIcon(app).getWidth());
        GradientDrawable shapeIcon = new GradientDrawable();
        shapeIcon.setSize(40, 40);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), shapeIcon);
        assertEquals(40, info.getAppIcon(app).getWidth());
        // A package the PackageManager does not know gives null rather than an exception.
        assertNull(info.getAppIcon(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "not.installed";
            }
        }));

        newRun();
        assertTrue(info.showEvaluateIfNeeded());
        // Only the first call in a run starts the rating screen.
        assertFalse(info.showEvaluateIfNeeded());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(EvaluateDeepActAug.class.getName(), screen.getComponent().getClassName());
        Activity rating = Robolectric.buildActivity(EvaluateDeepActAug.class, screen).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run on the main looper before checking that the screen
        // closed and opened the store page for this package.
        MainLoop.settle();
        assertTrue(rating.isFinishing());
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(rating).getNextStartedActivity().getDataString());

        // Even in a new run the screen stays away after rating, so the rated state outlives the
        // static flag.
        newRun();
        assertFalse(info.showEvaluateIfNeeded());
    }

    @Test
    public void desRoundTripsWithTheChannelKeys() throws Exception {
        String key = DesCrypto.buildKey();
        assertEquals("20260801", key);
        byte[] text = "金币 x60".getBytes("UTF-8");
        String sealed = DesCrypto.desEncrypt(key, text);
        // Base64 flag 0 is Base64.DEFAULT. decryptBytes and decryptString find the key themselves,
        // and all three calls recover the same UTF-8 bytes.
        assertArrayEquals(text, DesCrypto.desDecrypt(key, Base64.decode(sealed, 0)));
        assertArrayEquals(text, DesCrypto.decryptBytes(Base64.decode(sealed, 0)));
        assertEquals("金币 x60", DesCrypto.decryptString(sealed));
        assertEquals("hello", new String(DesCrypto.desDecrypt("ca2026ll",
                Base64.decode(DesCrypto.encryptByDeviceKey("hello"), 0))));
        // Hex digits are read in either case, two per byte: 0a gives 10 and FF gives -1 as a
        // signed byte.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, DesCrypto.hexToBytes("0aFF"));
    }

    @Test
    public void desKeyLengthRulesAndBadInput() throws Exception {
        String sealed = DesCrypto.desEncrypt("20260801", "x".getBytes());
        // Bad input comes back as an empty string or a null, not as an exception. Five bytes is
        // not a whole number of eight-byte DES blocks.
        assertEquals("", DesCrypto.decryptString("@@ not base64 @@"));
        assertNull(DesCrypto.decryptBytes(new byte[5]));
        assertNull(DesCrypto.hexToBytes(""));

        setChannel("deep_1234567890");
        assertEquals("12345678", DesCrypto.buildKey());
        assertEquals("hi", new String(DesCrypto.desDecrypt("ca1234ll",
                Base64.decode(DesCrypto.encryptByDeviceKey("hi"), 0))));
        setChannel("deep_123456");
        // A six-digit channel suffix comes back as 123456ab, while the ten-digit one above is cut
        // to its first eight characters.
        assertEquals("123456ab", DesCrypto.buildKey());
        setChannel("nochannel");
        // Under this channel the key differs from the one the string was sealed with, so both
        // decrypt calls fail softly.
        assertEquals("", DesCrypto.decryptString(sealed));
        assertNull(DesCrypto.decryptBytes(Base64.decode(sealed, 0)));
    }

    @Test
    public void popupFromLayoutShowsAtLocation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindowHelper popup = new PopupWindowHelper(activity);
        // Set before createPopup, the call that builds the view this test then checks.
        popup.layoutRes = android.R.layout.simple_list_item_1;
        popup.createPopup();
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 10, 20);
        assertTrue(popup.popupWindow.isShowing());
        assertSame(activity, popup.view.getContext());

        // The shared instance gets no activity here and still shows over this activity's decor
        // view.
        PopupWindowHelper shared = PopupWindowHelper.getInstance();
        shared.layoutRes = android.R.layout.simple_list_item_1;
        shared.createPopup();
        shared.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        assertTrue(shared.popupWindow.isShowing());
    }
}
