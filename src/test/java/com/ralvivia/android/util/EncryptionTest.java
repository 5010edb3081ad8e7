/*
 * Checks that Encryption.encrypt under a key name changes the text, and that decrypt under that
 * same key name gives the original back.
 */
package com.ralvivia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

	@Test
	public void storedSettingReadsBackWithItsKey() {
		String stored = Encryption.encrypt("account_user_password", "bloom123");
		assertNotEquals("bloom123", stored);
		assertEquals("bloom123", Encryption.decrypt("account_user_password", stored));
	}
}
