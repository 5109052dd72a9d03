/*
 * Drives a student's instance against a Peer that hosts on a free port. The test checks that a bad
 * port is refused, that joining sends a name and an email line, that the host's strokes and player
 * list arrive, and that a stroke drawn locally reaches the host. It then checks that
 * resynchronizing clears the board, that a test runs on page -1 and ends, and that disconnecting
 * drops the connection. Before joining and during the test, the Test Control Panel's Begin Test
 * must be refused on this instance.
 */
package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;

import testing.TestControlDialog;

/** The network session and tests on a student's instance, with a plain Connection as the host. */
class ClientTest extends OnTheBoard {

	@Test
	void aStudentJoinsDrawsRefreshesTakesATestAndDisconnects() throws Exception {
		// With no connection at all, Begin Test is refused under the title "Not Hosting".
		assertEquals("Only the host server can initial a test.", beginTest(pf, "Not Hosting"));

		int port = Board.freePort();
		Peer host = Peer.host(port);
		// A port field that is not a number is reported in a message box; the connect that follows
		// uses the real port.
		Board.connect(pf, "Mia", "mia@school.example", false, "abc");
		assertEquals("Port field must contain an integer", Board.answer("Invalid Port", "OK"));
		Board.connect(pf, "Mia", "mia@school.example", false, port);
		// Joining announces the client with a Name line and then an email line, which the host's
		// next calls wait for.
		host.next(String.class, "Name Mia"::equals);
		host.next(String.class, "email mia@school.example"::equals);

		PenStroke hosts = SessionTest.stroke(1, 300, 300);
		host.connection.sendAll(new PayloadShell(0, hosts), host.connection);
		DefaultListModel<String> artists = new DefaultListModel<String>();
		artists.addElement("Teacher");
		artists.addElement("Mia");
		// The player list travels as a DefaultListModel of names, and the connection dialog's list
		// must then contain the host's name.
		host.connection.sendAll(artists, host.connection);
		Board.waitFor(() -> panel.strokes.stream().anyMatch(p -> p.uid.equals(hosts.uid)));
		Board.waitFor(() -> ConnectionDialog.theDialog.getPlayerList().contains("Teacher"));
		Board.edt(() -> panel.toolBar.setPage(1));
		Board.draw(panel, 100, 100, 200, 160, InputEvent.CTRL_DOWN_MASK);
		host.shell(0, panel.strokes.lastElement());

		Board.click(Board.tool(pf, "Erase local contents and load contents from the server"));
		host.next(String.class, "Resynchronize"::equals);
		assertEquals(68, panel.strokes.size()); // only the palette until the host answers

		host.connection.sendAll("NewTest", host.connection);
		// After NewTest the student sends a header text stroke beginning with the display name and
		// address. It is found among everything the host received, and both its page and the
		// toolbar's must be -1.
		PenStroke header = Board.waitFor(() -> host.received.stream()
				.filter(o -> o instanceof PayloadShell && ((PayloadShell) o).data instanceof PenStroke)
				.map(o -> (PenStroke) ((PayloadShell) o).data)
				.filter(p -> p.getTextValue().startsWith("Mia (mia@school.example) ")).findFirst().orElse(null));
		assertEquals(-1, header.getPage());
		assertEquals(-1, panel.toolBar.getPage());
		PenStroke question = SessionTest.stroke(-1, 100, 300);
		host.connection.sendAll(new PayloadShell(0, question), host.connection);
		PenStroke shown = Board.waitFor(() -> panel.strokes.stream().filter(p -> p.uid.equals(question.uid))
				.findFirst().orElse(null));
		// A host stroke on page -1 must arrive marked fixed and shown on that page.
		assertTrue(shown.isFixed() && shown.isOnPage(-1));
		Board.draw(panel, 400, 400, 500, 460, InputEvent.ALT_DOWN_MASK);
		// An ellipse drawn with Alt during the test reaches the host on page -1 as well.
		assertEquals(-1, ((PenStroke) host.shell(0, panel.strokes.lastElement()).data).getPage());
		// During a test the refusal comes under a different title, and its text lacks the final
		// period.
		assertEquals("Only the host server can initial a test", beginTest(pf, "Invalide command"));
		host.connection.sendAll("EndTest", host.connection);
		Board.waitFor(() -> !PenFrame.TestMode);

		Board.click(Board.menu(pf, "Disconnect"));
		host.next(String.class, "Drop Mia"::equals);
		Board.waitFor(() -> host.connection.getNumberOfConnections() == 0);
		// After the Drop line the host counts no connections, and the dialog's static connection
		// is cleared.
		assertFalse(ConnectionDialog.connection != null);
	}

	/** Begin Test in the Test Control Panel; returns the message it gets */
	private static String beginTest(PenFrame pf, String title) throws Exception {
		// waitFor builds the panel on the event thread and returns it as soon as construction
		// gives a value.
		TestControlDialog control = Board.waitFor(() -> new TestControlDialog(pf));
		Board.edt(() -> control.setVisible(true));
		Board.click(Board.button(control, "Begin Test"));
		String message = Board.answer(title, "OK");
		Board.edt(control::dispose);
		return message;
	}
}
