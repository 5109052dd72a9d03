/*
 * Stand-in for the Chart2D library (net.sourceforge.chart2d), which no registry serves:
 * only the classes and members that voting.Bar, Column and Pie call. The charts are drawn by JFreeChart.
 */
package net.sourceforge.chart2d;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;

/** A pie with one slice per set, named by the legend labels. */
public class PieChart2D extends Chart2D {
	public void setDataset(Dataset d) {
		dataset = d;
	}

	/** the colours are left to JFreeChart */
	public void setMultiColorsProperties(MultiColorsProperties props) {
	}

	/** the pie's look is left to JFreeChart */
	public void setPieChart2DProperties(PieChart2DProperties props) {
	}

	@Override
	JFreeChart createChart() {
		DefaultPieDataset<String> data = new DefaultPieDataset<String>();
		for (int set = 0; set < dataset.getNumSets(); set++)
			data.setValue(label(legendProps.legendLabelsTexts, set), dataset.get(set, 0, 0));
		return ChartFactory.createPieChart(object2DProps.objectTitleText, data, legendProps.legendExistence, true, false);
	}
}
