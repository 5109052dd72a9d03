/*
 * Stand-in for the Chart2D library (net.sourceforge.chart2d), which no registry serves:
 * only the classes and members that voting.Bar, Column and Pie call. The charts are drawn by JFreeChart.
 */
package net.sourceforge.chart2d;

import org.jfree.chart.plot.PlotOrientation;

/** Vertical bars with the category labels at the bottom. */
public class LBChart2D extends GraphChart2D {
	@Override
	PlotOrientation getOrientation() {
		return PlotOrientation.VERTICAL;
	}
}
