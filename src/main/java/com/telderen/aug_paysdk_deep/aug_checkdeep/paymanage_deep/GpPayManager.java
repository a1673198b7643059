/*
 * Sets up an in-app billing helper, opens a purchase screen for a requested item, and consumes
 * every owned purchase so that the item can be bought again. isReady stores the activity and
 * catalog, then starts setup on the UI thread. When setup succeeds it sets setupState to 2,
 * registers for purchase-update broadcasts and queries inventory. charge finds the item by its
 * point value, saves the caller's payStr under the productId in "pay_file", and starts
 * GpPayAct_DeepAug. Each inventory result consumes all purchases, and consumeListener reads that
 * payStr back to report code 1 or 2 to the payment callback.
 */
package com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.aug.augflurry.FlurryMethod;
import com.aug.facebooksdk.FbApi;
import com.telderen.aug_paysdk_deep.PayCall_DeepAug;
import com.telderen.aug_paysdk_deep.aug_checkdeep.GpPayAct_DeepAug;
import com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util.IabBroadcastReceiver;
import com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util.IabHelper;
import com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util.IabResult;
import com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util.Inventory;
import com.telderen.aug_paysdk_deep.aug_checkdeep.paymanage_deep.util.Purchase;
import com.telderen.aug_paysdk_deep.config.ItemCatalog;
import com.telderen.aug_paysdk_deep.report.PaymentReporter;
import com.telderen.aug_paysdk_deep.channel.PaymentChannel;
import com.telderen.aug_paysdk_deep.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class GpPayManager extends PaymentChannel implements
		IabBroadcastReceiver.IabBroadcastListener {
	private Activity activity = null;
	/**
	 * charge starts a purchase only when this is 2; until setup finishes it stays 0.
	 */
	private int setupState = 0; //0 初始化1 失败 2 成功
	private String gpKey;
	private IabHelper helper;
	private ArrayList<ItemCatalog.CatalogItem> products = null;
	/**
	 * Static, so it is shared by every instance: once any instance starts the polling thread, no
	 * other instance starts one.
	 */
	public static boolean pollingStarted =false;
	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				final Inventory inventory) {
			    // helper stays null if isReady never ran or gpKey was empty, so the result is
			    // dropped.
			    if(helper==null)
			    	return;
				if (result.isFailure()) {
					Log.i("PaymentGpPay", "Failed to query inventory: "
							+ result);
					return;
				}
				Log.i("PaymentGpPay", "Query inventory was successful.");
				final List<Purchase> purchases = inventory
						.getAllPurchases();
				Log.d("PaymentGpPay", "mpurchases: " + purchases.toString());
				if (purchases != null && !purchases.isEmpty()) {
					// This thread only queues work, because consumePurchase posts each
					// consumeAsync back to the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								for (Purchase purchase : purchases) {
									consumePurchase(purchase);
								}
							
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				
			}
        }
    };

	// Listener that's called when we finish consuming an item
	IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i("PaymentGpPay", "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			if (helper == null)
				return;
			try {

				// The SKU is the key that charge used when saving payStr, which ties this purchase
				// back to the caller's payload.
				String productId = purchase.getSku();
				SharedPreferences sp = activity.getSharedPreferences("pay_file",
						Context.MODE_PRIVATE);
				String payStr = sp.getString(productId, "");
				int point = 0;
				String price = "";
				// If no catalog item has this SKU, point stays 0 and price stays "", and the
				// callback below still fires with "0".
				for (int i = 0; i < products.size(); i++) {
					if (productId.equals(products.get(i).productId)) {
						point = Integer.parseInt(products.get(i).point);
						price = products.get(i).price;
						break;
					}
				}
				// Reporting errors are caught here, so a failing report or analytics call does not
				// stop the callback.
				if (result.isSuccess()) {
					try {
						// 记录消耗成功
						PaymentReporter.from(activity).report(2, point, price, 1);
						// 谷歌充值内购成功
						FbApi.chargeSuccess(point, price, PayCall_DeepAug.payPosition);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// 通知支付回调
					if (PayCall_DeepAug.getPaymentCb() != null) {
						// Either branch sends the code plus {point, payStr}, where payStr is ""
						// when nothing was stored for this SKU.
						if(!"".equals(payStr)){
							PayCall_DeepAug.getPaymentCb().onResult(1,
								new String[] { String.valueOf(point), payStr });
						}else{
							PayCall_DeepAug.getPaymentCb().onResult(1,
									new String[] { String.valueOf(point), "" });
						}
					}

				} else {
					// A failed consume reports code 2 with the same array.
					if (PayCall_DeepAug.getPaymentCb() != null) {
						if(!"".equals(payStr)){
							PayCall_DeepAug.getPaymentCb().onResult(2,new String[] { String.valueOf(point), payStr });
						}else{
							PayCall_DeepAug.getPaymentCb().onResult(2,new String[] { String.valueOf(point), "" });
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * 防止订单重复提交，采用cd机制实现
	 */
	private boolean chargeLocked = false;

	/**
	 * 初始化，获取相关数据
	 * 
	 * @param act
	 */
	@Override
	public boolean isReady(Activity act) {
		Log.i("PaymentGpPay", "initPay");
		// The method returns true before setup finishes. A charge made before setupState reaches 2
		// gets code 2.
		this.activity = act;
		gpKey = ItemCatalog.getInstance(act).getGpKey();
		products = ItemCatalog.getInstance(act).getItems();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no gpKey, helper stays null and every later charge answers with code 2.
				if(gpKey == null || "".equals(gpKey)){
					NetworkUtil.getInstance().showMessage(act, "请检查配置文件的gpKey值");
					return;
				}
				helper = new IabHelper(activity, gpKey);
				helper.enableDebugLogging(true, "PaymentGpPay");
				helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							Log.i("PaymentGpPay", "initPay failed");
								setupState = 1;
						} else {
							// Hooray, IAB is fully set up. Now, let's get an
							// inventory of stuff we own.
							if (helper == null)
								return;
							Log.i("PaymentGpPay", "initPay success");

							setupState = 2;
								// Dynamically register for broadcast messages about updated
								// purchases.
								IabBroadcastReceiver receiver = new IabBroadcastReceiver(GpPayManager.this);
								// Purchase-update broadcasts reach receivedBroadcast, which
								// queries inventory again.
								IntentFilter broadcastFilter = new IntentFilter(
										"com.android.vending.billing.PURCHASES_UPDATED");
								activity.registerReceiver(receiver, broadcastFilter);
							try {
								// This first query consumes purchases left over from earlier
								// sessions.
								helper.queryInventoryAsync(inventoryListener);//更新本地商品消费状态
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
			}
		});

		return true;
	}
	private void consumePurchase(final Purchase purchase) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// If this throws, the purchase stays owned until a later inventory query
					// consumes it.
					helper.consumeAsync(purchase, consumeListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void charge(Activity act, Object... params) {
		// params[0] is the point value, params[1] is payStr, and params[length-2] is a Boolean
		// that marks a subscription. For example, (100, "order-7", false, x) buys the "inapp" item
		// whose point is "100".
		int point =0;
		String productId = "";
		String payStr = "";
		String price = "";
		if(params!=null){
			 point = Integer.parseInt(String.valueOf(params[0]));
			 try {
			 for (int i = 0; i < products.size(); i++) {
					 if (point == Integer.parseInt(products.get(i).point)){
						 productId = products.get(i).productId;
						 price = products.get(i).price;
						 break;
					 }
			}
			payStr = String.valueOf(params[1]);
			boolean isSubs = (Boolean)params[params.length-2];
			// A second call within 2 seconds gets code 2 and opens no screen. For example, two
			// taps 500 ms apart: the second one fails.
			if (chargeLocked) {// 如果被锁，不允许重复提交
					if (PayCall_DeepAug.getPaymentCb() != null)
						PayCall_DeepAug.getPaymentCb().onResult(2,
								new String[] { String.valueOf(point), payStr });
					return;
				}
			// The lock is set before the reports and the launch, and a separate thread clears it
			// after 2000 ms whatever the outcome.
			chargeLocked = true;
			// 2秒后解锁
			new Thread() {
				public void run() {
					try {
						Thread.sleep(2000L);
						chargeLocked = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			PaymentReporter.from(act).report(1, point, price, 0);// 支付前记录
			// 摩天轮充值统计
			FlurryMethod.doCharge(point, price, PayCall_DeepAug.payPosition);
			// 充值统计
			FbApi.doCharge(point, price, PayCall_DeepAug.payPosition);

			Log.d("PaymentGpPay", "初始化" + productId + " " + payStr+ " " + isSubs);
			// 保存数据
			SharedPreferences sp = act.getSharedPreferences("pay_file",
					Context.MODE_PRIVATE);
			String oldPayStr =  sp.getString(productId, "");
			SharedPreferences.Editor editor = sp.edit();// 获取编辑器

			// payStr is saved only when it is non-empty and differs from the stored value, so an
			// empty payStr keeps an earlier value for the same SKU.
			if(("".equals(oldPayStr)||!payStr.equals(oldPayStr))&&!"".equals(payStr)){
				editor.putString(productId, payStr);
				editor.commit();// 提交修改
			}
			if (helper != null && setupState == 2) {// 初始化成功
					Intent intent = new Intent();
					// The purchase activity gets the helper and the callback through a static
					// setter before it starts.
					GpPayAct_DeepAug.setPaymentHelper(helper,
							PayCall_DeepAug.getPaymentCb());
					startPollingLoop();//开启定时查询库存，已开启则不重复开启
					intent.setClass(act, GpPayAct_DeepAug.class);
					// ItemType tells GpPayAct_DeepAug which purchase type to use: "subs" or
					// "inapp".
					if(isSubs){
						intent.putExtra("ItemType","subs");
					}else{
						intent.putExtra("ItemType","inapp");
					}
					intent.putExtra("point", point);
					intent.putExtra("productId", productId);
					intent.putExtra("payStr", payStr);
					intent.putExtra("price", price);
					act.startActivity(intent);
			} else { // 未初始化成功，回调支付失败
					if (PayCall_DeepAug.getPaymentCb() != null)
						PayCall_DeepAug.getPaymentCb().onResult(2 , new String[] { String.valueOf(point), payStr });

			}
			 }catch (Exception e){
				 e.printStackTrace();
				 // Any exception, such as a non-numeric point or fewer than two params, is
				 // reported as code 2.
				 PayCall_DeepAug.getPaymentCb().onResult(2, new String[] { String.valueOf(point), payStr });
			 }
		}
	}
	
	
	
	/**
	 * Messages arrive on the thread that built this Handler; message 1 from the polling thread
	 * queries inventory again there.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 1:
				try {
					if(helper!=null){
						helper.queryInventoryAsync(inventoryListener);//更新本地商品消费状态
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
        	default:
				break;
			}
        }
    };
    
    /**
     * Because the method is synchronized and checks the static flag, only the first call starts
     * the thread. The loop never ends and posts message 1 every 20 seconds.
     */
    private synchronized void startPollingLoop(){
    	if((!pollingStarted)){
    		pollingStarted = true;
    		new Thread(){
    			@Override
    			public void run() {
    				while (true) {
    					try {
				    			Thread.sleep(20000);
    					}catch (Exception e) {
    						e.printStackTrace();
    					}
    					handler.sendEmptyMessage(1);
					}
    				
    			};
    		}.start();
    	}
    }
    
	@Override
	public void receivedBroadcast() {
		try {
			if(helper!=null){
				helper.queryInventoryAsync(inventoryListener);
			}
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}
}
