/*
 * Checks FileMatrix on tab-delimited files. A line starting with # is a comment, > gives the
 * column names and < gives the types: S, I, B and F. Plain access returns cells as strings. The
 * table model converts them by type: Integer, Boolean and Float. Blank lines are skipped but empty
 * cells keep their place. A file or codebase that cannot be read raises IllegalArgumentException.
 */
package ixrilio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileWriter;

import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.Test;

/** A tab-delimited table with column names, column types and comments. */
class FileMatrixTest {

	@Test
	void findsRowsAndValuesAndTypesTheTableModelsCells() throws Exception {
		File file = new File("pupils.txt");
		try (FileWriter w = new FileWriter(file)) {
			// One comment line, names, types and two data rows, so size is 2 and there are 3
			// columns.
			w.write("# the pupils of one class\n>Name\tAge\tMember\n<S\tI\tB\nAnna\t12\ttrue\nBob\t13\tfalse\n");
		}
		FileMatrix table = new FileMatrix(file.getPath(), false);
		assertEquals(2, table.size());
		assertEquals(3, table.getColumnNameCount());
		assertEquals(1, table.find("Bob", 0));
		// find returns the row index of a match in the given column, or -1 if none.
		assertEquals(-1, table.find("Carl", 0));
		assertEquals("13", table.getValueAt(1, 1));
		// Row 2 is past the last row and gives null.
		assertNull(table.getValueAt(2, 0));
		assertEquals(2, table.getColumn("Member"));
		// findFromColumnHeader looks up the column by name, then reads row 1.
		assertEquals("false", table.findFromColumnHeader("Member", 1));

		AbstractTableModel model = table.getModel();
		assertEquals("Age", model.getColumnName(1));
		assertEquals(12, model.getValueAt(0, 1));
		assertEquals(Boolean.TRUE, model.getValueAt(0, 2));
		assertEquals("Anna", model.getValueAt(0, 0));
	}

	@Test
	void blankLinesAndEmptyCellsKeepEveryRowAndColumnAndAFileThatCannotBeReadIsReported() throws Exception {
		File file = new File("marks.txt");
		try (FileWriter w = new FileWriter(file)) {
			// Blank lines between rows, and Anna's Note cell left empty.
			w.write(">Name\tNote\tMark\n<S\tS\tF\n\nAnna\t\t1.5\n\nBob\tlate\t2.25\n");
		}
		FileMatrix table = new FileMatrix(file.getPath(), false);
		assertEquals(2, table.size());
		// The empty cell reads as "", so Mark stays column 2.
		assertEquals("", table.getValueAt(0, 1));
		assertEquals("1.5", table.getValueAt(0, 2));
		assertEquals(1, table.find("Bob", 0));
		// F types "2.25" as Float 2.25f.
		assertEquals(2.25f, table.getModel().getValueAt(1, 2));
		assertThrows(IllegalArgumentException.class, () -> new FileMatrix("no such table.txt", false));

		File codebase = new File("codebase");
		codebase.mkdirs();
		try (FileWriter w = new FileWriter(new File(codebase, "config.dat"))) {
			w.write(">Name\n\nAnna\n");
		}
		// The URL constructor reads config.dat in the directory the URL names.
		assertEquals("Anna", new FileMatrix(codebase.toURI().toURL()).getValueAt(0, 0));
		assertThrows(IllegalArgumentException.class, () -> new FileMatrix(new File("no codebase").toURI().toURL()));
	}
}
