/*
 * Stand-in for the Chart2D library (net.sourceforge.chart2d), which no registry serves:
 * only the classes and members that voting.Bar, Column and Pie call. The charts are drawn by JFreeChart.
 */
package net.sourceforge.chart2d;

/** Carries the data labels' precision, which JFreeChart's default labels leave aside. */
public class Chart2DProperties {
	public void setChartDataLabelsPrecision(int precision) {
	}
}
