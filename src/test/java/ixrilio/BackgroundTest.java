/*
 * Checks through the running window that a background colour chosen in the colour dialog paints
 * the board and is read back from ixrilio.ini by a new frame. It also checks how Configuration
 * reads bare keys, quoted values and unclosed quotes, and that it writes back leading blanks and
 * tabs unchanged.
 */
package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;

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
		// A pixel far from the origin must carry the colour, so the whole panel is painted with it
		// and not only its background property set.
		assertEquals(colour.getRGB(), DrawTest.pixel(pf.getPenPanel(), 1100, 900));

		Board.edt(() -> {
			// Replacing the static configuration before building a second PenFrame leaves the file
			// on disk as the new frame's only source for the colour.
			PenFrame.configuration = new Configuration("ixrilio.ini"); // as the next start reads it
			assertEquals(colour, new PenFrame().getPenPanel().getBackground());
		});
	}

	@Test
	void settingsKeepTheirBlanksAndABareKeyOrAQuoteLeftOpenDoesNotStopTheReading() throws Exception {
		File file = new File("settings.ini");
		try (FileWriter w = new FileWriter(file)) {
			// The asserts below expect an empty value for a key with nothing after it, and only
			// the first quoted part when more words follow. An open quote yields the text up to
			// the line end, and the next line still parses as a number.
			w.write("bare\nname \"Joe's Cafe\" the \"best\" one\nopen \"Joe\nafter 5\n");
		}
		Configuration read = new Configuration(file.getPath());
		assertEquals("", read.get("bare", "unset"));
		assertEquals("Joe's Cafe", read.get("name", ""));
		assertEquals("Joe", read.get("open", ""));
		assertEquals(5, read.get("after", 0));

		read.set("indented", "  two blanks first");
		read.set("columns", "a\tb");
		// The written values must come back from a fresh read with their leading blanks and tab
		// intact, next to the earlier quoted value.
		read.write();
		Configuration again = new Configuration(file.getPath());
		assertEquals("  two blanks first", again.get("indented", ""));
		assertEquals("a\tb", again.get("columns", ""));
		assertEquals("Joe's Cafe", again.get("name", ""));
	}
}
