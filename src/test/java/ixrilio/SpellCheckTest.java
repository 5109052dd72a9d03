package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import com.swabunga.spell.swing.JSpellDialog;

/** A double-click on a selected text edits it in the spelling dialog. */
class SpellCheckTest extends OnTheBoard {

	@Test
	void okGivesTheCheckedTextToTheTextObjectAndCancelLeavesIt() throws Exception {
		// Typed with the current tool; the misspelling gives the checker a suggestion to pick.
		Board.type(panel, "Helo");
		PenStroke text = panel.strokes.lastElement();
		Board.click(Board.tool(pf, "Pointer"));

		JDialog d = edit(panel, text);
		JTextArea area = Board.component(d, JTextArea.class, a -> true);
		Board.edt(() -> assertEquals("Helo", area.getText()));
		Board.click(Board.button(d, "Check Spelling"));
		JSpellDialog spell = Board.waitFor(() -> (JSpellDialog) Board.window(w -> w instanceof JSpellDialog));
		JList<?> suggestions = Board.component(spell, JList.class, l -> true);
		Board.edt(() -> {
			// Hello is looked for by value, not by its place in the list.
			for (int i = 0; i < suggestions.getModel().getSize(); i++)
				if ("Hello".equals(suggestions.getModel().getElementAt(i).toString()))
					suggestions.setSelectedIndex(i);
			assertEquals("Hello", suggestions.getSelectedValue().toString());
		});
		Board.click(Board.button(spell, "Change"));
		Board.waitFor(() -> "Hello".equals(area.getText()));
		Board.click(Board.button(d, "OK"));
		// OK writes the checked text back to the stroke.
		assertEquals("Hello", text.getTextValue());

		d = edit(panel, text);
		// Cancel drops the edit; the stroke keeps Hello.
		Board.edt(() -> area.setText("Goodbye"));
		Board.click(Board.button(d, "Cancel"));
		assertEquals("Hello", text.getTextValue());
	}

	/**
	 * Clicks the middle of the text: press, release, then MOUSE_CLICKED with click count 2, which
	 * opens Edit Text.
	 */
	private JDialog edit(PenPanel panel, PenStroke text) throws Exception {
		Rectangle r = text.getBounds();
		int x = r.x + r.width / 2, y = r.y + r.height / 2;
		Board.mouse(panel, MouseEvent.MOUSE_PRESSED, x, y, 0, 1);
		Board.mouse(panel, MouseEvent.MOUSE_RELEASED, x, y, 0, 1);
		Board.mouse(panel, MouseEvent.MOUSE_CLICKED, x, y, 0, 2);
		return Board.dialog("Edit Text");
	}
}
