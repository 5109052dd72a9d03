/*
 * Every interval milliseconds it visits each connection in its vector and skips any that is in the
 * middle of a write. It reports a connection that has received nothing for five intervals (25 s by
 * default) to the connection dialog, and sends a heartbeat to one that has sent nothing for one
 * interval. shutdown takes effect only after the current sleep.
 */
package ixrilio.net;

import java.util.Enumeration;
import java.util.Vector;

import ixrilio.ConnectionDialog;

public
class HeartBeat extends Thread {

    private Vector<Connection> connections;
    public int interval = 5000;
    private volatile boolean running = true; // set before the thread starts: a shutdown that comes first is kept

    public HeartBeat(Vector<Connection> c) {
        connections = c;
        start();
    }

    public
    void shutdown() {
        running = false;
    }

    public
    void run() {
        while (running) {
            Enumeration e = connections.elements();
            while (e.hasMoreElements()) {
                Connection c = (Connection) e.nextElement();
                if (c.isSending) {
                    continue;
                }
                if (System.currentTimeMillis() - c.lastPacketReceiptTime > 5 * interval) {
                    ConnectionDialog.theDialog.lostHeartBeatTo(c);
                }
                if (System.currentTimeMillis() - c.lastPacketTransmitTime > interval) {
                    c.heartBeat();
                }
            }
            try {
                sleep(interval);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
    }
}
