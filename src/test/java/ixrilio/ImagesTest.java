package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Images from files and URLs. */
class ImagesTest extends OnTheBoard {

	@Test
	void imagesFromAFileOrAUrlArePlacedOtherFilesAreRefusedAndImagesSurviveSaveAndOpen() throws Exception {
		// Two PNGs 20 high, told apart only by width (40 and 25), and a text file that must be
		// refused.
		File png = image("file.png", 40), urlPng = image("url.png", 25), text = new File("notes.txt");
		try (FileWriter w = new FileWriter(text)) {
			w.write("not an image");
		}

		Board.key(panel, KeyEvent.VK_I, 'i', InputEvent.CTRL_DOWN_MASK);
		Board.choose(png);
		assertEquals(List.of(40), imageWidths(panel));

		Board.click(Board.menu(pf, "Load Image..."));
		Board.choose(text);
		assertEquals("IxriLio can only use JPGs, PNGs and GIFs", Board.answer("Aborted: Can not read file", "OK"));
		// An empty URL places nothing, so the one image from the file is still all there is.
		urlAnswer(pf, "");
		assertEquals(List.of(40), imageWidths(panel));

		// A file: URL, so loading from a URL needs no network.
		urlAnswer(pf, urlPng.toURI().toURL().toString());
		assertEquals(List.of(40, 25), imageWidths(panel));

		File saved = new File("images.pen");
		Board.click(Board.menu(pf, "Save As..."));
		Board.choose(saved);
		Board.click(Board.menu(pf, "New"));
		assertEquals(List.of(), imageWidths(panel));
		Board.click(Board.menu(pf, "Open..."));
		Board.choose(saved);
		// Save and Open keep the images and their order: the file's image first, then the URL's.
		assertEquals(List.of(40, 25), imageWidths(panel));
	}

	private static File image(String name, int width) throws Exception {
		File f = new File(name);
		ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private static void urlAnswer(PenFrame pf, String url) throws Exception {
		Board.click(Board.menu(pf, "Load Image from URL..."));
		JDialog d = Board.dialog("Load Image from URL");
		Board.edt(() -> Board.component(d, JTextField.class, f -> true).setText(url));
		Board.click(Board.button(d, "OK"));
	}

	/** the widths of the images on the board's pages, the palette left out */
	private static List<Integer> imageWidths(PenPanel panel) {
		// Page 0 holds the palette's icons, so only ICON strokes on other pages count.
		return panel.strokes.stream().filter(p -> p.getPage() != 0 && p.getDrawMode() == PenStroke.ICON)
				.map(p -> p.getIcon().getImage().getWidth(null)).collect(Collectors.toList());
	}
}
