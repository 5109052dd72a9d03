/*
 * Checks a vote on the host. With two students connected, the menu shows the share of possible
 * voters who have voted. Ida votes A by sending a string, and the host votes C from the menu. The
 * Bar, Column and Pie windows must then chart one vote each for A and C. chart opens a window by
 * its menu item, and assertCounts checks the category data the bar and column charts share.
 */
package ixrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JMenu;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.junit.jupiter.api.Test;

import voting.Bar;
import voting.Column;
import voting.Pie;

/** The host calls a vote, host and students vote, the host charts the votes. */
class VoteTest extends OnTheBoard {

	@Test
	void votesFromStudentsAndTheHostGiveTheCountsAndPercentTheChartsDraw() throws Exception {
		int port = Board.freePort();
		Board.host(pf, port);
		// The fourth menu is the vote menu, and its text carries the percentage.
		JMenu voteMenu = pf.getJMenuBar().getMenu(3);
		Board.click(Board.menu(pf, "Reset"));
		assertEquals("Vote (0%)", voteMenu.getText()); // nobody to vote yet

		Peer ida = Peer.student(port, "Ida", "ida@school.example");
		Peer jon = Peer.student(port, "Jon", "jon@school.example");
		Board.click(Board.menu(pf, "Reset"));
		// A reset reaches each connected student as the "Vote reset" string.
		ida.next(String.class, "Vote reset"::equals);
		jon.next(String.class, "Vote reset"::equals);
		assertEquals("Vote (0%)", voteMenu.getText());
		assertTrue(Board.menu(pf, "A").isEnabled());

		ida.connection.send("Vote A");
		// One voter out of two students gives 50%.
		Board.waitFor(() -> "Vote (50%)".equals(voteMenu.getText())); // one of two students
		Board.click(Board.menu(pf, "C"));
		// The host counts as a voter, so 2 of 3 is 66.7%, shown as 67%.
		assertEquals("Vote (67%)", voteMenu.getText()); // two of three, the host among them
		// Once the host has voted, its choice items are disabled.
		assertFalse(Board.menu(pf, "A").isEnabled());

		CategoryPlot bars = chart(pf, "Bar", Bar.class).getCategoryPlot();
		assertEquals(PlotOrientation.HORIZONTAL, bars.getOrientation());
		assertCounts(bars.getDataset());
		CategoryPlot columns = chart(pf, "Column", Column.class).getCategoryPlot();
		assertEquals(PlotOrientation.VERTICAL, columns.getOrientation());
		assertCounts(columns.getDataset());
		JFreeChart pie = chart(pf, "Pie", Pie.class);
		@SuppressWarnings("unchecked")
		PieDataset<String> slices = ((PiePlot<String>) pie.getPlot()).getDataset();
		// Only the two chosen answers appear as slices, each holding half the votes.
		assertEquals(2, slices.getItemCount());
		assertEquals(0.5, slices.getValue("A").doubleValue(), 1e-6);
		assertEquals(0.5, slices.getValue("C").doubleValue(), 1e-6);
		assertEquals("Vote Results - 67% voted", pie.getTitle().getText());
	}

	private static void assertCounts(CategoryDataset counts) {
		// One series with columns A then C, each holding one vote.
		assertEquals(java.util.List.of("A", "C"), counts.getColumnKeys());
		assertEquals(1.0, counts.getValue(0, 0).doubleValue());
		assertEquals(1.0, counts.getValue(0, 1).doubleValue());
	}

	private static JFreeChart chart(PenFrame pf, String item, Class<? extends Window> type) throws Exception {
		Board.click(Board.menu(pf, item));
		// The chart window is found by its class, which differs for each item.
		Window w = Board.waitFor(() -> Board.window(type::isInstance));
		return Board.component(w, ChartPanel.class, p -> true).getChart();
	}
}
