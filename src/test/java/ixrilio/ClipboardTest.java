/*
 * Covers copying a selection with Ctrl+C and Ctrl+V inside the board, and pasting text or an image
 * from the system clipboard through Edit > Paste. For the image, an AWT event listener records the
 * TransmissionProgressBar window that the paste opens, and the test checks the bar's range against
 * the image's rows. A final check wraps a toolkit-decoded image in NetImage and reads its bytes
 * back as PNG.
 */
package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

import ixrilio.net.TransmissionProgressBar;

/** Copy and paste inside the board and from the system clipboard. */
class ClipboardTest extends OnTheBoard {
	@Test
	void ctrlCAndCtrlVCopyTheSelectionToTheSameAndToAnotherPage() throws Exception {
		Board.edt(() -> panel.toolBar.setPage(2));
		Board.draw(panel, 100, 100, 200, 160, InputEvent.CTRL_DOWN_MASK);
		PenStroke original = panel.strokes.lastElement();
		Board.click(Board.tool(pf, "Pointer"));
		// Pressing with the Pointer inside the rectangle just drawn selects it for the copy.
		Board.mouse(panel, MouseEvent.MOUSE_PRESSED, 150, 130, InputEvent.BUTTON1_DOWN_MASK, 1);
		Board.key(panel, KeyEvent.VK_C, 'c', InputEvent.CTRL_DOWN_MASK);
		Board.key(panel, KeyEvent.VK_V, 'v', InputEvent.CTRL_DOWN_MASK);
		PenStroke copy = panel.strokes.lastElement();
		assertNotEquals(original, copy);
		assertEquals(2, copy.getPage());
		assertEquals(PenStroke.RECTANGLE, copy.getDrawMode());
		assertTrue(copy.intersects(204, 164) && !original.intersects(204, 164)); // moved by 5 on the same page

		Board.edt(() -> panel.toolBar.setPage(3));
		// After moving to page 3, the same copied selection pastes again onto the current page,
		// with a new uid each time.
		Board.key(panel, KeyEvent.VK_V, 'v', InputEvent.CTRL_DOWN_MASK);
		PenStroke other = panel.strokes.lastElement();
		assertEquals(3, other.getPage());
		assertNotEquals(original.uid, other.uid);
	}

	@Test
	void editPasteTakesTextOrAnImageFromTheSystemClipboardShowingTheScan() throws Exception {
		Board.edt(() -> panel.toolBar.setPage(4));
		Board.edt(() -> Toolkit.getDefaultToolkit().getSystemClipboard()
				.setContents(new StringSelection("from\nelsewhere"), null));
		Board.click(Board.menu(pf, "Paste"));
		PenStroke text = panel.strokes.lastElement();
		assertEquals(PenStroke.TEXT, text.getDrawMode());
		assertEquals("from\nelsewhere", text.getTextValue());
		assertEquals(4, text.getPage());
		// The panel's transfer handler must also accept a plain string, as a drop would give it.
		Board.edt(() -> assertTrue(panel.getTransferHandler().importData(panel, new StringSelection("dropped"))));

		List<TransmissionProgressBar> bars = new ArrayList<TransmissionProgressBar>();
		// The listener is registered before the paste, so the progress window's opening is
		// recorded even though the window is gone again when the test looks.
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof TransmissionProgressBar)
				bars.add((TransmissionProgressBar) e.getSource());
		}, AWTEvent.WINDOW_EVENT_MASK);
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB); // black down to row 20
		image.setRGB(10, 20, Color.RED.getRGB());
		Board.edt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageOnly(image), null));
		Board.click(Board.menu(pf, "Paste"));
		PenStroke pasted = panel.strokes.lastElement();
		assertEquals(PenStroke.ICON, pasted.getDrawMode());
		assertEquals(40, pasted.getIcon().getImage().getWidth(null));
		Board.waitFor(() -> !bars.isEmpty());
		JProgressBar progress = Board.component(bars.get(0), JProgressBar.class, b -> true);
		// The bar's maximum is the image's 30 rows, and its value is expected at 20, the row
		// holding the only red pixel.
		assertEquals(30, progress.getMaximum());
		assertEquals(20, progress.getValue());
		// Once the paste is done, the progress window is no longer shown.
		Board.edt(() -> assertFalse(bars.get(0).isShowing()));

		ByteArrayOutputStream png = new ByteArrayOutputStream(); // a toolkit image, not a buffered one
		// An all-black 50 by 20 PNG, decoded by the toolkit, gives the kind of image that NetImage
		// must still turn into readable bytes.
		ImageIO.write(new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		NetImage sent = new NetImage(Toolkit.getDefaultToolkit().createImage(png.toByteArray())); // as a paste wraps it
		assertEquals(50, ImageIO.read(new ByteArrayInputStream(sent.bytes)).getWidth()); // what a file or a peer gets
	}

	/** an image on the clipboard */
	static class ImageOnly implements Transferable {
		/**
		 * ImageOnly advertises only the image flavour, so Paste cannot take this content as text.
		 */
		final BufferedImage image;

		ImageOnly(BufferedImage image) {
			this.image = image;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		/**
		 * The image is returned whatever flavour is asked for; callers only ask for imageFlavor,
		 * since that is the only one advertised.
		 */
		public Object getTransferData(DataFlavor flavor) {
			return image;
		}
	}
}
