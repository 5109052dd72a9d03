/*
 * Shows a modal About box with the program name and version. The box is built once and reused;
 * display creates it on demand, centres it on the screen and blocks until Close hides it.
 */
package ixrilio;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Help > About: the program's name and version, and a Close button.
 */
public class AboutDialog extends JDialog {
	public static AboutDialog theDialog = null;

	public static void buildDialog() {
		if (theDialog == null)
			theDialog = new AboutDialog();
	}

	public static void display() {
		buildDialog();
		theDialog.setLocationRelativeTo(null);
		theDialog.setVisible(true);
	}

	public AboutDialog() {
		setTitle("About IxriLio");
		// APPLICATION_MODAL blocks input to the program's other windows while the box is open, so
		// display returns only after it is hidden.
		setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		JPanel text = new JPanel(new BorderLayout());
		text.setBorder(BorderFactory.createEmptyBorder(15, 30, 10, 30));
		text.add(new JLabel("IxriLio - Net Pen", SwingConstants.CENTER), BorderLayout.NORTH);
		// The stored version counts hundredths, so 123 shows as "Version 1.23". A value of 150
		// shows as "1.5", because the double drops the trailing zero.
		text.add(new JLabel("Version " + (((double) PenFrame.version) / 100.), SwingConstants.CENTER), BorderLayout.CENTER);
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel();
		buttons.add(closeButton);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
}
