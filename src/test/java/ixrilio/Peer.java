package ixrilio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import ixrilio.net.Connection;
import ixrilio.net.ConnectionHandler;

/** The other side of a session: a plain ixrilio.net.Connection that records what it receives. */
public class Peer implements ConnectionHandler {
	final Connection connection;
	final List<Object> received = Collections.synchronizedList(new ArrayList<Object>());

	/** a student connecting to the host of this JVM as the Connection dialog does; in once the host lists it */
	static Peer student(int port, String name, String address) throws Exception {
		Peer p = new Peer(new Connection("127.0.0.1", port));
		Board.waitFor(() -> p.connection.running);
		// The Name and email lines, sent once the connection runs, are what gets the student
		// listed.
		p.connection.send("Name " + name);
		p.connection.send("email " + address);
		Board.waitFor(() -> ConnectionDialog.theDialog.getPlayerList().contains(name));
		return p;
	}

	static Peer host(int port) throws Exception {
		Peer p = new Peer(new Connection(port));
		Board.waitFor(() -> p.connection.running);
		return p;
	}

	/**
	 * The handler is added before start, so nothing received early is missed.
	 */
	Peer(Connection c) {
		connection = c;
		c.addHandler(this);
		c.start();
	}

	@Override
	public void ConnectionEvent(int event, Connection source, Object data) {
		// Only received data is kept; other connection events are ignored.
		if (event == DATA_RECEIVED)
			received.add(data);
	}

	/** waits for something received of that type that passes the test */
	<T> T next(Class<T> type, Predicate<T> which) throws Exception {
		return Board.waitFor(() -> {
			// Locked by hand: streaming a synchronized list is not itself synchronized.
			synchronized (received) {
				// Null while nothing matches yet; otherwise the first match in arrival order.
				return received.stream().filter(type::isInstance).map(type::cast).filter(which).findFirst()
						.orElse(null);
			}
		});
	}

	/** waits for a payload with that code about that stroke */
	PayloadShell shell(int code, PenStroke about) throws Exception {
		// Matched by uid, not identity: the received stroke is another object than the one drawn.
		return next(PayloadShell.class, s -> s.code == code && s.data instanceof PenStroke
				&& ((PenStroke) s.data).uid.equals(about.uid));
	}

	boolean got(Object o) {
		return received.contains(o);
	}
}
