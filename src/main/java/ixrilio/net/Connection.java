/*
 * Carries serialized objects between a server and its peers over TCP. A server instance accepts
 * sockets in run and wraps each one in a peer connection that reads packets on its own thread,
 * hands their payloads to the server's ConnectionHandler list and, with echo on, relays them to
 * the other peers. Outgoing data is wrapped in a Packet, gzipped when that helps, and queued on a
 * per-connection TransmissionQueue thread that writes it and may show a progress bar. A HeartBeat
 * thread sends empty-string packets to idle peers and reports silent ones. The port and host
 * constructors do not start the thread, so send, sendAll and isConnected do nothing or report
 * false until run has set running.
 */
package ixrilio.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;

import ixrilio.ConnectionDialog;
import ixrilio.PenFrame;

public class Connection extends Thread {

    /**
     * Every accepted peer of the server, shared by all instances; the server's HeartBeat walks
     * this same vector, so peers added later are also watched.
     */
    private static Vector<Connection> connections = new Vector<Connection>();

    public
    static Enumeration getConnectionsEnumeration() {

	return connections.elements();
    }
    private ServerSocket serverSocket = null;
    private int port = -1;
    private String host = null;
    private Socket socket;
    private ObjectInputStream input;
    private ObjectOutputStream output;
    /**
     * A server points at itself, an accepted peer at the server that accepted it, and an outgoing
     * client holds null; processMessage and shutdown use this to tell the three roles apart.
     */
    private Connection server = null;

    public
    Connection getServer() {
	return server;
    }
    /**
     * A caller's tag for this connection, matched by getConnection by identity rather than equals.
     */
    Object data = null;
    private TransmissionQueue tQueue;

    public
    Object getData() {
	return data;
    }

    public
    void setData(Object d) {
	data = d;
    }

    /**
     * Searches accepted peers only, since outgoing clients are never added to connections, and
     * returns null when no tag matches.
     */
    public
    static Connection getConnection(Object d) {

	Enumeration e = connections.elements();
	while (e.hasMoreElements()) {
	    Connection c = (Connection) e.nextElement();
	    if (c.data == d) {
		return c;
	    }
	}
	return null;
    }
    /**
     * Set by run and cleared by shutdown or a failed write; send, sendAll and the read loop stop
     * when it is false.
     */
    public
    boolean running = false;
    boolean isServer = false;

    public
    boolean isServer() {
	return isServer;
    }
    /**
     * When true the server relays each payload a peer sends to every other peer.
     */
    boolean echo = true;

    public
    void setEcho(boolean b) {
	echo = b;
    }

    public
    boolean isEcho() {
	return echo;
    }
    private Vector<ConnectionHandler> handlers = new Vector<ConnectionHandler>();

    static {
	// The heartbeat payload is an empty string, and the receiver drops any packet whose payload is
	// an empty String instead of dispatching it; if it cannot be built the JVM exits.
	try {
	    heartBeatPacket = new Packet("");
	} catch (IOException e) {
	    PenFrame.logError(e);
	    System.exit(0);
	}
    }
    private static Packet heartBeatPacket;

    /**
     * A handler already present is not added again, so registering it twice still yields each
     * event once.
     */
    public
    void addHandler(ConnectionHandler h) {
	if (!handlers.contains(h)) {
	    handlers.add(h);
	}
    }

    public
    void removeHandler(ConnectionHandler h) {
	handlers.remove(h);
    }

    public
    Enumeration getHandlerEnumeration() {
	return handlers.elements();
    }

    private Connection() {
    }

    /**
     * Opens the listening socket at once, so a port in use fails here; accepting begins only when
     * the thread is started. Its HeartBeat walks the shared connections vector.
     */
    public Connection(int p) throws IOException {
	port = p;
	serverSocket = new ServerSocket(port);

	isServer = true;
	server = this;

	tQueue = new TransmissionQueue();
	heartBeat = new HeartBeat(connections);
    }

    /**
     * Builds the peer for one accepted socket and starts its read thread. The output stream is
     * created first because ObjectOutputStream writes its header immediately, while the
     * ObjectInputStream constructor blocks until the other side's header arrives; two ends that
     * both opened input first would wait on each other. After the header the timeout is cleared so
     * later reads wait indefinitely.
     */
    private Connection(Socket sock, Connection master) throws SocketException, IOException {
	socket = sock;
	server = master;
	isServer = false;
	output = new ObjectOutputStream(socket.getOutputStream());
	socket.setSoTimeout(5000); // a client that never greets does not hold up the ones after it
	input = new ObjectInputStream(socket.getInputStream());
	socket.setSoTimeout(0);
	input.setObjectInputFilter(PAYLOADS);

	// Registered before its thread starts, so the server's sendAll and heartbeat already include
	// it.
	connections.add(this);
	socket.setTcpNoDelay(true);
	// Both clocks start now, so HeartBeat neither reports the new peer as lost nor pings it at
	// once.
	lastPacketReceiptTime = lastPacketTransmitTime = System.currentTimeMillis();

	tQueue = new TransmissionQueue();
	start();
    }

    /**
     * Outgoing client; it is not added to connections and gets a HeartBeat over a one-element
     * vector of itself, stored in the same static field a server uses. Output is opened before
     * input for the same header reason as the accepted constructor.
     */
    public Connection(String host, int port) throws UnknownHostException, IOException {
	this.host = host;
	isServer = false;
	server = null;
	socket = new Socket(host, port);
	output = new ObjectOutputStream(socket.getOutputStream());
	input = new ObjectInputStream(socket.getInputStream());
	input.setObjectInputFilter(PAYLOADS);
	tQueue = new TransmissionQueue();
	lastPacketReceiptTime = lastPacketTransmitTime = System.currentTimeMillis();
	Vector<Connection> v = new Vector<Connection>();
	v.add(this);
	heartBeat = new HeartBeat(v);
    }
    /**
     * Holds whichever heartbeat thread was created last, by a server or by an outgoing client.
     */
    private static HeartBeat heartBeat;
    /* the classes of what the board sends, packets and their payloads: nothing else is read from a peer
     */
    private static final ObjectInputFilter PAYLOADS = ObjectInputFilter.Config.createFilter(
	    "ixrilio.net.Connection$Packet;ixrilio.PayloadShell;ixrilio.PenStroke;ixrilio.PenStroke$Range;ixrilio.NetImage;"
	    + "java.rmi.server.UID;java.awt.Point;java.awt.Color;java.lang.Object;java.lang.Number;java.lang.Integer;"
	    + "java.lang.Long;java.util.Vector;javax.swing.DefaultListModel;javax.swing.AbstractListModel;"
	    + "javax.swing.event.EventListenerList;!*");

    /**
     * Stops the heartbeat, then empties connections before shutting each peer, so that each peer's
     * removeConnection finds nothing and the peer announces its own LOST_CONNECTION through the
     * server's still-registered handlers. Only afterwards are SERVER_SHUTDOWN sent and the
     * handlers dropped.
     */
    public
    void shutdownServer() {
	if (heartBeat != null) {
	    heartBeat.shutdown();
	    heartBeat = null;
	}
	Connection list[] = connections.toArray(new Connection[0]);
	connections.clear();

	for (Connection c : list) {
	    c.shutdown();
	}
	try {
	    if (serverSocket != null) {
		// Closing the listening socket makes the blocked accept in run throw SocketException,
		// which ends the accept loop quietly.
		serverSocket.close();
	    }
	} catch (SocketException s) {
	    /*haven't found this to be a problem
	     */
	} catch (IOException e) {
	    PenFrame.logError(e);
	} finally {
	    serverSocket = null;
	    processMessage(ConnectionHandler.SERVER_SHUTDOWN, this);
	    handlers.clear();
	    isServer = false;
	}
	// The message dialog is modal and blocks the calling thread until it is dismissed.
	JOptionPane.showMessageDialog(null, "Server shutdown");
    }

    /**
     * The drain wait is skipped on the queue's own thread, which could not empty the queue while
     * it waits here. A server is then handed to shutdownServer.
     */
    public
    void shutdown() {
	long end = System.currentTimeMillis() + 1000; // what was sent before the shutdown goes out first
	while ((tQueue != null) && tQueue.hasDataQueued() && (Thread.currentThread() != tQueue)
		&& (System.currentTimeMillis() < end))
	    Thread.yield();
	running = false;

	if ((tQueue != null) && (tQueue.isRunning())) {
	    tQueue.shutdown();
	    tQueue = null;
	}

	if (isServer()) {
	    shutdownServer();
	    return;
	}
	// Only an outgoing client stops the heartbeat here; an accepted peer leaves the server's
	// heartbeat running.
	if ((server == null) && (heartBeat != null)) {
	    heartBeat.shutdown();
	    heartBeat = null;
	}
	boolean announced = false; // a server that held this connection announces its loss
	if (socket != null) {
	    if (server != null) {
		announced = server.removeConnection(this);
	    }
	    if (!socket.isClosed()) {
		try {
		    socket.close();
		} catch (IOException e) {
		    PenFrame.logError(e);
		} finally {
		    input = null;
		    output = null;
		    // Clearing socket is what stops run from announcing the loss a second time after its
		    // loop ends.
		    socket = null;
		    if (!announced)
			processMessage(ConnectionHandler.LOST_CONNECTION, this);
		    handlers.clear();
		}
	    }
	}
    }

    /**
     * False until run has started; after that it follows the socket's state.
     */
    public
    boolean isConnected() {
	if (!running) {
	    return false;
	}
	if (socket.isClosed() || !socket.isBound()) {
	    return false;
	}
	return socket.isConnected();
    }

    /**
     * Only a server removes peers; the result tells the caller whether LOST_CONNECTION has already
     * been sent.
     */
    public
    boolean removeConnection(Connection aConnection) {
	if (!isServer()) {
	    return false;
	}
	if (connections.contains(aConnection)) {
	    connections.remove(aConnection);
	    processMessage(ConnectionHandler.LOST_CONNECTION, aConnection);
	    return true;
	}
	return false;
    }

    @Override
    public
    void run() {
	running = true;
	if (isServer) {
	    try {
		processMessage(ConnectionHandler.SERVER_STARTUP, this);
		// Each accepted socket becomes a peer whose read thread is already started before
		// NEW_CONNECTION is announced.
		while (running) {
		    Socket incoming = serverSocket.accept();
		    Connection c;
		    try {
			c = new Connection(incoming, this);
		    } catch (IOException badGreeting) { // closed at once, a wrong header or none: only this socket goes
			incoming.close();
			continue;
		    }
		    processMessage(ConnectionHandler.NEW_CONNECTION, c);
		}
		processMessage(ConnectionHandler.SERVER_SHUTDOWN, this);
	    } catch (SocketException ex) {
		/*haven't found this to be a problem
		 * when server shutdown normally
		 */
	    } catch (IOException IOex) {
		// Any other accept failure tears the server down and passes the message to the connection
		// dialog.
		shutdownServer();
		ConnectionDialog.theDialog.lostServerSocket(IOex.getMessage());
	    }
	} else {
	    // Each packet is read whole, stamped for HeartBeat, unpacked through the payload filter
	    // and dispatched unless it is a heartbeat; any read failure calls shutdown, which clears
	    // running and ends the loop.
	    while (running) {
		if (input == null) {
		    continue;
		}
		if (socket.isClosed() || socket.isInputShutdown()) {
		    shutdown();
		    return;
		}
		try {
		    Packet<Serializable> packet = (Packet) input.readObject();
		    if (packet != null) {
			lastPacketReceiptTime = System.currentTimeMillis();
			Serializable object = packet.getData();
			if (!isHeartBeat(object)) {
			    processMessage(ConnectionHandler.DATA_RECEIVED, object);
			    // The received packet object is relayed as is, so the payload is not serialized
			    // again, and the sender is excluded.
			    if ((server != null) && server.echo) {
				server.sendAll(packet, this);
			    }
			}
		    }
		} catch (EOFException eofEx) {
		    shutdown();
		} catch (SocketException ex) {
		    /*happens when either side closes
			 */
		    shutdown();
		} catch (StreamCorruptedException sce) {
		    PenFrame.logError(sce);
		    shutdown();
		} catch (IOException IOex) {
		    PenFrame.logError(IOex);
		    shutdown();
		} catch (ClassNotFoundException cnfEx) {
		    PenFrame.logError(cnfEx);
		    shutdown();
		}
	    }
	    if (socket != null) // not announced by its shutdown
		processMessage(ConnectionHandler.LOST_CONNECTION, this);
	}
    }

    public
    int getNumberOfConnections() {
	if (connections == null) {
	    return 0;
	} else {
	    return connections.size();
	}
    }

    /**
     * Wraps the payload once and queues it on this connection's queue for every listed peer except
     * the given one; on a server that list is all accepted peers, and a null except reaches them
     * all.
     */
    public
    void sendAll(Serializable data, Connection except) {

	if (!running) {
	    return;
	}
	if ((data == null) || (connections == null) || connections.isEmpty()) {
	    return;
	}
	try {
	    Packet<Serializable> packet = new Packet<Serializable>(data);
	    tQueue.queue(packet, connections, except);
	} catch (IOException ex) {
	    PenFrame.logError(ex);
	}

    }

    /**
     * The queue entry carries no list and names this connection, so the queue writes it to this
     * connection alone.
     */
    public
    void send(Serializable data) {
	if (!running) {
	    return;
	}
	if ((data == null) || (output == null)) {
	    return;
	}
	try {
	    Packet<Serializable> packet = new Packet<Serializable>(data);
	    tQueue.queue(packet, null, this);
	} catch (IOException ex) {
	    PenFrame.logError(ex);
	}
    }
    long lastPacketReceiptTime;
    long lastPacketTransmitTime;
    boolean isSending = false;

    /**
     * Any empty String counts as a heartbeat, so an empty String sent as data is also dropped by
     * the receiver.
     */
    boolean isHeartBeat(Object object) {
	if (!(object instanceof String)) {
	    return false;
	}
	if (((String) object).isEmpty()) {
	    return true;
	}
	return false;
    }

    /**
     * Skipped while data is queued, since that data keeps the peer alive. The argument is a
     * Packet, so the Packet overload of send is chosen and the heartbeat is written at once on the
     * HeartBeat thread without passing through the queue.
     */
    void heartBeat() {
	if ((tQueue != null) && (tQueue.hasDataQueued())) {
	    return;
	}
	send(heartBeatPacket);
    }

    private
    void sendAll(Packet packet, Connection except) {

	if (!running) {
	    return;
	}
	if ((packet == null) || (connections == null) || connections.isEmpty()) {
	    return;
	}

	tQueue.queue(packet, connections, except);

    }

    /**
     * Synchronized so that the queue thread and the HeartBeat thread never interleave the bytes of
     * two packets on one stream.
     */
    synchronized
    void send(Packet packet) {

	if (!running) {
	    return;
	}
	if ((output == null) || (packet == null)) {
	    return;
	}
	if ((socket == null) || !(socket.isConnected())) {
	    return;
	}
	if (socket.isOutputShutdown()) {
	    return;
	}


	try {
	    isSending = true;
	    long sTime = System.nanoTime();
	    output.writeObject(packet);
	    output.flush();
	    // reset clears the stream's table of written objects; without it a Packet written again,
	    // as the shared heartbeat is, would go out only as a back-reference, and the stream would
	    // keep every packet reachable.
	    output.reset();

	    lastPacketTransmitTime = System.currentTimeMillis();

	    /*track average transmission rate
	     */
	    if (packet.size() > 400) {
		// Only writes over 400 bytes that take more than 0.1 ms are measured. Each sample is
		// averaged with the previous rate: 2000 bytes in 1,000,000 ns gives 0.002, and with a
		// previous 0.004 the new bpns is 0.003. While bpns still holds its starting 0.8, the first
		// sample replaces it.
		float deltaTime = ((float) System.nanoTime()) - (float) sTime;
		if (deltaTime > 100000) {
		    float dTime = packet.size() / deltaTime;
		    if (bpns == 0.8f) {
			bpns = dTime;
		    } else {
			bpns = (bpns + dTime) / 2.0f;
		    }

		}
	    }

	} catch (SocketException se) {
	    // A failed write counts as a lost peer: running is cleared so the read loop stops, then
	    // the connection is shut down.
	    PenFrame.logError(se);
	    running = false;
	    shutdown();
	} catch (IOException ex) {
	    PenFrame.logError(ex);
	    running = false;
	    shutdown();
	} finally {
	    isSending = false;
	}
    }

    /**
     * Uses the server's handlers when there is a server, so events from every accepted peer reach
     * the listeners registered on the server; an outgoing client uses its own. The source passed
     * is always this connection.
     */
    public
    void processMessage(int type, Object data) {
	Connection c = this;
	if (server != null) {
	    c = server;
	}

	Enumeration e = c.getHandlerEnumeration();
	while (e.hasMoreElements()) {
	    ConnectionHandler h = (ConnectionHandler) e.nextElement();
	    h.ConnectionEvent(type, this, data);
	}
    }

    @Override
    public synchronized
    String toString() {
	// A server and a connection already shut down have no socket and fall back to the Thread text.
	if (socket == null) {
	    return super.toString();
	}
	return socket.getInetAddress().toString() + ":" + socket.getPort() + "->" + socket.getLocalAddress() + ":" + socket.getLocalPort();
    }

    /**
     * Carries a payload as its own serialized bytes, so the outer stream only ever sees a byte
     * array and a flag.
     */
    static
    class Packet<T extends Serializable> implements Serializable {

	private static final long serialVersionUID = -39409101194352116L;
	private byte[] data;
	private boolean zipped;

	public
	int size() {
	    if (data != null) {
		return data.length;
	    }
	    return 0;
	}

	/**
	 * Serialized forms over 150 bytes are gzipped, and the gzipped form is kept only when it is
	 * smaller: 1000 bytes compressing to 300 are sent zipped, while 160 bytes growing to 180 are
	 * sent as they are.
	 */
	public Packet(T object) throws IOException {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(baos);
	    oos.writeObject(object);
	    oos.close();
	    if (baos.size() > 150) {
		ByteArrayOutputStream baosZ = new ByteArrayOutputStream();
		GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baosZ);
		baos.writeTo(gzipOutputStream);
		gzipOutputStream.close();
		if (baosZ.size() < baos.size()) {
		    zipped = true;
		    data = baosZ.toByteArray();
		} else {
		    data = baos.toByteArray();
		}
	    } else {
		data = baos.toByteArray();
	    }
	}

	public
	T getData() throws IOException, ClassNotFoundException {
	    if (data == null) {
		return null;
	    }
	    ObjectInputStream ois;
	    if (zipped) {
		ois = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data)));
	    } else {
		ois = new ObjectInputStream(new ByteArrayInputStream(data));
	    }
	    // The inner payload is read through the same class filter as the outer stream.
	    ois.setObjectInputFilter(PAYLOADS);
	    T object = (T) ois.readObject();
	    ois.close();
	    return object;
	}
    }
    /*average throughput, in bytes per nanosecond
     */
    public float bpns = 0.8f;

    /**
     * Estimates the seconds needed for a write from each receiver's bpns. With one target,
     * 8,000,000 bytes at 0.001 bytes per ns gives 8,000,000 / 1,000,000 = 8. With a list, each
     * receiver except the excluded one adds its time in microseconds and the sum is divided by a
     * million, so two such receivers give 16. With no list and no target the estimate is 0.
     */
    public
    static int getExpectedTransmitTime(Vector<Connection> sendList, Connection otherConnection, Packet packet) {
	if (sendList == null) {
	    if (otherConnection == null) {
		return 0;
	    } else {
		return Math.round(packet.size() / (otherConnection.bpns * 1000000000.0f));
	    }
	}
	int duration = 0;
	for (Connection c : sendList) {
	    if (c != otherConnection) {
		duration += Math.round(packet.size() / (c.bpns * 1000.0f));
	    }
	}
	duration /= 1000000;
	return duration;
    }

    /**
     * One writer thread per connection, started by its constructor, writes entries in queue order.
     * As an inner class its send overloads hide the outer ones, so send calls inside it go to the
     * methods below, which then call Connection.send(Packet) on each target.
     */
    private
    class TransmissionQueue extends Thread {

	private
	class Transmission {

	    Packet packet = null;
	    Vector<Connection> connections = null;
	    Connection other = null;

	    Transmission(Packet packet, Vector<Connection> connections, Connection other) {
		this.packet = packet;
		this.connections = connections;
		this.other = other;
	    }
	}
	private List<Transmission> queue = new ArrayList<Transmission>();
	/**
	 * Shadows the outer running flag and becomes true only once run begins.
	 */
	boolean running = false;

	boolean isRunning() {
	    return this.running;
	}

	public
	void shutdown() {
	    running = false;
	    synchronized (queue) {
		queue.notifyAll(); // wakes the thread waiting on an empty queue, so that it ends
	    }
	}

	TransmissionQueue() {
	    start();
	}

	public
	void queue(Packet packet, Vector<Connection> connections, Connection other) {
	    synchronized (queue) {
		queue.add(new Transmission(packet, connections, other));
		queue.notifyAll();
	    }
	}

	public
	boolean hasDataQueued() {
	    synchronized (queue) {
		return queue.size() > 0;
	    }
	}

	@Override
	public
	void run() {
	    running = true;
	    while (running) {
		// The head entry stays in the list while it is written and is removed only afterwards, so
		// hasDataQueued stays true during the write; the drain wait in shutdown and heartBeat both
		// rely on that.
		while (hasDataQueued()) {
		    Transmission data;
		    synchronized (queue) {
			data = queue.get(0);
		    }
		    // An entry without a list is a single send to the named connection; with a list, the
		    // named connection is the one skipped.
		    if (data.connections == null) {
			if (data.other != null) {
			    send(data.packet, data.other);
			}
		    } else {
			send(data.packet, data.connections, data.other);
		    }
		    synchronized (queue) {
			queue.remove(0);
		    }
		}
		try {
		    synchronized (queue) {
			if (running && queue.isEmpty()) // else a packet queued since the check above, or a shutdown, would wait for the next one
			    queue.wait();
		    }
		} catch (InterruptedException ex) {
		    Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);
		}
	    }
	}

	private
	void optimizeQueue() {
	    synchronized (queue) {
		//send data out as it comes in
	    }
	}

	/**
	 * Shows a progress bar when the packet is over 200 bytes and the estimate is at least one
	 * second, and closes it after the write even if the write throws.
	 */
	private
	void send(Packet packet, Connection connection) {

	    int duration = getExpectedTransmitTime(null, connection, packet);

	    if ((packet.size() > 200) & (duration >= 1)) {
		showTransmissionProgressBar(duration);
	    }

	    try {
		connection.send(packet);
	    } finally {
		if (transmissionProgressBar != null) {
		    transmissionProgressBar.stop();
		    transmissionProgressBar = null;
		}
	    }
	}

	private
	synchronized void send(Packet packet, Vector<Connection> connections, Connection other) {
	    connections = new Vector<Connection>(connections); // students may join or leave while it goes out

	    // Here running is the queue's own flag, so a list send that reaches this point after the
	    // queue was stopped is dropped.
	    if (!running || (packet == null) || connections.isEmpty()) {
		return;
	    }

	    int duration = getExpectedTransmitTime(connections, other, packet);

	    if ((packet.size() > 200) & (duration >= 1)) {
		showTransmissionProgressBar(duration);
	    }

	    for (Connection c : connections) {
		if (c != other) {
		    // Peers whose socket is gone or whose output is shut are skipped.
		    if ((c.socket == null) || (c.socket.isOutputShutdown())) {
			continue;
		    }
		    try {
			c.send(packet);
		    } finally {
			if (transmissionProgressBar != null) {
			    transmissionProgressBar.stop();
			    transmissionProgressBar = null;
			}
		    }
		}
	    }
	}
	private TransmissionProgressBar transmissionProgressBar = null;

	/**
	 * Stores the new bar in the field so that the finally blocks above can close the bar this send
	 * opened.
	 */
	private
	void showTransmissionProgressBar(int time) {
	    transmissionProgressBar = new TransmissionProgressBar();
	    transmissionProgressBar.activateTimer(time);
	}
    }
}
