/*
 * Builds a PopupWindow from public fields set beforehand: a ready view or a layout resource, a
 * size, and focus and outside-touch flags. createPopup inflates the layout when no view was given,
 * dims the host Activity window when dimBackground is set and restores it on dismiss, then applies
 * one of two background and key setups. showAtLocation works only after createPopup has stored the
 * window. Instances come from the context constructor or from a shared lazily built one whose
 * fields persist between uses.
 */
package com.sdk.lib.common.core.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sdk.lib.common.core.AppContext;

/**
 * 自定义PopupWindow的辅助类
 * 
 * 弹窗框的显示、加载窗口 、设置背景色
 */
public class PopupWindowHelper {
	private static PopupWindowHelper instance = null;
	public View view;
	public int width;
	public int height;
	public boolean focusable = true;
	public boolean outsideTouchable = false;
	/**
	 * -1 means no layout; createPopup inflates only when view is null, so one of the two must be
	 * supplied.
	 */
	public int layoutRes = -1;
	private boolean dimBackground = false;
	private float dimAmount = 0;
	private Context context;
	public PopupWindow popupWindow;
	private Window window;
	private boolean useColorBackground = true;

	private PopupWindowHelper() {
	}

	/**
	 * The shared instance has no context, so createPopup inflates with AppContext's context.
	 */
	public static PopupWindowHelper getInstance() {// 单例模式
		if (instance == null) {
			instance = new PopupWindowHelper();
		}
		return instance;
	}

	public PopupWindowHelper(Context context) {
		this.context = context;
	}

	/**
	 * Does nothing until createPopup has assigned popupWindow.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (popupWindow != null)
			popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public PopupWindow createPopup() {
		if (view == null)
			view = LayoutInflater.from(context != null ? context : AppContext.getContext()).inflate(layoutRes, null);
		// Dimming needs the view's context to be an Activity, so a view inflated from the
		// application context is never dimmed.
		Activity activity = view.getContext() instanceof Activity ? (Activity) view.getContext() : null;
		if (activity != null && dimBackground) {
			float amount = 0.7f;
			// Only a value strictly between 0 and 1 replaces the 0.7 default; the field's initial
			// 0 keeps 0.7.
			if (dimAmount > 0 && dimAmount < 1) {
				amount = dimAmount;
			}
			window = activity.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.alpha = amount;
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setAttributes(params);
		}
		// Both sizes must be non-zero to be used; otherwise the popup wraps its content.
		if (width != 0 && height != 0)
			popupWindow = new PopupWindow(view, width, height);
		else
			popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		if (activity != null && dimBackground) {
			// The final local keeps the dismiss listener tied to the window changed here, even if
			// a later createPopup reassigns the field.
			final Window dimmed = window;
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams params = dimmed.getAttributes();
					params.alpha = 1f;
					dimmed.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					dimmed.setAttributes(params);
				}
			});
		}
		// In this setup the popup itself takes no focus but its content view does, so the BACK key
		// reaches the listener below and dismisses the popup.
		if (!useColorBackground) {
			popupWindow.setContentView(view);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false); 
			popupWindow.setClippingEnabled(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
			popupWindow.getContentView().setFocusable(true);
			popupWindow.getContentView().setFocusableInTouchMode(true);
			popupWindow.getContentView().setOnKeyListener(
					new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								popupWindow.dismiss();
								return true;
							}
							return false;
						}
					});
		} else {
			// Focus and outside-touch follow the public fields, and the transparent background
			// leaves the look to the popup's own view.
			popupWindow.setFocusable(focusable);
			// 添加背景色
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setOutsideTouchable(outsideTouchable);
		}
		// Applies the settings changed after the PopupWindow was constructed.
		popupWindow.update();
		return popupWindow;
	}
}
