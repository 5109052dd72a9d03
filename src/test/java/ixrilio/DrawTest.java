/*
 * Draws on the board with synthetic mouse and key events, then checks the strokes in panel.strokes
 * and, through pixel, what the panel actually paints. The tests cover how modifier keys choose the
 * shape, the fill colour for rectangles and ellipses, the grid, textures, fading rings and the
 * fade timer. Each test first moves the toolbar to its own page number, and every test starts in
 * the Draw Lines tool.
 */
package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JRadioButtonMenuItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drawing on the board. */
class DrawTest extends OnTheBoard {
	@BeforeEach
	void pickThePen() throws Exception {
		// Runs before each test, so each one starts with the pen whatever tool the previous test
		// left selected.
		Board.click(Board.tool(pf, "Draw Lines"));
	}

	@Test
	void modifierKeysPickTheShapeDrawnInThePenColourAndWidth() throws Exception {
		Board.edt(() -> panel.toolBar.setPage(1));
		Board.click(Board.tool(pf, "Set the line color"));
		JDialog d = Board.dialog("Choose Pen Color");
		Board.edt(() -> Board.component(d, JColorChooser.class, c -> true).setColor(Color.MAGENTA));
		Board.click(Board.button(d, "OK"));
		Board.click(Board.tool(pf, "Set the line width"));
		// The width items are reached through the parent of any shown radio item. Child 3 is the
		// item that the loop below expects to give width 4, and child 4 carries the width 5 icon.
		AbstractButton width4 = Board.waitFor(() -> (AbstractButton) Board.anywhere(JRadioButtonMenuItem.class, i -> true)
				.getParent().getComponent(3));
		assertTrue(((ImageIcon) ((AbstractButton) width4.getParent().getComponent(4)).getIcon()).getDescription()
				.endsWith("/w5.gif")); // width 5 has its own icon
		Board.click(width4);
		Board.key(panel, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK); // shows the colour, keeps the width

		// The two arrays pair up by index: no modifier draws freehand, Shift a diagonal,
		// Shift+Ctrl a straight line, Ctrl a rectangle and Alt a circle.
		int[] modifiers = { 0, InputEvent.SHIFT_DOWN_MASK, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK,
				InputEvent.CTRL_DOWN_MASK, InputEvent.ALT_DOWN_MASK };
		int[] shapes = { PenStroke.FREEHAND, PenStroke.DIAGONAL, PenStroke.STRAIGHTLINE, PenStroke.RECTANGLE,
				PenStroke.CIRCLE };
		for (int i = 0; i < shapes.length; i++) {
			// Each drag starts 60 pixels below the previous one; the first goes from 50,50 to
			// 150,90, the second from 50,110 to 150,150.
			Board.draw(panel, 50, 50 + 60 * i, 150, 90 + 60 * i, modifiers[i]);
			PenStroke p = panel.strokes.lastElement();
			assertEquals(shapes[i], p.getDrawMode());
			assertEquals(Color.MAGENTA, p.getColor());
			assertEquals(4, p.getWidth());
			assertEquals(1, p.getPage());
		}
	}

	@Test
	void aRectangleDrawnWithFillOnIsFilledWithTheChosenColour() throws Exception {
		Board.edt(() -> {
			panel.toolBar.setPage(2);
			panel.toolBar.setFaderState(false); // the stroke stays opaque
		});
		Board.click(Board.tool(pf, "Set Fill Color"));
		JDialog d = Board.dialog("Choose Fill Color");
		Color fill = new Color(10, 200, 30);
		Board.edt(() -> Board.component(d, JColorChooser.class, c -> true).setColor(fill));
		Board.click(Board.button(d, "OK"));

		// A Ctrl drag gives a rectangle from 100,100 to 200,180, and pixel samples its centre at
		// 150,140 for the fill.
		Board.draw(panel, 100, 100, 200, 180, InputEvent.CTRL_DOWN_MASK);
		PenStroke rect = panel.strokes.lastElement();
		assertEquals(PenStroke.RECTANGLE, rect.getDrawMode());
		assertEquals(fill, rect.fillColor);
		assertEquals(fill.getRGB(), pixel(panel, 150, 140));

		Board.click(Board.tool(pf, "Set Fill Color")); // Fill off: the next ellipse is hollow
		Board.draw(panel, 300, 100, 400, 180, InputEvent.ALT_DOWN_MASK);
		assertEquals(null, panel.strokes.lastElement().fillColor);
		// The hollow ellipse's centre at 350,140 must show something other than the fill colour.
		assertNotEquals(fill.getRGB(), pixel(panel, 350, 140));
	}

	@Test
	void gridTextureSprayAndCircles() throws Exception {
		Board.edt(() -> panel.toolBar.setPage(3));
		// The point 25,725, sampled with the grid off, gives the board's plain colour. With the
		// grid on, 50,725 must turn light grey while 25,725 stays plain.
		int background = pixel(panel, 25, 725);
		Board.click(Board.tool(pf, "Toggle grid"));
		assertEquals(Color.LIGHT_GRAY.getRGB(), pixel(panel, 50, 725));
		assertEquals(background, pixel(panel, 25, 725));
		Board.click(Board.tool(pf, "Toggle grid"));
		assertEquals(background, pixel(panel, 50, 725));

		Board.click(Board.tool(pf, "Spray textures"));
		JDialog d = Board.dialog("Select Drawing Texture");
		// The texture is picked by its button's tool tip, and the stroke records the texture's
		// file name.
		Board.click(Board.component(d, javax.swing.JButton.class, b -> "Brick house".equals(b.getToolTipText())));
		Board.draw(panel, 100, 100, 300, 120, 0);
		PenStroke texture = panel.strokes.lastElement();
		assertEquals(PenStroke.TEXTURE, texture.getDrawMode());
		assertEquals("Brick_house.JPG", texture.getTextureName());
		Board.click(Board.tool(pf, "Spray textures")); // opened again and closed without a choice
		JDialog again = Board.dialog("Select Drawing Texture");
		// Closing the dialog through WINDOW_CLOSING without a choice must clear the panel's
		// texture, so the next drag records no texture name.
		Board.edt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
		Board.edt(() -> assertNull(panel.getTexture()));
		Board.draw(panel, 100, 200, 300, 220, 0);
		assertNull(panel.strokes.lastElement().getTextureName());
		// pixel paints the whole panel on the event thread, so an exception thrown while painting
		// after the texture was cleared fails the test here.
		pixel(panel, 200, 210); // the board still paints

		Board.click(Board.tool(pf, "Display concentric rings"));
		// A press and release at the same point with the rings tool is enough to make a CIRCLES
		// stroke, with no drag.
		Board.mouse(panel, MouseEvent.MOUSE_PRESSED, 500, 400, InputEvent.BUTTON1_DOWN_MASK, 1);
		Board.mouse(panel, MouseEvent.MOUSE_RELEASED, 500, 400, 0, 1);
		PenStroke circles = panel.strokes.lastElement();
		assertEquals(PenStroke.CIRCLES, circles.getDrawMode());
		assertTrue(circles.isFading); // the rings always fade away
		// Waiting for transparency to drop below 90 shows that the fading has begun; a stroke that
		// does not fade keeps 100, as the last test checks.
		Board.waitFor(() -> circles.getTransparency() < 90);
		Board.click(Board.tool(pf, "Toggle grid")); // the grid painted after the fading rings does not fade
		assertEquals(Color.LIGHT_GRAY.getRGB(), pixel(panel, 50, 725));
		Board.click(Board.tool(pf, "Toggle grid"));
	}

	@Test
	void withTheFadeTimerOnStrokesFadeAwayAndWithItOffTheyStay() throws Exception {
		Board.edt(() -> {
			panel.toolBar.setPage(4);
			panel.toolBar.setFaderState(false);
		});
		// The temporary toggle is on for the first stroke only; the second click turns it off
		// before the second stroke.
		Board.click(Board.tool(pf, "Sets object as temporary"));
		Board.draw(panel, 50, 50, 150, 90, 0);
		PenStroke fading = panel.strokes.lastElement();
		Board.click(Board.tool(pf, "Sets object as temporary"));
		Board.draw(panel, 50, 150, 150, 190, 0);
		PenStroke staying = panel.strokes.lastElement();
		Board.waitFor(() -> fading.getTransparency() < 90);
		assertTrue(fading.isFading);
		assertFalse(staying.isFading);
		assertEquals(100, staying.getTransparency());
	}

	/**
	 * Paints the panel on the event thread into an offscreen RGB image of the panel's size, then
	 * reads one pixel once invokeAndWait has returned. The result therefore reflects the panel's
	 * current state rather than the screen, and a point outside the panel's size makes getRGB
	 * throw.
	 */
	static int pixel(PenPanel panel, int x, int y) throws Exception {
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Board.edt(() -> {
			java.awt.Graphics g = image.getGraphics();
			panel.paint(g);
			g.dispose();
		});
		return image.getRGB(x, y);
	}
}
