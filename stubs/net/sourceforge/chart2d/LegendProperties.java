/*
 * Stand-in for the Chart2D library (net.sourceforge.chart2d), which no registry serves:
 * only the classes and members that voting.Bar, Column and Pie call. The charts are drawn by JFreeChart.
 */
package net.sourceforge.chart2d;

/** Carries whether the legend is shown and its labels, one a set. */
public class LegendProperties {
	boolean legendExistence = true;
	String[] legendLabelsTexts = null;

	public void setLegendExistence(boolean existence) {
		legendExistence = existence;
	}

	public void setLegendLabelsTexts(String[] texts) {
		legendLabelsTexts = texts;
	}
}
