/*
 * Drives the SDK's payment paths through PayCall_DeepAug, with a fresh in-memory billing service
 * bound as the Play Store in each test. setUp wipes the static state the SDK keeps per process.
 * init starts the SDK on a plain activity and lets setup settle. The tests then start charges,
 * build the purchase screen from the intent the SDK started and feed it the store's answer. Each
 * waits for the game object to get code|point|payStr, where 1 means paid and 2 failed.
 */
package com.telderen.aug_paysdk_deep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.vending.billing.StoreBillingService;
import com.telderen.aug_paysdk_deep.aug_checkdeep.GpPayAct_DeepAug;
import com.telderen.aug_paysdk_deep.gateway.GatewayClient;
import com.unity3d.player.UnityPlayer;
import com.url.BackendServer;
import com.url.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The payment jobs, driven through PayCall_DeepAug as a game calls it, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayCallTest {
    /**
     * The broadcast the SDK listens for to pick up purchases made outside a charge.
     */
    private static final String UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    private Application app;
    private Activity game;
    private StoreBillingService store;

    @Before
    public void setUp() throws Exception {
        // a new game run: PayCall_DeepAug and GatewayClient set themselves up once per process
        clear(PayCall_DeepAug.class, "mResultCb");
        clear(GatewayClient.class, "instance");
        // The message list is static too; old results could otherwise satisfy received().
        UnityPlayer.messages.clear();
        app = RuntimeEnvironment.getApplication();
        store = new StoreBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PayCall_DeepAug.setHandleName("GameManager");
    }

    /**
     * Only works for static fields, since the target object passed is null.
     */
    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private void init() throws Exception {
        PayCall_DeepAug.onCreate(game);
        // Runs the looper for 300 ms so that binding and setup finish before a test acts.
        MainLoop.settle();
    }

    /** Waits for the game object to receive "code|point|payStr". */
    private boolean received(String result) throws Exception {
        return MainLoop.until(() -> UnityPlayer.messages.contains("GameManager.onPayResult(" + result + ")"), 3000);
    }

    /** The purchase screen the SDK started, created as Android would. */
    private GpPayAct_DeepAug purchaseScreen() {
        // getNextStartedActivity takes the intent off Robolectric's queue. Each call sees the next
        // started screen, and null once none are left.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GpPayAct_DeepAug.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GpPayAct_DeepAug.class, intent).create().get();
    }

    private void storeAnswers(GpPayAct_DeepAug screen) {
        shadowOf(screen).callOnActivityResult(10001, store.resultCode(), store.answer());
    }

    /** A purchase the store completed while the game was not looking, with the payStr saved for it. */
    private void ownUnconsumed(String sku, String payStr) {
        // With paid set, answer() records the item as owned under a new token, as a completed
        // purchase would be.
        store.paid = true;
        store.getBuyIntent(3, app.getPackageName(), sku, "inapp", "");
        store.answer();
        // The SDK reports the payStr saved under the sku. commit writes it at once, so init sees
        // it.
        app.getSharedPreferences("pay_file", Context.MODE_PRIVATE).edit().putString(sku, payStr).commit();
    }

    @Test
    public void initSetsBillingUpAndRegistersPurchasesUpdated() throws Exception {
        init();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(UPDATED)).size());
    }

    @Test
    public void resultTargetIsRequiredAndOfflineChargeReportsTwo() throws Exception {
        try {
            // An empty name is rejected with a NullPointerException, not ignored.
            PayCall_DeepAug.setHandleName("");
            fail("an empty handle name must throw");
        } catch (NullPointerException expected) {
        }
        PayCall_DeepAug.setHandleName("Hero", "unused");
        init();
        // With no active network, the charge stops before the store, shows the toast and reports 2
        // for point 2.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PayCall_DeepAug.doCharge(2, "order-offline", 0);
        assertEquals("请检查网络后重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(MainLoop.until(() -> UnityPlayer.messages.contains("Hero.onPayResult(2|2|order-offline)"), 1000));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void buyPaidConsumesAndReportsOne() throws Exception {
        // Listens on the pay-log port; the finally block stops it so the next test can bind the
        // same port.
        BackendServer backend = new BackendServer(Config.getInstance().getURL_PAY_LOG(), app.getPackageName(), "");
        try {
            init();
            store.paid = true;
            PayCall_DeepAug.doCharge(1, "order-paid", "shop");
            GpPayAct_DeepAug screen = purchaseScreen();
            assertEquals("inapp", store.requestedType);
            storeAnswers(screen);
            assertTrue(received("1|1|order-paid"));
            assertTrue(screen.isFinishing());
            // the step record of the paid purchase reaches the backend
            assertTrue(MainLoop.until(() -> backend.received.toString().contains(
                    "/log/pay {\"step\":2,\"point\":1,\"price\":\"0.99\",\"status\":1"), 3000));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void buyUnpaidReportsTwo() throws Exception {
        init();
        // paid is left false, so the store answers with a user cancel and the SDK reports 2.
        PayCall_DeepAug.doCharge(1, "order-unpaid");
        GpPayAct_DeepAug screen = purchaseScreen();
        storeAnswers(screen);
        assertTrue(received("2|1|order-unpaid"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offerChargeRunsTheSubscriptionFlow() throws Exception {
        init();
        store.paid = true;
        PayCall_DeepAug.offerCharge(3, "order-vip");
        GpPayAct_DeepAug screen = purchaseScreen();
        // offerCharge asks the store for a subs item, where doCharge asks for inapp.
        assertEquals("subs", store.requestedType);
        storeAnswers(screen);
        assertTrue(received("1|3|order-vip"));
    }

    @Test
    public void doChargeForStringChargesOnlyCatalogPointIds() throws Exception {
        init();
        // 99 is not a catalog point, so no purchase screen starts; point 2 maps to the gems_330
        // product.
        PayCall_DeepAug.doChargeForString("99");
        assertNull(shadowOf(game).getNextStartedActivity());
        PayCall_DeepAug.doChargeForString("2");
        assertEquals("com.telderen.gems_330", shadowOf(game).getNextStartedActivity().getStringExtra("productId"));
    }

    @Test
    public void recoversOwnedPurchasesAtSetupAndOnPurchasesUpdated() throws Exception {
        ownUnconsumed("com.telderen.gems_330", "order-left-at-setup");
        init();
        // A purchase owned before init is reported during setup with the payStr saved for its sku;
        // gems_330 gives point 2.
        assertTrue(received("1|2|order-left-at-setup"));
        ownUnconsumed("com.telderen.gems_60", "order-left-later");
        // A purchase made after setup is only picked up when the PURCHASES_UPDATED broadcast
        // arrives.
        app.sendBroadcast(new Intent(UPDATED));
        assertTrue(received("1|1|order-left-later"));
    }

    @Test
    public void recoveredPurchaseTheStoreRefusesToConsumeReportsTwo() throws Exception {
        ownUnconsumed("com.telderen.gems_60", "order-refused");
        // consumePurchase then fails with 6, and the recovered purchase is reported as 2 though it
        // was paid.
        store.refuseConsume = true;
        init();
        assertTrue(received("2|1|order-refused"));
    }

    @Test
    public void chargeWithoutBillingReportsTwo() throws Exception {
        // isBillingSupported then answers 3, and the charge fails at once without opening the
        // purchase screen.
        store.billingSupported = false;
        init();
        PayCall_DeepAug.doCharge(1, "order-no-billing");
        assertTrue(received("2|1|order-no-billing"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void secondChargeWithinTwoSecondsReportsTwo() throws Exception {
        init();
        PayCall_DeepAug.doCharge(1, "order-first");
        // The second charge comes under two seconds after the first and is refused with 2, while
        // the first still opens its screen. Only one screen intent is queued.
        PayCall_DeepAug.doCharge(1, "order-again");
        assertTrue(received("2|1|order-again"));
        assertNotNull(shadowOf(game).getNextStartedActivity());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
