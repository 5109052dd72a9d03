/*
 * Hosts a session, draws, logs an error and then calls the frame's own windowClosing listener
 * directly. It answers, in turn, the dialogs that closing shows: the server shutdown message, the
 * save question and the file chooser. Afterwards it checks that the connection is gone, the port
 * refuses connections, and ixrilio.ini holds the hosting flag and address. It also checks that the
 * chosen file has content and that a new mail carries the error log.
 */
package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import ixrilio.util.Configuration;

/** Closing the window drops the connection, keeps the settings, offers to save and mails the error log. */
class ExitTest extends OnTheBoard {

	@Test
	void closingDropsTheConnectionWritesTheSettingsSavesAndMailsTheErrorLog() throws Exception {
		int port = Board.freePort();
		Board.host(pf, port);
		Board.draw(pf.getPenPanel(), 100, 100, 200, 160, InputEvent.CTRL_DOWN_MASK);
		PenFrame.logError(new IllegalStateException("something went wrong"));
		// The outbox size is taken before closing, so the mail that closing files is the one at
		// that index afterwards.
		int mails = Board.outbox().size();
		File saved = new File("exit.pen");
		saved.delete();

		// the frame's own closing listener; the JVM's exit that follows it is left out
		WindowListener closing = Arrays.stream(pf.getWindowListeners())
				.filter(l -> l.getClass().getName().startsWith("ixrilio.PenFrame$")).findFirst().get();
		// act returns once the closing code has opened its first modal dialog, so the answers
		// below follow in the order closing asks them.
		Board.act(() -> closing.windowClosing(new WindowEvent(pf, WindowEvent.WINDOW_CLOSING)));
		assertEquals("Server shutdown", Board.answer("Message", "OK"));
		Board.answer("File Save Option", "Yes");
		Board.choose(saved);
		Board.waitFor(() -> Board.outbox().size() > mails);

		assertNull(PenFrame.getConnection());
		// Opening a socket to the port must fail, which shows that the server no longer listens.
		assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
		Configuration settings = new Configuration("ixrilio.ini");
		assertEquals(true, settings.get("isHost", false));
		assertEquals("teacher@school.example", settings.get("email", ""));
		assertTrue(saved.length() > 0);
		// Board.mail also asserts that the copy filed beside the mail matches the log file byte
		// for byte.
		assertEquals(List.of("To: bugreports@mail.example", "Subject: Error log (v0.98)", "Attachment: IxriLio Error Log.txt", "",
				"Attached is an error I encountered, please let me know when there is an update -- thanks!"),
				Board.mail(Board.outbox().get(mails), new File("IxriLio Error Log.txt")));
	}
}
