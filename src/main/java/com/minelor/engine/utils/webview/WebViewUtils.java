package com.minelor.engine.utils.webview;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout.LayoutParams;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

public class WebViewUtils {

	private static final String TAG = "WebViewUtils";
	private static final boolean DEBUG = true;

	/**
	 * The single web view shared by every method here. It is null when none exists, and hide and
	 * move calls then do nothing.
	 */
	private static WebView mWebView = null;

	public static void createWebView(String url, int x, int y, int width, int height) {
		DebugUtil.LogDebug(TAG, String.format("CreateWebView, x %d, y %d, w %d, h %d, html: %s", x, y, width, height,
				url));
		// Tears down any previous view first, so a second create does not leave the old view
		// attached to the layout.
		if (mWebView != null) {
			GameActivity.gameActivity.getGameLayout().removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		mWebView = new WebView(GameActivity.gameActivity);
		// Example: with a width scale of 1.5, an x of 100 and a width of 200 give a left margin of
		// 150 and a width of 300 pixels. The cast drops any fraction.
		int webViewWidth = (int) (width * DeviceInfo.getWidthScale());
		int webViewHeight = (int) (height * DeviceInfo.getHeightScale());
		int webViewX = (int) (x * DeviceInfo.getWidthScale());
		int webViewY = (int) (y * DeviceInfo.getHeightScale());
		LayoutParams params = new LayoutParams(webViewWidth, webViewHeight);
		params.leftMargin = webViewX;
		params.topMargin = webViewY;
		// Zero is a fully transparent color, so the game shows through wherever the page paints
		// nothing.
		mWebView.setBackgroundColor(0);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description,
					final String failingUrl) {
				DebugUtil.LogErr(TAG, String.format("WebView onReceivedError, errorCode: %d, description: %s, failingUrl: %s", errorCode, description, failingUrl));
			}
		});
		// Added with RelativeLayout params. moveWebView later casts the view's params back to that
		// type, so this type must stay the same.
		GameActivity.gameActivity.getGameLayout().addView(mWebView, params);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.loadUrl(url);
	}

	public static void destroyWebView() {
		DebugUtil.LogDebug(TAG, "DestroyWebView");
		if (mWebView != null) {
			GameActivity.gameActivity.getGameLayout().removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
	}

	private static String formatUrl(final String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("market://")) {
			return String.format("http://%s", url);
		}
		return url;
	}

	public static void hideWebView(boolean hide) {
		DebugUtil.LogDebug(TAG, String.format("HideWebView: %s", hide));
		if (mWebView != null) {
			if (hide) {
				mWebView.setVisibility(View.INVISIBLE);
			} else {
				mWebView.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void moveWebView(int x, int y) {
		DebugUtil.LogDebug(TAG, String.format("Move webview to %d, %d", x, y));
		if (mWebView != null) {
			// Reuses the params object set in createWebView and changes only the margins, so the
			// size stays as it was created.
			LayoutParams params = (LayoutParams) mWebView.getLayoutParams();
			params.leftMargin = (int) (x * DeviceInfo.getWidthScale());
			params.topMargin = (int) (y * DeviceInfo.getHeightScale());
			mWebView.setLayoutParams(params);
		}
	}

	public static void openURL(final String url) {
		DebugUtil.LogDebug(TAG, "openURL: " + url);

		final String formatUrl = formatUrl(url);
		// The intent is started inside the runnable posted to the game handler, not on the calling
		// thread.
		GameActivity.gameHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formatUrl));
					if (formatUrl.indexOf("market://") != -1) {
						GameActivity.gameActivity.startActivity(intent);
					} else {
						GameActivity.gameActivity.startActivity(Intent.createChooser(
								intent,
								GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance,
										"open_url_tip"))));
					}
				} catch (final Exception e) {
					// No market app available: fall back to the Play Store web page
					if (formatUrl.indexOf("market://") != -1) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?"
								+ formatUrl.substring("market://details?".length())));
						GameActivity.gameActivity.startActivity(Intent.createChooser(
								intent,
								GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance,
										"open_url_tip"))));
					} else {
						DebugUtil.LogException(TAG, e);
					}
				}
			}
		});
	}

    /**
     * Switches the current web view to software rendering through reflection, after logging its
     * previous layer type. Any exception is logged and swallowed. It reads mWebView, so it is
     * meant to be called after createWebView.
     */
    public static void setLayerTypeToSoftware() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                DebugUtil.LogWarn(TAG, "WebView getLayerType: " + mWebView.getClass().getMethod("getLayerType").invoke(mWebView));
                mWebView.getClass().getMethod("setLayerType", int.class, Paint.class).invoke(mWebView, View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                DebugUtil.LogException(TAG, e);
            }
        }
    }

}
