/*
 * Checks the generated window.api script's outer shape and two sample entries, each built from
 * WebApiConfig.BRIDGE_NAME so the test follows any renaming of the bridge.
 */
package com.uzmap.pkg.uzcore.webapi;

import static org.junit.Assert.*;

import org.junit.Test;

public class WindowApiScriptTest {

	@Test
	public void definesWindowApiOnTheBridge() {
		String script = WindowApiScript.getScript();
		assertTrue(script.startsWith("window.api = {"));
		assertTrue(script.endsWith("};"));
		assertTrue(script.contains("version: " + WebApiConfig.BRIDGE_NAME + ".A(0),"));
		assertTrue(script.contains("openWin: function(){" + WebApiConfig.BRIDGE_NAME + ".G(7," + WebApiConfig.BRIDGE_NAME + "$e(arguments));},"));
	}
}
