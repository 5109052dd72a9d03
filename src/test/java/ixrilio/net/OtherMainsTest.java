/*
 * Starts three windows through their own main methods, with no ixrilio.ini in the working
 * directory. ConnectionDialog must show the "Network Connection" form, and TestDialog's progress
 * bar must advance. TransmissionProgressBar's main runs on its own thread. Its bar, with maximum
 * 10, must move while main runs, and its window must be hidden once main returns.
 */
package ixrilio.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

import ixrilio.Board;
import ixrilio.ConnectionDialog;

/** The connection form and the progress dialogs started from their own mains. */
class OtherMainsTest {

	@Test
	void theConnectionFormAndTheProgressBarsOpenFromTheirOwnMains() throws Exception {
		new File("ixrilio.ini").delete();
		ConnectionDialog.main(new String[0]);
		ConnectionDialog form = Board.waitFor(() -> (ConnectionDialog) Board.window(w -> w instanceof ConnectionDialog));
		assertEquals("Network Connection", form.getTitle());

		TestDialog.main(new String[0]);
		TestDialog dialog = Board.waitFor(() -> (TestDialog) Board.window(w -> w instanceof TestDialog));
		JProgressBar dialogBar = Board.component(dialog, JProgressBar.class, b -> true);
		int start = dialogBar.getValue();
		// Only movement is checked, so the bar's starting value does not matter.
		Board.waitFor(() -> dialogBar.getValue() > start);

		// A separate thread lets the test watch the bar while main is still running, and join then
		// waits for main to return.
		Thread main = new Thread(() -> TransmissionProgressBar.main(new String[0]));
		main.start();
		TransmissionProgressBar transmission = Board.waitFor(
				() -> (TransmissionProgressBar) Board.window(w -> w instanceof TransmissionProgressBar));
		JProgressBar bar = Board.component(transmission, JProgressBar.class, b -> true);
		assertEquals(10, bar.getMaximum());
		Board.waitFor(() -> bar.getValue() > 0);
		main.join();
		Board.edt(() -> assertFalse(transmission.isShowing()));
	}
}
