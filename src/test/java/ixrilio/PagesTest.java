package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** Pages. */
class PagesTest extends OnTheBoard {

	@Test
	void eachPageShowsItsOwnObjectsDeletePageContentsEmptiesItAndNewKeepsOnlyThePalette() throws Exception {
		Board.draw(panel, 100, 100, 200, 160, InputEvent.CTRL_DOWN_MASK); // page 1
		Board.edt(() -> panel.toolBar.setPage(2));
		Board.draw(panel, 300, 100, 400, 160, InputEvent.CTRL_DOWN_MASK);
		int background = panel.getBackground().getRGB();
		// Page 2 hides page 1's rectangle: the pixel there is background, while page 2's own
		// rectangle is blue.
		assertEquals(background, DrawTest.pixel(panel, 100, 130));
		assertEquals(Color.BLUE.getRGB(), DrawTest.pixel(panel, 300, 130));
		Board.edt(() -> panel.toolBar.setPage(1));
		assertEquals(Color.BLUE.getRGB(), DrawTest.pixel(panel, 100, 130));
		assertEquals(background, DrawTest.pixel(panel, 300, 130));

		Board.edt(() -> panel.toolBar.setPage(2));
		Board.click(Board.menu(pf, "Delete Page Contents"));
		// 68 palette strokes on page 0 plus the one rectangle left on page 1.
		assertEquals(68 + 1, panel.strokes.size());
		assertEquals(1, panel.strokes.lastElement().getPage());
		Board.click(Board.menu(pf, "New"));
		// New keeps only the 68 palette strokes, all on page 0.
		assertEquals(68, panel.strokes.size());
		assertTrue(panel.strokes.stream().allMatch(p -> p.getPage() == 0));
		Board.edt(() -> panel.toolBar.setPage(1));
		Board.draw(panel, 100, 100, 200, 160, InputEvent.CTRL_DOWN_MASK);
		Board.edt(() -> panel.toolBar.setPage(0));
		Board.draw(panel, 700, 700, 800, 760, InputEvent.CTRL_DOWN_MASK); // nothing is drawn on the palette
		// Still 68 + 1: the drag on page 0 added nothing.
		assertEquals(68 + 1, panel.strokes.size());
	}

	@Test
	void aStrokeWithAPageRangeShowsOnEveryPageOfTheRange() {
		PenStroke p = new PenStroke(new MouseEvent(new JPanel(), 0, 0, 0, 5, 5, 1, false));
		p.setPage(-1);
		p.setPageRange(-1, Integer.MIN_VALUE); // as a test's page on the host: every negative page
		assertTrue(p.isOnPage(-1) && p.isOnPage(-7));
		assertFalse(p.isOnPage(0) || p.isOnPage(1));
		// Without the range a stroke shows only on its own page.
		p.clearRange();
		assertTrue(p.isOnPage(-1));
		assertFalse(p.isOnPage(-7));
	}
}
