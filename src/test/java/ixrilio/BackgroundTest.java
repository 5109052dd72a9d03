package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import ixrilio.util.Configuration;

/** The background colour, kept in ixrilio.ini for the next start. */
class BackgroundTest extends OnTheBoard {

	@Test
	void theChosenBackgroundIsShownAndKeptForTheNextStart() throws Exception {
		Color colour = new Color(200, 220, 255);
		Board.click(Board.menu(pf, "Set Background Color..."));
		JDialog d = Board.dialog("Pick a background color");
		Board.edt(() -> Board.component(d, JColorChooser.class, c -> true).setColor(colour));
		Board.click(Board.button(d, "OK"));
		assertEquals(colour, pf.getPenPanel().getBackground());
		assertEquals(colour.getRGB(), DrawTest.pixel(pf.getPenPanel(), 1100, 900));

		Board.edt(() -> {
			PenFrame.configuration = new Configuration("ixrilio.ini"); // as the next start reads it
			assertEquals(colour, new PenFrame().getPenPanel().getBackground());
		});
	}
}
