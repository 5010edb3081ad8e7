/*
 * Drives the message list and message detail screens through Robolectric: opening the list from
 * the Settings menu, tapping rows, going back, and the dialogs shown for refused messages. setUp
 * saves the manager sign-in and marks the network online before each test. Screens start each
 * other by Intent: next() waits until one is started, and the test then builds the next activity
 * from that Intent by hand, so each screen can be checked on its own.
 */
package com.ralvivia.android.ui;

import static com.ralvivia.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.android.model.AuditRecord;
import com.ralvivia.android.model.ItemList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shop's messages (the "blabber" lines of the stand-in's data), opened from the menu as the manager. */
@RunWith(RobolectricTestRunner.class)
public class BlabberMessageTest {
	@Before
	public void setUp() {
		// Job function 1 and system type 0 are the values sign-in returns for the manager. Static
		// fields keep their values across tests, so unsavedChanges is reset here.
		saveAccount("manager", "mgr123", 1, 0);
		setOnline(true);
		BaseMainActivity.unsavedChanges = false;
	}

	/** Menu item Messages on the Settings screen, as a user picks it. */
	private static BlabberMessageActivity openList() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// Picks menu item 2 on Settings. next() waits for the Intent it starts, and the list
		// activity is built from that Intent.
		shadowOf(settings).clickMenuItem(2);
		return Robolectric.buildActivity(BlabberMessageActivity.class, next(settings)).setup().get();
	}

	private static ListView list(BlabberMessageActivity a) {
		return (ListView) a.findViewById(R.id.blabber_messages_list_view_id);
	}

	@Test
	public void listIsNewestFirstAndATapOpensTheMessageThenBackSelectsIt() {
		BlabberMessageActivity a = openList();
		ListView list = list(a);
		String[] subjects = {"Route change", "Holiday hours", "Welcome aboard", "Withdrawn notice", "Old notice"};
		assertEquals(subjects.length, list.getCount());
		for (int i = 0; i < subjects.length; i++) assertEquals(subjects[i], ((AuditRecord) list.getItemAtPosition(i)).getName());

		// Tapping row 1, "Holiday hours", starts the details screen with message id 503 and
		// finishes the list.
		list.performItemClick(null, 1, 1);
		Intent details = next(a);
		assertEquals(BlabberMessageDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(503, details.getIntExtra("blabber_message_id", 0));
		assertTrue(a.isFinishing());

		BlabberMessageDetailsActivity d = Robolectric.buildActivity(BlabberMessageDetailsActivity.class, details).setup().get();
		assertEquals("Holiday hours", ((TextView) d.findViewById(R.id.blabber_message_title_bar_textview_id)).getText().toString());
		TextView body = (TextView) d.findViewById(R.id.blabber_message_subject_text_id);
		assertTrue(body.getText().toString().startsWith("Holiday hours are at https://md2.orders.example/hours"));
		// The body's two web addresses must be turned into links.
		assertEquals(2, body.getUrls().length);

		d.findViewById(R.id.back_button).performClick();
		// Back starts the list again. When built from that Intent, the list draws row 1's subject
		// in #FFD1BC61 and leaves row 0 black, marking the message last opened.
		Intent back = next(d);
		assertEquals(BlabberMessageActivity.class.getName(), back.getComponent().getClassName());
		BlabberMessageActivity again = Robolectric.buildActivity(BlabberMessageActivity.class, back).setup().get();
		ListView rows = list(again);
		TextView subject = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.blabber_message_subject);
		assertEquals(Color.parseColor("#FFD1BC61"), subject.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.blabber_message_subject)).getCurrentTextColor());
	}

	/** Back from a message while the stored list is a refusal: the list opens empty. */
	@Test
	public void backFromAMessageWithARefusedListOpensItEmpty() {
		ItemList refused = new ItemList();
		refused.setResponseCode(100);
		// The refused list, with code 100, is placed in the static field that the list screen
		// reads. The extras match those a return from the details screen carries, with index 1
		// selected.
		BaseMainActivity.blabberMessages = refused;
		BlabberMessageActivity a = Robolectric.buildActivity(BlabberMessageActivity.class, new Intent(context(),
				BlabberMessageActivity.class).putExtra("selected_index", 1).putExtra("selected_index_status", true)).setup().get();
		assertEquals(0, list(a).getCount());
	}

	/** Each refusal shows its own text from the service, not the text of an earlier one. */
	@Test
	public void refusedMessagesShowTheServiceText() {
		BlabberMessageActivity a = openList();
		// Rows 3 and 4 are refused, and each dialog must carry its own text: 501+3 gives "Message
		// 504 not found" and 501+4 gives "Message 505 not found".
		for (int i = 3; i <= 4; i++) {
			list(a).performItemClick(null, i, i);
			// The latest dialog is the progress dialog until the reply arrives, so the wait
			// requires a non-progress alert that is showing.
			waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Message " + (501 + i) + " not found", shadowOf(dialog).getMessage().toString());
			// OK closes the alert. If it stayed open, the next loop's wait could succeed on it
			// before the new reply's dialog appears.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// A refusal starts no screen and leaves the list open.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}
}
