package com.uzmap.pkg.uzcore.webapi;

/**
 * Stand-in for the APICloud engine's web API settings, which are not rebuilt here: the name of
 * the native bridge object that the page's window.api script calls.
 */
public class WebApiConfig {

	public static final String BRIDGE_NAME = "uzmap";
}
