/*
 * Saves, opens, loads and imports .pen files through the menus and the file chooser, and also
 * drives panel.read and panel.write on in-memory streams. The pages helper turns the strokes into
 * a sorted list of page numbers, so each step's effect shows as a list. Open replaces the strokes,
 * Load adds them, and Import puts them above the highest page. A failed save or open is expected
 * to come up as a message box naming the file.
 */
package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

/** Saving and reading .pen files. */
class FilesTest extends OnTheBoard {
	/**
	 * Strokes on page 0 are left out, so the list holds only the pages this test draws on.
	 */
	private List<Integer> pages() {
		return panel.strokes.stream().filter(p -> p.getPage() != 0).map(PenStroke::getPage).sorted()
				.collect(Collectors.toList());
	}

	@Test
	void saveAsOpenLoadAndImport() throws Exception {
		Board.click(Board.menu(pf, "New"));
		Board.edt(() -> panel.toolBar.setPage(1));
		Board.draw(panel, 100, 100, 200, 160, InputEvent.CTRL_DOWN_MASK);
		PenStroke drawn = panel.strokes.lastElement();
		Board.edt(() -> panel.toolBar.setPage(3));
		Board.draw(panel, 100, 100, 200, 160, InputEvent.ALT_DOWN_MASK);
		File file = new File("saved.boards/board.pen"); // a dot in the folder's name
		file.getParentFile().mkdir();
		file.delete();
		Board.click(Board.menu(pf, "Save As..."));
		// The chosen name has no extension and the folder's name has a dot; the file must still
		// land as board.pen inside that folder.
		Board.choose(new File("saved.boards/board"));
		assertTrue(file.length() > 0);
		// A successful save clears the panel's dirty flag.
		assertEquals(false, panel.dirty);

		Board.click(Board.menu(pf, "New"));
		Board.draw(panel, 300, 300, 400, 360, 0);
		Board.click(Board.menu(pf, "Open..."));
		Board.choose(file);
		assertEquals(List.of(1, 3), pages()); // replaced
		// Open must leave the saved file's strokes on pages 1 and 3, with the page 1 stroke
		// keeping the uid it had when drawn.
		assertEquals(drawn.uid, panel.strokes.stream().filter(p -> p.getPage() == 1).findFirst().get().uid);

		Board.click(Board.menu(pf, "Load..."));
		Board.choose(file);
		assertEquals(List.of(1, 1, 3, 3), pages()); // added
		IxriLioPropertyPage before = panel.propertyPage;
		Board.click(Board.menu(pf, "Import..."));
		Board.choose(file);
		// Import's pages 4 and 6 are the file's pages 1 and 3 shifted by 3, the highest page
		// already on the board.
		assertEquals(List.of(1, 1, 3, 3, 4, 6), pages()); // after the highest page
		assertNotSame(before, panel.propertyPage); // read after the strokes
	}

	@Test
	void aCancelledSaveWritesNothingAndASaveOrOpenThatFailsIsReported() throws Exception {
		File fallback = new File("default.pen");
		fallback.delete();
		Board.click(Board.menu(pf, "Save As..."));
		JFileChooser chooser = Board.waitFor(() -> Board.anywhere(JFileChooser.class, c -> true));
		Board.act(chooser::cancelSelection);
		// Cancelling the chooser must not fall back to writing default.pen.
		assertFalse(fallback.exists());

		Board.draw(panel, 100, 100, 200, 160, 0);
		Board.click(Board.menu(pf, "Save As..."));
		Board.choose(new File("no such folder/board"));
		// A folder that does not exist makes the save fail; the message names board.pen, and the
		// board stays dirty.
		assertTrue(Board.answer("Save failed", "OK").contains("board.pen"));
		assertTrue(panel.dirty);

		File broken = new File("broken.pen");
		java.nio.file.Files.write(broken.toPath(), "not a board".getBytes());
		Board.click(Board.menu(pf, "Open..."));
		Board.choose(broken);
		// Bytes that are not an object stream fail to open, and the message names the file.
		assertTrue(Board.answer("Open failed", "OK").contains("broken.pen"));
	}

	@Test
	void filesWithAndWithoutTheVersionHeaderAreRead() throws Exception {
		PenStroke text = Board.text(9, "old file");
		ByteArrayOutputStream old = new ByteArrayOutputStream(); // before version 95: the size, then the strokes
		try (ObjectOutputStream out = new ObjectOutputStream(old)) {
			// The old layout starts with a positive stroke count, which read has to tell apart
			// from the negative version that current files start with.
			out.writeInt(1);
			out.writeObject(text);
		}
		IxriLioPropertyPage before = panel.propertyPage;
		Board.edt(() -> panel.read(stream(old)));
		assertEquals("old file", panel.strokes.lastElement().getTextValue());
		// An old file carries no property page, so the panel keeps the one it had.
		assertSame(before, panel.propertyPage);

		ByteArrayOutputStream current = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(current)) {
			panel.write(out);
		}
		int strokes = panel.strokes.size();
		Board.edt(() -> panel.read(stream(current)));
		assertEquals(strokes + strokes - 68, panel.strokes.size()); // every stroke but the palette's again
		assertNotSame(before, panel.propertyPage); // the property page follows the strokes
		try (ObjectInputStream in = stream(current)) {
			// The first int of a stream written now is the negated program version.
			assertEquals(-PenFrame.version, in.readInt());
		}
	}

	/**
	 * Wraps the bytes for reading and turns the constructor's checked IOException into an
	 * AssertionError, because a Runnable passed to edt cannot throw a checked exception.
	 */
	private static ObjectInputStream stream(ByteArrayOutputStream bytes) {
		try {
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
