/*
 * Checks that one NetworkChecker's three checks all report true after TestSupport.setOnline(true)
 * and all report false after setOnline(false), so each check must read the network state when it
 * is called, not once at construction.
 */
package com.ralvivia.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivia.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckerTest {

	@Test
	public void onlineOnlyWithAnActiveConnectedNetwork() {
		NetworkChecker checker = new NetworkChecker(TestSupport.context());
		TestSupport.setOnline(true);
		assertTrue(checker.isNetworkAvailable() && checker.isConnected() && checker.isOnline());
		TestSupport.setOnline(false);
		assertFalse(checker.isNetworkAvailable() || checker.isConnected() || checker.isOnline());
	}
}
