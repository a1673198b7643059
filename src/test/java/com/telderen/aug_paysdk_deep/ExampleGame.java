/*
 * Plays a game session against the SDK on Robolectric. The in-memory billing service is bound
 * under the Play Store's component name, and a local backend listens on the sign-check port. A
 * Game activity starts the SDK and names the game object that receives results. Two charges go
 * through storeScreen, which answers each purchase screen and then waits out the SDK's two-second
 * spacing. After that, the helpers, the share screen and the signature report run and their
 * results are printed.
 */
package com.telderen.aug_paysdk_deep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.Gravity;

import com.android.vending.billing.StoreBillingService;
import com.aug.augflurry.FlurryMethod;
import com.sdk.lib.common.core.helper.AppInfoHelper;
import com.sdk.lib.common.core.helper.DesCrypto;
import com.sdk.lib.common.core.helper.PopupWindowHelper;
import com.sdk.lib.common.core.helper.ShareManager;
import com.sdk.lib.common.core.helper.SignReporter;
import com.telderen.aug_paysdk_deep.aug_checkdeep.GpPayAct_DeepAug;
import com.unity3d.player.UnityPlayer;
import com.url.BackendServer;
import com.url.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example (not a test): a game's Activity using the SDK on Robolectric, with the Play Store
 * stand-in bound as the device's store and the backend stand-in running. Run it by name:
 * mvn -B test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    public static class Game extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The SDK is started from the activity's onCreate, and its results go to the game
            // object named on the next line.
            PayCall_DeepAug.onCreate(this);
            PayCall_DeepAug.setHandleName("GameManager");
        }
    }

    /** Android's part: open the purchase screen the SDK started and hand it the store's answer. */
    private static void storeScreen(Game game, StoreBillingService store) throws Exception {
        GpPayAct_DeepAug screen = Robolectric.buildActivity(GpPayAct_DeepAug.class,
                shadowOf(game).getNextStartedActivity()).create().get();
        // PayCallTest uses the same request code, 10001. paid is never set in this run, so both
        // charges come back cancelled.
        shadowOf(screen).callOnActivityResult(10001, store.resultCode(), store.answer());
        MainLoop.until(() -> false, 2100); // the SDK takes one charge per 2 s
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreBillingService store = new StoreBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        BackendServer backend = new BackendServer(Config.getInstance().getURL_CHECK_SIGN(), app.getPackageName(), "");

        Game game = Robolectric.buildActivity(Game.class).setup().get();
        // Lets the SDK's billing setup finish on the main looper before the first charge.
        MainLoop.settle();
        PayCall_DeepAug.doCharge(1, "order-1");
        storeScreen(game, store);
        PayCall_DeepAug.offerCharge(3, "vip-1");
        storeScreen(game, store);
        // With paid left false, the list holds two failures: 2|1|order-1 and 2|3|vip-1.
        System.out.println("game object received: " + UnityPlayer.messages);

        System.out.println("app name: " + AppInfoHelper.getInstance().getAppName(app));
        String sealed = DesCrypto.desEncrypt(DesCrypto.buildKey(), "hello".getBytes());
        System.out.println("DES: hello -> " + sealed.trim() + " -> " + DesCrypto.decryptString(sealed));
        PopupWindowHelper popup = new PopupWindowHelper(game);
        popup.layoutRes = android.R.layout.simple_list_item_1;
        popup.createPopup();
        popup.showAtLocation(game.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        System.out.println("popup showing: " + popup.popupWindow.isShowing());
        System.out.println("share screen opened: " + ShareManager.getInstance().tryShare());
        SignReporter.getInstance().reportSign(app);
        // Waits up to 3 s for the analytics flag to turn true after the report. If it never does,
        // the line below prints false.
        MainLoop.until(() -> FlurryMethod.isInitFlurry, 3000);
        System.out.println("backend received: " + backend.received);
        System.out.println("analytics initialised after the signature report: " + FlurryMethod.isInitFlurry);
        // Frees the port so a later run can bind it again.
        backend.stop();
    }
}
