package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 1: the start through PenFrame.main. */
class StartTest {

	@Test
	void startShowsTheBoardWithToolbarPageOneAndThePaletteOnPageZero() throws Exception {
		PenFrame pf = Board.start();
		PenPanel panel = pf.getPenPanel();
		Board.edt(() -> {
			assertEquals("Net Pen", pf.getTitle());
			assertTrue(pf.toolBar.getJToolBar().isShowing());
			assertEquals(1, panel.toolBar.getPage());
			long tiles = panel.strokes.stream().filter(p -> p.getPage() == 0 && p.getDrawMode() == PenStroke.ICON
					&& p.getIcon().getImage().getWidth(null) > 0).count();
			assertEquals(68, tiles);
			assertEquals(68, panel.strokes.size());
			assertTrue(PenPanel.Eraser != null && PenPanel.Texture != null && PenPanel.Circles != null);
			assertEquals(TextureDialog.textureNames.length, TextureDialog.textures.size());
		});
	}
}
