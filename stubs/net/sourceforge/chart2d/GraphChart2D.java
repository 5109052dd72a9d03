/*
 * Stand-in for the Chart2D library (net.sourceforge.chart2d), which no registry serves:
 * only the classes and members that voting.Bar, Column and Pie call. The charts are drawn by JFreeChart.
 */
package net.sourceforge.chart2d;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/** A bar chart: one bar per category and set, the categories named by the axis labels. */
public abstract class GraphChart2D extends Chart2D {
	GraphChart2DProperties graphChart2DProps = new GraphChart2DProperties();

	public void setGraphChart2DProperties(GraphChart2DProperties props) {
		graphChart2DProps = props;
	}

	/** the graph's look is left to JFreeChart */
	public void addGraphProperties(GraphProperties props) {
	}

	/**
	 * Here each call replaces the last dataset, whereas Chart2D keeps every dataset added.
	 */
	public void addDataset(Dataset d) {
		dataset = d;
	}

	/** the colours are left to JFreeChart */
	public void addMultiColorsProperties(MultiColorsProperties props) {
	}

	abstract PlotOrientation getOrientation();

	@Override
	JFreeChart createChart() {
		DefaultCategoryDataset data = new DefaultCategoryDataset();
		String[] labels = graphChart2DProps.labelsAxisLabelsTexts;
		for (int set = 0; set < dataset.getNumSets(); set++)
			for (int cat = 0; cat < dataset.getNumCats(); cat++)
				data.addValue(dataset.get(set, cat, 0), label(legendProps.legendLabelsTexts, set), label(labels, cat));
		return ChartFactory.createBarChart(object2DProps.objectTitleText, null, null, data, getOrientation(),
				legendProps.legendExistence, true, false);
	}
}
