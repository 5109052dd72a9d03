/*
 * Checks that typed text takes the font chosen in the font dialog. chooseFont opens the dialog,
 * sets name, size, style, colour and underline, and presses the given button. After OK, "Hi"
 * carries those settings. After Cancel with other settings and an Esc, "Yo" still carries the
 * earlier ones, and the dialog is closed.
 */
package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/** Typed text takes the font, size, style and colour chosen in the font dialog. */
class TextTest extends OnTheBoard {

	@Test
	void typedTextTakesTheChosenFontAndCancelKeepsIt() throws Exception {
		JDialog d = chooseFont(pf, "Courier New", 20, "Bold", "Red", true, "OK");
		Board.type(panel, "Hi");
		PenStroke text = panel.strokes.lastElement();
		assertEquals("Hi", text.getTextValue());
		assertEquals("Courier New", text.fontName);
		assertEquals(20, text.fontSize);
		// Font.BOLD is 1, so bold and underlined give 1 | 0x10 = 17.
		assertEquals(Font.BOLD | 0x10, text.fontStyle); // 0x10: underlined
		assertEquals(Color.RED, text.fontColor);

		chooseFont(pf, "Serif", 30, "Italic", "Blue", false, "Cancel");
		Board.key(panel, 0, (char) 27, 0); // Esc: the next key starts a new text
		Board.type(panel, "Yo");
		PenStroke next = panel.strokes.lastElement();
		assertEquals("Yo", next.getTextValue());
		assertEquals("Courier New", next.fontName);
		assertEquals(20, next.fontSize);
		assertEquals(Font.BOLD | 0x10, next.fontStyle);
		assertEquals(Color.RED, next.fontColor);
		// d is the dialog from the first call, closed once OK was pressed.
		Board.edt(() -> assertEquals(false, d.isShowing()));
	}

	@SuppressWarnings("unchecked")
	private JDialog chooseFont(PenFrame pf, String name, int size, String style, String color, boolean underline,
			String button) throws Exception {
		Board.click(Board.tool(pf, "Set the Font"));
		JDialog d = Board.dialog("Set the Font");
		Board.edt(() -> {
			// The dialog holds several JComboBoxes, so each is told apart by its first item.
			Board.component(d, JComboBox.class, c -> "Arial".equals(c.getItemAt(0))).setSelectedItem(name);
			Board.component(d, JSpinner.class, s -> true).setValue(size);
			Board.component(d, JComboBox.class, c -> "Plain".equals(c.getItemAt(0))).setSelectedItem(style);
			Board.component(d, JComboBox.class, c -> "Black".equals(c.getItemAt(0))).setSelectedItem(color);
			// The checkbox is found by its text, and its state is set whether true or false.
			Board.component(d, JCheckBox.class, c -> "Underline".equals(c.getText())).setSelected(underline);
		});
		Board.click(Board.button(d, button));
		return d;
	}
}
