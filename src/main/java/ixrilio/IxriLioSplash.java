/*
 * Shows an always-on-top window with the program name and version at the centre of the screen, and
 * removes it after two and a half seconds. Constructing the window is all a caller has to do.
 */
package ixrilio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The window shown while IxriLio starts: the program's name and version, closing itself after a moment.
 */
public class IxriLioSplash extends JWindow {

	public IxriLioSplash() {
		JLabel name = new JLabel("IxriLio - Net Pen", SwingConstants.CENTER);
		name.setFont(new Font("Arial", Font.BOLD, 28));
		// Uses the same hundredths formula as the About box, so both windows show the same number.
		JLabel version = new JLabel("Version " + (((double) PenFrame.version) / 100.), SwingConstants.CENTER);
		getContentPane().add(name, BorderLayout.CENTER);
		getContentPane().add(version, BorderLayout.SOUTH);
		getRootPane().setBorder(BorderFactory.createLineBorder(Color.BLUE, 3));
		setSize(360, 160);
		setLocationRelativeTo(null);
		setAlwaysOnTop(true);
		setVisible(true);
		Timer timer = new Timer(2500, e -> dispose());
		// Makes the timer fire once; without this, the Timer would call dispose again every 2.5
		// seconds.
		timer.setRepeats(false);
		timer.start();
	}
}
