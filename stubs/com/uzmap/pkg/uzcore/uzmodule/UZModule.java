package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud engine's module base class, which is not rebuilt here: a module is
 * built on the web view of the page that calls it.
 */
public class UZModule {

	protected final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
	}
}
