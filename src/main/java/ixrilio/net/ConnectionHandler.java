/*
 * Event codes a connection passes to its listeners; each code is also the index of its name in
 * EventNames, so code 3 maps to "LOST_CONNECTION".
 */
package ixrilio.net;

public interface ConnectionHandler {

    static final int SERVER_STARTUP = 0;
    static final int SERVER_SHUTDOWN = 1;
    static final int NEW_CONNECTION = 2;
    static final int LOST_CONNECTION = 3;
    static final int DATA_RECEIVED = 4;
    static final int DATA_SENT = 5;

    static final String EventNames[] = {"SERVER_STARTUP", "SERVER_SHUTDOWN",
	"NEW_CONNECTION", "LOST_CONNECTION", "DATA_RECEIVED", "DATA_SENT"};

    public
    void ConnectionEvent(int action, Connection source, Object data);
}
