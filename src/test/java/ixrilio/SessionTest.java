package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.net.Socket;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ixrilio.net.Connection;
import ixrilio.net.ConnectionHandler;

/** The network session on the host: students connect, draw together with the host and leave. */
class SessionTest extends OnTheBoard {
	static int port;

	@BeforeAll
	static void host() throws Exception {
		// One free port for the class; every test's students join this one host.
		port = Board.freePort();
		// "37x1" is not an integer, so the first try is refused with an Invalid Port message
		// before hosting on the real port.
		Board.connect(pf, "Teacher", "teacher@school.example", true, "37x1");
		assertEquals("Port field must contain an integer", Board.answer("Invalid Port", "OK"));
		Board.host(pf, port);
	}

	/**
	 * A 50 by 40 rectangle made off the board, as a student would send it.
	 */
	static PenStroke stroke(int page, int x, int y) {
		return Board.stroke(PenStroke.RECTANGLE, page, x, y, x + 50, y + 40);
	}

	/**
	 * Waits for the host's own copy of p, found by uid.
	 */
	private PenStroke onHost(PenStroke p) throws Exception {
		return Board.waitFor(() -> panel.strokes.stream().filter(s -> s.uid.equals(p.uid)).findFirst().orElse(null));
	}

	@Test
	void strokesCrossFromHostToStudentsAndBackAndALateStudentGetsTheHostsPages() throws Exception {
		Peer anna = Peer.student(port, "Anna", "anna@school.example");
		Peer bert = Peer.student(port, "Bert", "bert@school.example");
		Board.edt(() -> panel.toolBar.setPage(1));
		Board.draw(panel, 100, 100, 200, 160, InputEvent.CTRL_DOWN_MASK);
		PenStroke drawn = panel.strokes.lastElement();
		// Code 0 carries a new stroke; both students get the host's drawing.
		assertEquals(PenStroke.RECTANGLE, ((PenStroke) anna.shell(0, drawn).data).getDrawMode());
		bert.shell(0, drawn);

		PenStroke annas = stroke(2, 300, 300);
		anna.connection.send(new PayloadShell(0, annas));
		assertEquals(2, onHost(annas).getPage());
		bert.shell(0, annas); // passed on to the other students

		Peer late = Peer.student(port, "Carl", "carl@school.example");
		// Carl joins after both strokes exist and still receives them.
		late.shell(0, drawn);
		late.shell(0, annas);
		int before = late.received.size();
		late.connection.send("Resynchronize"); // the Refresh button
		// Only what arrives after Resynchronize counts: at least the two strokes again.
		Board.waitFor(() -> late.received.stream().skip(before).filter(o -> o instanceof PayloadShell).count() >= 2);
	}

	@Test
	void changesFromAStudentFollowOnTheHost() throws Exception {
		Peer dora = Peer.student(port, "Dora", "dora@school.example");
		// Codes used here: 0 new, 1 move, 2 delete, 3 front, 4 back, 5 text, 6 paste, 7 lock, 8
		// slider change.
		PenStroke a = stroke(5, 100, 100), b = stroke(5, 120, 120);
		dora.connection.send(new PayloadShell(0, a));
		dora.connection.send(new PayloadShell(0, b));
		PenStroke hostA = onHost(a), hostB = onHost(b);
		// A made at 100,100 with the Point (-10,-20) ends with its upper left at 110,120 on the
		// host.
		send(dora, 1, new Object[] { a.uid, new Point(-10, -20) }); // move
		Board.waitFor(() -> hostA.boundUpperLeft.equals(new Point(110, 120)));
		send(dora, 4, b.uid); // to the back
		Board.waitFor(() -> panel.strokes.indexOf(hostB) == 0);
		send(dora, 3, b.uid); // to the front
		Board.waitFor(() -> panel.strokes.lastElement() == hostB);
		send(dora, 7, a.uid); // lock
		Board.waitFor(() -> hostA.locked);
		// The local copy is changed and its alterData sent; the host's copy must follow.
		a.setColor(Color.RED);
		a.setWidth(9);
		send(dora, 8, a.alterData()); // the slider
		Board.waitFor(() -> hostA.getWidth() == 9 && Color.RED.equals(hostA.getColor()));
		PenStroke copy = stroke(6, 0, 0);
		// Paste data: the source uid, the copy's uid and the target page.
		send(dora, 6, new Object[] { a.uid, copy.uid, 6 }); // pasted on page 6
		PenStroke hostCopy = onHost(copy);
		assertEquals(6, hostCopy.getPage());
		send(dora, 2, a.uid); // delete
		Board.waitFor(() -> !panel.strokes.contains(hostA));

		PenStroke text = stroke(5, 300, 100);
		text.setDrawMode(PenStroke.TEXT);
		dora.connection.send(new PayloadShell(0, text));
		PenStroke hostText = onHost(text);
		send(dora, 5, new Object[] { text.uid, "edited" });
		Board.waitFor(() -> "edited".equals(hostText.getTextValue()));
	}

	private static void send(Peer peer, int code, Object data) {
		peer.connection.send(new PayloadShell(code, data));
	}

	@Test
	void theArtistsListShowsEveryoneAndLosesWhoDropsOutOrIsLost() throws Exception {
		DefaultListModel<?> artists = ConnectionDialog.theDialog.getPlayerList();
		Peer erik = Peer.student(port, "Erik", "erik@school.example");
		// A snapshot of sending threads before Fay joins leaves hers once taken away from the one
		// after.
		java.util.Set<Thread> before = sendingThreads();
		Peer fay = Peer.student(port, "Fay", "fay@school.example");
		java.util.Set<Thread> herThreads = sendingThreads(); // hers and the host's to her
		herThreads.removeAll(before);
		assertTrue(artists.contains("Teacher") && artists.contains("Erik") && artists.contains("Fay"));
		assertEquals(artists.indexOf("Teacher"), artists.lastIndexOf("Teacher")); // listed once after the refused port
		// The first list model naming Fay already holds everyone listed before her.
		DefaultListModel<?> sent = fay.next(DefaultListModel.class, m -> m.contains("Fay"));
		assertTrue(sent.contains("Teacher") && sent.contains("Erik"));
		ConnectionData fays = Board.waitFor(() -> find("Fay"));
		assertEquals("fay@school.example", fays.getEMailAddress());

		erik.connection.send("Drop Erik"); // as Disconnect does
		Board.waitFor(() -> !artists.contains("Erik"));
		// The drop is passed on to the other students.
		fay.next(String.class, "Drop Erik"::equals);
		List<Object> lost = java.util.Collections.synchronizedList(new java.util.ArrayList<Object>());
		// Counts LOST_CONNECTION events on the host to check that Fay's loss is announced once.
		ConnectionHandler counter = (event, source, data) -> {
			if (event == ConnectionHandler.LOST_CONNECTION)
				lost.add(data);
		};
		PenFrame.getConnection().addHandler(counter);
		fay.connection.shutdown(); // lost without a word
		Board.waitFor(() -> !artists.contains("Fay"));
		assertTrue(artists.contains("Teacher"));
		// Her sending threads must end, not linger after the loss.
		Board.waitFor(() -> herThreads.stream().noneMatch(Thread::isAlive));
		Connection hers = (Connection) Board.waitFor(() -> lost.isEmpty() ? null : lost.get(0));
		Board.waitFor(() -> !hers.isAlive());
		PenFrame.getConnection().removeHandler(counter);
		assertEquals(1, lost.size()); // announced once
	}

	private static java.util.Set<Thread> sendingThreads() {
		java.util.Set<Thread> threads = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// Matched by class name, since TransmissionQueue is nested in Connection.
		threads.removeIf(t -> !t.getClass().getName().endsWith("Connection$TransmissionQueue"));
		return threads;
	}

	@Test
	void aClientThatClosesAtOnceGreetsWronglyOrSaysNothingLeavesTheServerRunning() throws Exception {
		// Three bad clients: one closes at once, one greets wrongly, one stays open and silent
		// while a real student joins.
		new Socket("127.0.0.1", port).close();
		try (Socket wrong = new Socket("127.0.0.1", port)) {
			wrong.getOutputStream().write("hello\n".getBytes());
		}
		try (Socket silent = new Socket("127.0.0.1", port)) {
			// Ivy gets in while the silent socket is still open.
			Peer.student(port, "Ivy", "ivy@school.example");
		}
	}

	@Test
	void aLostServerSocketIsRestartedOnRestart() throws Exception {
		Connection lost = PenFrame.getConnection();
		Board.act(lost::shutdown); // what the server does when its socket fails
		// The shutdown first shows a Message box that must be answered.
		Board.answer("Message", "OK");
		Board.act(() -> ConnectionDialog.theDialog.lostServerSocket("Socket closed"));
		Board.answer("Network Error", "Restart");
		// Restart leaves a new, running connection on the same port, with the host still listed.
		Board.waitFor(() -> PenFrame.getConnection() != lost && PenFrame.getConnection().running);
		Peer.student(port, "Lea", "lea@school.example");
		assertTrue(ConnectionDialog.theDialog.getPlayerList().contains("Teacher"));
	}

	private static ConnectionData find(String name) {
		// Looks through every connection's data for a ConnectionData with that name; null when
		// there is none yet.
		java.util.Enumeration<?> e = Connection.getConnectionsEnumeration();
		while (e.hasMoreElements()) {
			Object data = ((Connection) e.nextElement()).getData();
			if (data instanceof ConnectionData && name.equals(((ConnectionData) data).getName()))
				return (ConnectionData) data;
		}
		return null;
	}

	@Test
	void anEmptyHeartbeatPacketIsNotPassedOnAsData() throws Exception {
		List<Object> seen = new java.util.concurrent.CopyOnWriteArrayList<Object>();
		ConnectionHandler recorder = (event, source, data) -> {
			if (event == ConnectionHandler.DATA_RECEIVED)
				seen.add(data);
		};
		PenFrame.getConnection().addHandler(recorder);
		Peer gus = Peer.student(port, "Gus", "gus@school.example");
		Peer hal = Peer.student(port, "Hal", "hal@school.example");
		// The empty string is the heartbeat: neither the host's handlers nor Hal may see it, while
		// the next message is passed on.
		gus.connection.send("");
		gus.connection.send("after the heartbeat");
		Board.waitFor(() -> seen.contains("after the heartbeat"));
		// The later message reaching Hal means the empty one, sent before it, would have arrived
		// by now.
		hal.next(String.class, "after the heartbeat"::equals);
		assertFalse(seen.contains(""));
		assertFalse(hal.got(""));
		gus.connection.send(new java.util.ArrayList<String>(List.of("not the board's"))); // a class the board never sends
		Board.waitFor(() -> !ConnectionDialog.theDialog.getPlayerList().contains("Gus")); // is not read: its sender is dropped
		assertFalse(seen.stream().anyMatch(o -> o instanceof java.util.ArrayList));
		// Dropping a sender leaves the dialog in place.
		assertNotNull(ConnectionDialog.theDialog);
	}
}
