package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** Job 2: drawing on the board. */
class DrawTest {

	@Test
	void aRectangleDrawnWithFillOnIsFilledWithTheChosenColour() throws Exception {
		PenFrame pf = Board.start();
		PenPanel panel = pf.getPenPanel();
		Board.click(Board.tool(pf, "Sets object as temporary")); // fader off: the stroke stays opaque
		Board.click(Board.tool(pf, "Set Fill Color"));
		JDialog d = Board.dialog("Choose Fill Color");
		Color fill = new Color(10, 200, 30);
		Board.edt(() -> Board.component(d, JColorChooser.class, c -> true).setColor(fill));
		Board.click(Board.button(d, "OK"));

		Board.draw(panel, 100, 100, 200, 180, InputEvent.CTRL_DOWN_MASK);
		PenStroke rect = panel.strokes.lastElement();
		assertEquals(PenStroke.RECTANGLE, rect.getDrawMode());
		assertEquals(fill, rect.fillColor);
		assertEquals(fill.getRGB(), pixel(panel, 150, 140));
	}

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
