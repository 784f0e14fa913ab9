package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the APICloud engine's web view, which is not rebuilt here: a plain WebView that
 * hosts the page and its modules.
 */
public class UZWebView extends WebView {

	public UZWebView(Context context) {
		super(context);
	}
}
