package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;


import org.junit.jupiter.api.Test;

/** The start through PenFrame.main, with a .pen file to open. */
class StartTest {

	@Test
	void startShowsTheBoardWithToolbarPageOneThePaletteOnPageZeroAndTheFileGiven() throws Exception {
		PenStroke text = Board.text(2, "opened at start");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("start.pen"))) {
			// Written in the order a saved file is read back: negated version, stroke count, the
			// strokes, then a property page.
			out.writeInt(-98);
			out.writeInt(1);
			out.writeObject(text);
			out.writeObject(new IxriLioPropertyPage());
		}

		PenFrame pf = Board.start("start.pen");
		PenPanel panel = pf.getPenPanel();
		Board.edt(() -> {
			assertEquals("Net Pen", pf.getTitle());
			assertTrue(pf.toolBar.getJToolBar().isShowing());
			assertEquals(1, panel.toolBar.getPage());
			// A palette tile counts only if its image loaded, with a width above 0.
			long tiles = panel.strokes.stream().filter(p -> p.getPage() == 0 && p.getDrawMode() == PenStroke.ICON
					&& p.getIcon().getImage().getWidth(null) > 0).count();
			assertEquals(68, tiles);
			// 68 palette tiles plus the one text from the file, which stays on its page 2.
			assertEquals(68 + 1, panel.strokes.size());
			assertEquals("opened at start", panel.strokes.lastElement().getTextValue());
			assertEquals(2, panel.strokes.lastElement().getPage());
			assertTrue(PenPanel.Eraser != null && PenPanel.Texture != null && PenPanel.Circles != null);
			assertEquals(TextureDialog.textureNames.length, TextureDialog.textures.size());
		});
	}
}
