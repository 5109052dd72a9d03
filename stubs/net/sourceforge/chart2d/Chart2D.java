/*
 * Stand-in for the Chart2D library (net.sourceforge.chart2d), which no registry serves:
 * only the classes and members that voting.Bar, Column and Pie call. The charts are drawn by JFreeChart.
 */
package net.sourceforge.chart2d;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/** A chart component: its title and legend come from the properties, its drawing from JFreeChart. */
public abstract class Chart2D extends JPanel {
	Object2DProperties object2DProps = new Object2DProperties();
	LegendProperties legendProps = new LegendProperties();
	Dataset dataset = new Dataset(0, 0, 0);

	protected Chart2D() {
		super(new BorderLayout());
		setPreferredSize(new Dimension(480, 360));
	}

	public void setObject2DProperties(Object2DProperties props) {
		object2DProps = props;
	}

	/** the data labels' precision is left to JFreeChart */
	public void setChart2DProperties(Chart2DProperties props) {
	}

	public void setLegendProperties(LegendProperties props) {
		legendProps = props;
	}

	/** builds the chart from the properties and data given so far; they are always valid here */
	public boolean validate(boolean debug) {
		removeAll();
		add(new ChartPanel(createChart()));
		revalidate();
		return true;
	}

	public void pack() {
		setSize(getPreferredSize());
	}

	/** the label of a set or category, its number where none is given */
	static String label(String[] texts, int i) {
		return texts != null && i < texts.length ? texts[i] : String.valueOf(i);
	}

	abstract JFreeChart createChart();
}
