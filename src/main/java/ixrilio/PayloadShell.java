/*
 * Wraps an operation code and its data into one serializable message for the shared-drawing
 * connection. Both send methods do nothing without a connection; on the server side the message is
 * broadcast through sendAll with the connection itself as second argument, otherwise it goes
 * through send. toString casts data to the shape each code carries.
 */
package ixrilio;

import java.awt.Point;
import java.io.Serializable;
import java.rmi.server.UID;

public class PayloadShell implements Serializable {

	public int code;
	public Object data;

	public static final int ADD = 0;
	public static final int MOVE = 1;
	public static final int DELETE = 2;
	public static final int TOFRONT = 3;
	public static final int TOBACK = 4;
	public static final int TEXTEDIT = 5;
	public static final int PASTEUID = 6;
	public static final int TOGGLELOCK = 7;
	public static final int ALTER = 8;
	/**
	 * Indexed by code, so the order must match the constants above.
	 */
	public static final String[] types = { "ADD", "MOVE", "DELETE", "TOFRONT", "TOBACK", "TEXTEDIT", "PASTEUID", "TOGGLELOCK", "ALTER" };

	public PayloadShell(int c, Object o) {
		code = c;
		data = o;
	}

	/**
	 * Wraps the data in a new shell; the instance send below sends an existing shell.
	 */
	static void send(int code, Serializable o) {
		if (ConnectionDialog.connection == null)
			return;
		if (ConnectionDialog.connection.isServer()) {
			ConnectionDialog.connection.sendAll(new PayloadShell(code, o), ConnectionDialog.connection);
		}
		else {
			ConnectionDialog.connection.send(new PayloadShell(code, o));
		}
	} // send

	public void send() {
		if (ConnectionDialog.connection == null)
			return;
		if (ConnectionDialog.connection.isServer()) {
			ConnectionDialog.connection.sendAll(this, ConnectionDialog.connection);
		}
		else {
			ConnectionDialog.connection.send(this);
		}
	} // send

	public String toString() {
		// The code is masked to its low byte before indexing types.
		String s = "PayloadShell(" + types[code & 0xFF];
		Object[] o;
		UID uid;

		// Expected data: a UID for DELETE, TOFRONT, TOBACK and TOGGLELOCK; {UID, Point} for MOVE;
		// a PenStroke for ADD; {UID, String} for TEXTEDIT; {original UID, new UID, Integer page}
		// for PASTEUID; an array starting with a UID for ALTER.
		switch (code) {
		case DELETE:
		case TOFRONT:
		case TOBACK:
		case TOGGLELOCK:
			uid = (UID) data;
			s += ", " + uid.toString();
			break;

		case MOVE:
			o = (Object[]) data;
			uid = (UID) o[0];
			Point pt = (Point) o[1];
			s += ", uid=" + uid.toString() + " " + pt.toString();
			break;

		case ADD:
			PenStroke p = (PenStroke) data;
			s += ", " + p.uid.toString();
			break;

		case TEXTEDIT:
			o = (Object[]) data;
			uid = (UID) o[0];
			String text = (String) o[1];
			s += ", " + text + " for uid: " + uid.toString();
			break;
			
		case PASTEUID:
			o = (Object[]) data;
			uid = (UID) o[0];
			s+= ", uidOriginal = " + uid.toString();
			uid = (UID) o[1];
			s += " to " + uid.toString();
			int pg = (Integer)o[2];
			s += " on page: " + String.valueOf(pg);
			break;
			
		case ALTER:
			o = (Object[]) data;
			uid = (UID) o[0];
			s += ", uid = " + uid.toString() + " Alter operation";
			break;
		}

		s += ")";
		return s;
	}
} // PayloadShell
