package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;


import org.junit.jupiter.api.Test;

/** Selecting and changing objects. */
class SelectTest extends OnTheBoard {
	/**
	 * A 100 by 60 rectangle drawn with Ctrl and the line tool on that page; the newest stroke is
	 * returned.
	 */
	private PenStroke rectangle(int page, int x, int y) throws Exception {
		Board.click(Board.tool(pf, "Draw Lines"));
		Board.edt(() -> panel.toolBar.setPage(page));
		Board.draw(panel, x, y, x + 100, y + 60, InputEvent.CTRL_DOWN_MASK);
		return panel.strokes.lastElement();
	}

	/**
	 * Button 1 is down on the press only; the release carries just the modifiers.
	 */
	private void press(int x, int y, int modifiers) throws Exception {
		Board.mouse(panel, MouseEvent.MOUSE_PRESSED, x, y, modifiers | InputEvent.BUTTON1_DOWN_MASK, 1);
		Board.mouse(panel, MouseEvent.MOUSE_RELEASED, x, y, modifiers, 1);
	}

	@Test
	void pointerSelectsCtrlTogglesDragMovesAndLockedObjectsStay() throws Exception {
		PenStroke a = rectangle(5, 100, 100);
		PenStroke b = rectangle(5, 300, 100);
		Board.click(Board.tool(pf, "Pointer"));
		press(150, 130, 0);
		press(350, 130, InputEvent.CTRL_DOWN_MASK);
		assertTrue(a.isSelected() && b.isSelected());

		Board.draw(panel, 150, 130, 170, 150, 0);
		// The 20 by 20 drag moved both: drawn from 100, the corner is now at 120, and the bounds
		// lie 2 pixels outside it, at 118.
		assertEquals(new Point(118, 118), a.boundUpperLeft);
		assertEquals(new Point(318, 118), b.boundUpperLeft);

		press(370, 150, InputEvent.CTRL_DOWN_MASK); // toggles b off
		// Ctrl+L locks only a, the one still selected.
		Board.key(panel, KeyEvent.VK_L, 'l', InputEvent.CTRL_DOWN_MASK);
		assertTrue(a.locked);
		assertFalse(b.locked);
		Board.key(panel, KeyEvent.VK_A, 'a', InputEvent.CTRL_DOWN_MASK);
		assertTrue(a.isSelected() && b.isSelected());
		// Both are selected, but only the unlocked b moves by 20: a stays at 118, b goes from 318
		// to 338.
		Board.draw(panel, 170, 150, 190, 170, 0);
		assertEquals(new Point(118, 118), a.boundUpperLeft);
		assertEquals(new Point(338, 138), b.boundUpperLeft);

		Board.key(panel, KeyEvent.VK_ESCAPE, (char) 27, 0);
		assertFalse(a.isSelected() || b.isSelected());
		// A locked object can still be selected and deleted.
		press(190, 150, 0);
		Board.key(panel, KeyEvent.VK_DELETE, (char) 127, 0);
		assertFalse(panel.strokes.contains(a));
		assertTrue(panel.strokes.contains(b));
	}

	@Test
	void theEraserRemovesTheObjectUnderItOnTheShownPageOnly() throws Exception {
		// The same spot on pages 7 and 6; only the shown page 6's rectangle is erased.
		PenStroke other = rectangle(7, 100, 300);
		PenStroke a = rectangle(6, 100, 300);
		Board.click(Board.tool(pf, "Erase items"));
		press(150, 330, 0);
		assertFalse(panel.strokes.contains(a));
		assertTrue(panel.strokes.contains(other));
	}

	@Test
	void aDragThatBeganNoStrokeLeavesTheLastStrokeAsItWas() throws Exception {
		PenStroke last = rectangle(10, 100, 100);
		java.awt.Rectangle bounds = last.getBounds();
		int count = panel.strokes.size();
		Board.click(Board.tool(pf, "Erase items"));
		Board.draw(panel, 300, 300, 400, 400, 0); // over an empty part of the page
		Board.click(Board.tool(pf, "Draw Lines"));
		Board.edt(() -> panel.toolBar.setPage(0));
		Board.draw(panel, 700, 600, 800, 700, 0); // the pen on the palette page draws nothing
		// Neither drag may change the last stroke's bounds or add a stroke.
		assertEquals(bounds, last.getBounds());
		assertEquals(count, panel.strokes.size());
	}

	@Test
	void bringToFrontAndSendToBack() throws Exception {
		PenStroke a = rectangle(8, 100, 500);
		PenStroke b = rectangle(8, 150, 520);
		Board.click(Board.tool(pf, "Pointer"));
		// 110,510 lies only in a (100..200 by 500..560); b starts at 150,520.
		press(110, 510, 0);
		Board.click(Board.menu(pf, "Bring to Front"));
		assertEquals(a, panel.strokes.lastElement());
		// 240,570 lies only in b (150..250 by 520..580).
		press(240, 570, 0);
		Board.click(Board.menu(pf, "Send to Back"));
		assertEquals(b, panel.strokes.firstElement());
	}

	@Test
	void theSliderChangesWidthColourAndFontOfTheSelection() throws Exception {
		PenStroke rect = rectangle(9, 100, 100);
		Board.click(Board.tool(pf, "Pointer"));
		press(150, 130, 0);
		// With no modifier held the slider sets the line width.
		Board.edt(() -> panel.toolBar.imageWidthControl.setValue(7));
		assertEquals(7, rect.getWidth());
		slide(KeyEvent.VK_SHIFT, 10); // Shift: the fill colour
		assertEquals(Color.RED, rect.fillColor);
		slide(KeyEvent.VK_CONTROL, 5); // Ctrl: the border colour
		assertEquals(Color.GREEN, rect.getColor());

		Board.key(panel, KeyEvent.VK_ESCAPE, (char) 27, 0);
		Board.click(Board.tool(pf, "Draw Lines"));
		Board.type(panel, "abc");
		PenStroke text = panel.strokes.lastElement();
		Board.click(Board.tool(pf, "Pointer"));
		press(text.getBounds().x + 5, text.getBounds().y + 5, 0);
		Board.edt(() -> panel.toolBar.imageWidthControl.setValue(30));
		assertEquals(30, text.fontSize);
		// On text Ctrl picks the font style; the slider value is the Font style constant.
		slide(KeyEvent.VK_CONTROL, Font.ITALIC);
		assertEquals(Font.ITALIC, text.fontStyle);
		// Alt picks the font: 2 gives Courier New.
		slide(KeyEvent.VK_ALT, 2);
		assertEquals("Courier New", text.fontName);
		// Shift picks the text colour: 1 gives blue.
		slide(KeyEvent.VK_SHIFT, 1);
		assertEquals(Color.BLUE, text.fontColor);
	}

	/** moves the slider while a modifier key is held */
	private void slide(int modifierKey, int value) throws Exception {
		Board.edt(() -> {
			// Press, slider change and release run in one EDT call, so the modifier is held while
			// the value changes. The release goes straight to processSpecialKeyReleased.
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, modifierKey, KeyEvent.CHAR_UNDEFINED));
			panel.toolBar.imageWidthControl.setValue(value);
			panel.processSpecialKeyReleased(new KeyEvent(panel, KeyEvent.KEY_RELEASED, 0, 0, modifierKey,
					KeyEvent.CHAR_UNDEFINED));
		});
	}

	@Test
	void hitTestingFollowsTheShapeOfEachDrawMode() {
		// Board.stroke takes a draw mode, a page, then x,y pairs.
		PenStroke rect = Board.stroke(PenStroke.RECTANGLE, 1, 100, 100, 200, 200);
		assertTrue(rect.intersects(110, 190));
		assertFalse(rect.intersects(210, 150));
		PenStroke ellipse = Board.stroke(PenStroke.CIRCLE, 1, 100, 100, 200, 200);
		assertTrue(ellipse.intersects(150, 150));
		// 105,105 is inside the bounding box but outside the ellipse.
		assertFalse(ellipse.intersects(105, 105));
		PenStroke line = Board.stroke(PenStroke.STRAIGHTLINE, 1, 100, 100, 300, 200); // drawn as an L: across, then down
		assertTrue(line.intersects(200, 100));
		assertTrue(line.intersects(300, 150));
		// 150,180 is within the line's bounds but off both legs of the L.
		assertFalse(line.intersects(150, 180));
		PenStroke steep = Board.stroke(PenStroke.STRAIGHTLINE, 1, 100, 100, 110, 300); // a steep or a flat line: a band 10 wide
		assertFalse(steep.intersects(109, 102));
		PenStroke flat = Board.stroke(PenStroke.STRAIGHTLINE, 1, 100, 100, 300, 110);
		assertFalse(flat.intersects(102, 109));
		assertTrue(Board.stroke(PenStroke.STRAIGHTLINE, 1, 100, 100).intersects(100, 100)); // a click without a drag
		PenStroke freehand = Board.stroke(PenStroke.FREEHAND, 1, 100, 100, 150, 200, 200, 100, 250, 200);
		assertTrue(freehand.intersects(125, 150));
		// The points zigzag; 125,150 lies on the first segment, 150,110 between segments.
		assertFalse(freehand.intersects(150, 110));
	}

}
