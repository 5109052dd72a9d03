package ixrilio;

import org.junit.jupiter.api.BeforeAll;

/** A test class's started program, shared by its tests: the window and its board, with the fade timer off. */
abstract class OnTheBoard {
	static PenFrame pf;
	static PenPanel panel;

	@BeforeAll
	static void startTheProgram() throws Exception {
		pf = Board.start();
		panel = pf.getPenPanel();
		// The fader is off so strokes do not fade while tests read pixels and strokes.
		Board.edt(() -> panel.toolBar.setFaderState(false));
	}
}
