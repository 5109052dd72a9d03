package ixrilio;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

public class OutlookSender {
	/**
	 * Runs the helper with "-". Exit code 1 with a first output line not starting with
	 * "System.Runtime" gives the address; anything else, including any exception, gives "".
	 */
	static public String getDefaultEmailAddress() {
		BufferedReader reader;

		try {
			String command = PenFrame.appDir + "OutlookSender -";
			Process child = Runtime.getRuntime().exec(command);
			reader = new BufferedReader(new InputStreamReader(child.getInputStream()));

			int code = child.waitFor();
			String line = reader.readLine();
			reader.close();
			if (code != 1)
				return "";
			else if (line.startsWith("System.Runtime"))
				return "";
			else
				return line;
		}
		catch (Exception e) {
			return "";
		}

	} // getDefaultEmailAddress

	static public void sendMail(String... args) {

		// exec(String) splits the command at whitespace, so empty args become "" and args
		// containing spaces are quoted. The caller's array is changed in place, and only the first
		// four entries are used.
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null || args[i].isEmpty())	// null won't work as an empty arg
				args[i] = "\"\"";
			else {
				args[i] = args[i].trim();	// strip surrounding whitespace
				if (args[i].startsWith("\"") == false && args[i].indexOf(" ") > 0)	// unless the string has quotes, but spaces, add them
					args[i] = "\"" + args[i] + "\"";
			}
		}

		try {
			String command = PenFrame.appDir + "OutlookSender " + args[0] + " " + args[1] + " " + args[2] + " " + args[3];
			Process child = Runtime.getRuntime().exec(command);
			child.waitFor();
		}
		catch (Exception e) { // no helper, or too few arguments: the mail is not sent
			PenFrame.logError(e);
			JOptionPane.showMessageDialog(null, "The mail could not be sent:\n" + e, "Mail failed", JOptionPane.ERROR_MESSAGE);
		}

	} // sendMail
} // OutlookSender
