package ixrilio.net;

import java.util.Enumeration;
import java.util.Vector;

import ixrilio.ConnectionDialog;

public
class HeartBeat extends Thread {

    private Vector<Connection> connections;
    public int interval = 5000;
    private boolean flag = false;

    public HeartBeat(Vector<Connection> c) {
        connections = c;
        start();
    }

    public
    void shutdown() {
        flag = false;
    }

    public
    void run() {
        flag = true;
        while (flag) {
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
