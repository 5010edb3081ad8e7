/*
 * Checks ticket confirmation on the Confirm screen against the order service, with a manager
 * account signed in. Each step clicks the deliver button, waits for the alert carrying the
 * expected string resource and presses its OK button. The order number and chosen ticket decide
 * whether the service refuses or accepts. A second test checks that the options menu asks before
 * discarding text typed into the order field. State passes between the screen and the tests
 * through static fields on BaseMainActivity.
 */
package com.ralvivia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Confirming an order's ticket on the Confirm screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmTest {

	/** Waits for the dialog with this message, answers OK. */
	private static void answer(ConfirmActivity screen, int message) {
		// The resource text is looked up once. The poll then needs the newest dialog to be showing
		// with exactly that message, so an older dialog with a different message is never
		// answered.
		String text = screen.getString(message);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the OK click's handler, and anything it posts, runs before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmsAnOrderTicketWithTheService() {
		TestSupport.saveAccount("manager", "mgr123", 1, 0);
		TestSupport.setOnline(true);
		ConfirmActivity screen = Robolectric.setupActivity(ConfirmActivity.class);
		// The driver name field shows the signed-in account's user name.
		assertEquals("manager", ((TextView) screen.findViewById(R.id.confirm_order_driver_name_textview)).getText().toString());
		View confirm = screen.findViewById(R.id.confirm_order_deliver_button);
		EditText order = screen.findViewById(R.id.confirm_order_order_edittext);
		Spinner ticket = screen.findViewById(R.id.confirm_order_spinner_ticket);
		confirm.performClick();
		// With the order field empty, the screen only asks for an order and ticket.
		answer(screen, R.string.ftd_confirm_orderticket_enter);

		// W-5013 has no ticket 1 (stubs/server/data.txt): the service refuses it.
		order.setText("W-5013");
		confirm.performClick();
		answer(screen, R.string.ftd_confirm_failed);

		// Position 1 picks the spinner's second ticket. Idling lets the selection listener run
		// before the click.
		ticket.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		confirm.performClick();
		answer(screen, R.string.ftd_done);
		// An accepted order is queued together with its ticket, here as order W-5013 with ticket
		// 2.
		assertTrue(BaseMainActivity.pendingOrderIds.contains("W-5013/2"));
		// After success the form resets: the order text is emptied and the spinner returns to its
		// first entry, "1".
		assertEquals("", order.getText().toString());
		assertEquals("1", ticket.getSelectedItem());
	}

	/** Typing an order, then deleting a character: the menu still asks before discarding the text. */
	@Test
	public void aDeletionLeavesTheTypedOrderGuarded() {
		TestSupport.saveAccount("manager", "mgr123", 1, 0);
		// The flag is static, so it is reset here and only this test's typing can set it.
		BaseMainActivity.unsavedChanges = false;
		ConfirmActivity screen = Robolectric.setupActivity(ConfirmActivity.class);
		EditText order = screen.findViewById(R.id.confirm_order_order_edittext);
		order.setText("W-50");
		// Deletes the last character, leaving "W-5", so the field has been both typed into and
		// edited.
		order.getText().delete(3, 4);
		// Selects the options menu item whose id is 1.
		shadowOf(screen).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.ftd_discard_changes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Cleared again so the static flag does not carry into later tests.
		BaseMainActivity.unsavedChanges = false;
	}
}
