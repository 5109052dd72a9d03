package ixrilio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Help > About shows the program's name and version. */
class HelpTest extends OnTheBoard {

	@Test
	void aboutShowsTheNameAndVersionAndCloses() throws Exception {
		Board.click(Board.menu(pf, "About..."));
		JDialog about = Board.dialog("About IxriLio");
		// The labels are matched on their whole text, so any change to the name or version wording
		// fails here.
		assertNotNull(Board.component(about, JLabel.class, l -> l.getText().equals("IxriLio - Net Pen")));
		assertNotNull(Board.component(about, JLabel.class, l -> l.getText().equals("Version 0.98")));
		Board.click(Board.button(about, "Close"));
		// The Close click must have hidden the dialog, not just left it behind another window.
		Board.edt(() -> assertFalse(about.isShowing()));
	}
}
