package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Mailing a student's test and the e-mail address from the mail client, with stubs/ on the PATH. */
class MailTest extends OnTheBoard {
	/**
	 * Types the header on that page and ends the text with Escape (char 27) before anything reads
	 * it.
	 */
	private void page(int page, String header) throws Exception {
		Board.edt(() -> panel.toolBar.setPage(page));
		Board.type(panel, header);
		Board.key(panel, 0, (char) 27, 0);
	}

	@Test
	void mailTestToSavesTheStudentsPageAndMailsItToTheAddressWrittenOnIt() throws Exception {
		Board.edt(() -> panel.toolBar.setPage(1));
		Board.draw(panel, 100, 100, 200, 160, InputEvent.CTRL_DOWN_MASK); // page 1 goes with the test
		// The header on a negative page gives the saved file's name and the mail's To address.
		page(-2, "Anna Smith (anna@school.example) Thursday");
		Board.draw(panel, 300, 300, 400, 360, InputEvent.ALT_DOWN_MASK);
		int mails = Board.outbox().size();
		Board.click(Board.menu(pf, "Mail Test To..."));

		// The file is named after the header's name before the address, in the last file
		// directory, joined with a backslash.
		File saved = new File(PenFrame.configuration.get("lastFileDirectory", "") + "\\Anna Smith.pen");
		assertEquals(List.of("To: anna@school.example", "Subject: Test Results", "Attachment: " + saved.getPath(), "",
				"Anna Smith"), Board.mail(Board.outbox().get(mails), saved));
		// Read back as written: the negated version, a stroke count, then that many strokes. The
		// three are the page 1 rectangle, the header and the page -2 rectangle.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
			assertEquals(-PenFrame.version, in.readInt());
			assertEquals(3, in.readInt());
			for (int i = 0; i < 3; i++) {
				PenStroke p = (PenStroke) in.readObject();
				assertEquals(1, p.getPage()); // the test page is mailed as page 1
			}
		}
	}

	@Test
	void theHeaderGivesNameAndAddressOnlyWhenItHoldsAnAddress() throws Exception {
		page(-3, "Bob Jones (bob@school.example) Friday");
		ConnectionData bob = panel.getConnectionProperty(-3);
		assertEquals("Bob Jones", bob.getName());
		assertEquals("bob@school.example", bob.getEMailAddress());

		// Without an address in parentheses neither the name nor the address is taken.
		page(-4, "Carl (no address) Friday");
		ConnectionData none = panel.getConnectionProperty(-4);
		assertNull(none.getName());
		assertNull(none.getEMailAddress());
		int mails = Board.outbox().size();
		Board.click(Board.menu(pf, "Mail Test To..."));
		// With no name the file falls back to TestResults.pen and the To line is empty.
		File saved = new File(PenFrame.configuration.get("lastFileDirectory", "") + "\\TestResults.pen");
		assertEquals(List.of("To: ", "Subject: Test Results", "Attachment: " + saved.getPath(), "", ""),
				Board.mail(Board.outbox().get(mails), saved));

		// appDir is put back right after the click, so later tests start the helper from the real
		// directory.
		String appDir = PenFrame.appDir; // a mail helper that cannot be started
		PenFrame.appDir = "nowhere/";
		Board.click(Board.menu(pf, "Mail Test To..."));
		PenFrame.appDir = appDir;
		// The failure message names the helper that could not be started.
		assertTrue(Board.answer("Mail failed", "OK").contains("OutlookSender"));
	}

	@Test
	void askedForItTheConnectionDialogTakesTheAddressFromTheMailClient() throws Exception {
		Board.click(Board.menu(pf, "Host or Connect..."));
		Board.answer("Unspecified Email Address", "Yes");
		JTextField address = Board.component(ConnectionDialog.theDialog, JTextField.class,
				f -> "Double click to attempt to load from Outlook".equals(f.getToolTipText()));
		// The stub mail client answers with an address of the form user.name@...; only that prefix
		// and something after it are checked.
		String expected = System.getProperty("user.name") + "@";
		Board.edt(() -> {
			assertTrue(address.getText().startsWith(expected) && address.getText().length() > expected.length());
			// The loaded address is also stored in the configuration under "email".
			assertEquals(address.getText(), PenFrame.configuration.get("email", ""));
			assertEquals(address.getText(), OutlookSender.getDefaultEmailAddress());
		});
	}
}
