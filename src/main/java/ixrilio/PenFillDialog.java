package ixrilio;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Picks the colour that rectangles and ellipses are filled with while the toolbar's Fill toggle is on.
 */
public class PenFillDialog {
	public static JDialog theDialog = null;
	private static JColorChooser jcc;
	private static PenToolBar toolBar;

	public static void show(PenToolBar ptb) {
		toolBar = ptb;
		if (theDialog == null) {
			jcc = new JColorChooser(Color.YELLOW);
			jcc.setPreviewPanel(new JPanel()); // removes the preview panel
			theDialog = JColorChooser.createDialog(null, "Choose Fill Color", true, jcc,
					e -> toolBar.setPenFillColor(jcc.getColor()), null);
		}
		theDialog.setLocationRelativeTo(null);
		theDialog.setVisible(true);
	}
}
