/*
 * Stand-in for the Chart2D library (net.sourceforge.chart2d), which no registry serves:
 * only the classes and members that voting.Bar, Column and Pie call. The charts are drawn by JFreeChart.
 */
package net.sourceforge.chart2d;

/** Carries the chart's title. */
public class Object2DProperties {
	String objectTitleText = "";

	public void setObjectTitleText(String text) {
		objectTitleText = text;
	}
}
