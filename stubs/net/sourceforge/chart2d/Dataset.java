/*
 * Stand-in for the Chart2D library (net.sourceforge.chart2d), which no registry serves:
 * only the classes and members that voting.Bar, Column and Pie call. The charts are drawn by JFreeChart.
 */
package net.sourceforge.chart2d;

/** The values of a chart, by set, category and item. */
public class Dataset {
	private final float[][][] values;

	public Dataset(int numSets, int numCats, int numItems) {
		values = new float[numSets][numCats][numItems];
	}

	public void set(int set, int cat, int item, float value) {
		values[set][cat][item] = value;
	}

	float get(int set, int cat, int item) {
		return values[set][cat][item];
	}

	int getNumSets() {
		return values.length;
	}

	int getNumCats() {
		return values.length == 0 ? 0 : values[0].length;
	}
}
