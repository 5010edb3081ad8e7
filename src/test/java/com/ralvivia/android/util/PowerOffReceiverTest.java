/*
 * Checks that PowerOffReceiver is the receiver the package registers for ACTION_SHUTDOWN, and that
 * on that broadcast an open screen is finished only once the app is ready. Before the app is ready
 * the screen stays open. The receiver ends the process, so its second run happens under a
 * SecurityManager that turns the exit call into an exception.
 */
package com.ralvivia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvivia.android.TestSupport;
import com.ralvivia.android.service.client.FTDApplication;
import com.ralvivia.android.ui.SettingsActivity;
import com.ralvivia.android.ui.SplashActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerOffReceiverTest {

	@Test
	public void shutdownFinishesEveryRegisteredScreenOnceTheAppIsReady() {
		Context context = TestSupport.context();
		Intent shutdown = new Intent(Intent.ACTION_SHUTDOWN).setPackage(context.getPackageName());
		assertEquals(PowerOffReceiver.class.getName(),
				context.getPackageManager().queryBroadcastReceivers(shutdown, 0).get(0).activityInfo.name);
		// The first broadcast must come while the app is not yet ready.
		FTDApplication.setReady(false);
		Activity screen = Robolectric.setupActivity(SettingsActivity.class);
		new PowerOffReceiver().onReceive(context, shutdown);
		assertFalse(screen.isFinishing());

		Robolectric.buildActivity(SplashActivity.class).create(); // the splash marks the app ready
		SecurityManager host = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() { // the receiver ends the process: keep this JVM
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The exception proves exit was attempted; finally puts the host manager back even
			// when the assertion fails.
			assertThrows(SecurityException.class, () -> new PowerOffReceiver().onReceive(context, shutdown));
		} finally {
			System.setSecurityManager(host);
		}
		// The exception stopped the receiver at exit, so the screen was finished before exit was
		// called.
		assertTrue(screen.isFinishing());
	}
}
