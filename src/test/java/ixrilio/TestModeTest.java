/*
 * Checks a test run on the host. The host serves on a free port, two student peers join, and a
 * question is drawn on page -1. The Test Control Panel then refuses page 0, starts the test on -1
 * and sends the question to each student. Each student's header and work arrive through the
 * connection. Kim's stay on -1 and Lea's move to -2, and neither is relayed to the other. Ending
 * the test, by the button or by closing the panel, asks for a results file, writes it and clears
 * PenFrame.TestMode. onHost polls for the host's copy of a sent stroke.
 */
package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Tests on the host: a test sent to the students, each student's work gathered on a page of its own. */
class TestModeTest extends OnTheBoard {

	@Test
	void eachStudentsWorkLandsOnItsOwnNegativePageUntilTheTestEnds() throws Exception {
		// The students connect to the same port the host serves on.
		int port = Board.freePort();
		Board.host(pf, port);
		Peer kim = Peer.student(port, "Kim", "kim@school.example");
		Peer lea = Peer.student(port, "Lea", "lea@school.example");
		Board.edt(() -> panel.toolBar.setPage(-1));
		Board.draw(panel, 100, 100, 200, 160, InputEvent.CTRL_DOWN_MASK); // the question
		// The question's uid is later matched against what the students receive.
		PenStroke question = panel.strokes.lastElement();

		Board.click(Board.menu(pf, "Test Control Panel..."));
		JDialog control = Board.dialog("Test Control Panel");
		// The predicate accepts every JTextField, so whichever one Board.component returns is
		// taken as the page field.
		JTextField page = Board.component(control, JTextField.class, f -> true);
		Board.edt(() -> page.setText("0"));
		Board.click(Board.button(control, "Begin Test"));
		// Board.answer dismisses the Error dialog with OK and returns its message, so page 0 is
		// refused here.
		assertEquals("Invalid page number", Board.answer("Error", "OK"));
		Board.edt(() -> assertFalse(Board.button(control, "Begin Test").isSelected())); // released for another try
		Board.edt(() -> page.setText("-1"));
		Board.click(Board.button(control, "Begin Test"));
		Board.answer("Warning: There are unsaved changes!", "OK");
		// Each student first gets the "NewTest" string, then the question as shell 0, still on
		// page -1.
		kim.next(String.class, "NewTest"::equals);
		assertEquals(-1, ((PenStroke) kim.shell(0, question).data).getPage());
		lea.shell(0, question);

		PenStroke kimsHeader = Board.text(-1, "Kim (kim@school.example) Thursday"), leasHeader = Board.text(-1, "Lea (lea@school.example) Thursday");
		kim.connection.send(new PayloadShell(0, kimsHeader));
		// Lea sends only after the host has opened Kim's test page, so Kim's work gets the first
		// page and Lea's the next. Without the wait, arrival order would decide.
		Board.waitFor(() -> pf.testPages.size() == 1);
		lea.connection.send(new PayloadShell(0, leasHeader));
		PenStroke kimsWork = SessionTest.stroke(-1, 300, 300), leasWork = SessionTest.stroke(-1, 400, 300);
		kim.connection.send(new PayloadShell(0, kimsWork));
		lea.connection.send(new PayloadShell(0, leasWork));
		// Both strokes were sent on page -1, but the host keeps Kim's there and moves Lea's to -2.
		assertEquals(-1, onHost(panel, kimsWork).getPage());
		assertEquals(-2, onHost(panel, leasWork).getPage());
		assertEquals(-2, onHost(panel, leasHeader).getPage());
		// Page -2's connection property holds Lea's address, which ties the page to her.
		assertEquals("lea@school.example", panel.getConnectionProperty(-2).getEMailAddress());
		assertTrue(onHost(panel, kimsWork).isFixed());
		// The host must not relay Kim's work to Lea.
		assertFalse(lea.received.stream().anyMatch(o -> o instanceof PayloadShell
				&& ((PayloadShell) o).data instanceof PenStroke && ((PenStroke) ((PayloadShell) o).data).uid.equals(kimsWork.uid)));

		// Picking "Lea" in the panel's list turns the host to her page, -2.
		Board.edt(() -> Board.component(control, JList.class, l -> true).setSelectedValue("Lea", false));
		assertEquals(-2, panel.toolBar.getPage());
		Board.edt(() -> assertTrue(question.isOnPage(-2))); // the question shows on every student's page

		// An old file is deleted so that a non-zero length shows this run wrote it.
		File results = new File("test-results.pen");
		results.delete();
		Board.click(Board.button(control, "End Test"));
		// Ending the test asks for a file, and Board.choose supplies the results file.
		Board.choose(results);
		kim.next(String.class, "EndTest"::equals);
		assertFalse(PenFrame.TestMode);
		assertTrue(results.length() > 0);

		Board.click(Board.button(control, "Begin Test")); // closing the panel ends a running test too
		Board.waitFor(() -> PenFrame.TestMode);
		results.delete();
		// A WINDOW_CLOSING event on the panel ends the running test and asks for a file in the
		// same way.
		Board.act(() -> control.dispatchEvent(new WindowEvent(control, WindowEvent.WINDOW_CLOSING)));
		Board.choose(results);
		assertFalse(PenFrame.TestMode);
		assertTrue(results.length() > 0);
	}

	/**
	 * The supplier yields null until a stroke with p's uid is on the host's panel. The result is
	 * that host copy, whose page and fixed state can differ from p's.
	 */
	private static PenStroke onHost(PenPanel panel, PenStroke p) throws Exception {
		return Board.waitFor(() -> panel.strokes.stream().filter(s -> s.uid.equals(p.uid)).findFirst().orElse(null));
	}
}
