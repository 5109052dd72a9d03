/*
 * Stand-in for the Chart2D library (net.sourceforge.chart2d), which no registry serves:
 * only the classes and members that voting.Bar, Column and Pie call. The charts are drawn by JFreeChart.
 */
package net.sourceforge.chart2d;

/** Carries a bar chart's category labels; its value axis is fitted to the data by JFreeChart. */
public class GraphChart2DProperties {
	String[] labelsAxisLabelsTexts = null;

	public void setLabelsAxisLabelsTexts(String[] texts) {
		labelsAxisLabelsTexts = texts;
	}

	/**
	 * Ignored here, unlike Chart2D, which bounds the axis.
	 */
	public void setChartDatasetCustomizeGreatestValue(boolean customize) {
	}

	public void setChartDatasetCustomGreatestValue(float value) {
	}

	public void setChartDatasetCustomizeLeastValue(boolean customize) {
	}

	public void setChartDatasetCustomLeastValue(float value) {
	}

	public void setGraphComponentsColoringByCat(boolean byCat) {
	}

	public void setGraphComponentsColorsByCat(MultiColorsProperties colors) {
	}
}
