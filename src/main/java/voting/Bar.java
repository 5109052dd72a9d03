package voting;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import net.sourceforge.chart2d.Chart2D;
import net.sourceforge.chart2d.Chart2DProperties;
import net.sourceforge.chart2d.Dataset;
import net.sourceforge.chart2d.GraphChart2DProperties;
import net.sourceforge.chart2d.GraphProperties;
import net.sourceforge.chart2d.LLChart2D;
import net.sourceforge.chart2d.LegendProperties;
import net.sourceforge.chart2d.MultiColorsProperties;
import net.sourceforge.chart2d.Object2DProperties;

public class Bar extends JFrame {
    public Bar() {
        init();
        setVisible(true);
    }

    public void init() {
        Object2DProperties object2DProps      = new Object2DProperties();
        object2DProps.setObjectTitleText("Vote Results - " + Vote.activeVote.getPercentVotesCast() + " voted");
        Chart2DProperties  chart2DProps 	 = new Chart2DProperties();
        chart2DProps.setChartDataLabelsPrecision(-2);
        LegendProperties   legendProps       = new LegendProperties();
        legendProps.setLegendExistence(false);
        GraphChart2DProperties graphChart2DProps = new GraphChart2DProperties();
        graphChart2DProps.setChartDatasetCustomizeGreatestValue(true);
        graphChart2DProps.setChartDatasetCustomGreatestValue(1.00f);
        graphChart2DProps.setChartDatasetCustomizeLeastValue(true);
        graphChart2DProps.setChartDatasetCustomLeastValue(0.50f);
        graphChart2DProps.setGraphComponentsColoringByCat(true);
        graphChart2DProps.setGraphComponentsColorsByCat(new MultiColorsProperties());
        GraphProperties     graphProps        = new GraphProperties();
        MultiColorsProperties multiColorsProps = new MultiColorsProperties();
        LLChart2D chart2D = new LLChart2D();
        chart2D.setObject2DProperties(object2DProps);
        chart2D.setChart2DProperties(chart2DProps);
        chart2D.setLegendProperties(legendProps);
        chart2D.setGraphChart2DProperties(graphChart2DProps);
        chart2D.addGraphProperties(graphProps);
        Dataset dataset = setup (chart2D , graphChart2DProps);
        chart2D.addDataset(dataset);
        chart2D.addMultiColorsProperties(multiColorsProps);
        if (! chart2D.validate(false)) chart2D.validate(true);
        getContentPane().add(chart2D);
        setTitle("Voting Results");
        addWindowListener(new WindowAdapter() {
            public void windowClosing (WindowEvent e) {
                dispose();
            }
        });
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenSize.width - getSize().width) / 2,
                (screenSize.height - getSize().height) / 2);
    }

    Dataset setup (Chart2D chart , GraphChart2DProperties chart2DProps) {
        float valA = Vote.activeVote.getValueForGroup("A");
        float valB = Vote.activeVote.getValueForGroup("B");
        float valC = Vote.activeVote.getValueForGroup("C");
        float valD = Vote.activeVote.getValueForGroup("D");
        float valE = Vote.activeVote.getValueForGroup("E");
        float valF = Vote.activeVote.getValueForGroup("F");
        // calculate the legend by checking to determine if any votes for each of the groups was present
        List<String> legend = new ArrayList<String>();
        if (valA > 0) legend.add("A");
        if (valB > 0) legend.add("B");
        if (valC > 0) legend.add("C");
        if (valD > 0) legend.add("D");
        if (valE > 0) legend.add("E");
        if (valF > 0) legend.add("F");
        String[] legendLabels = legend.toArray(new String[0]);
        chart2DProps.setLabelsAxisLabelsTexts(legendLabels);
        int numSets   = 1;
        int numCats   = legend.size();
        int numItems  = 1;
        Dataset dataset = new Dataset(numSets, numCats, numItems);
        // need to determine the column positions which requires keeping track of how many groups/items have been
        // entered into the dataset so far.
        int i = 0;  // accumulator to hold the dynamic positional value for the column
        if (valA > 0) dataset.set(0,i++,0,valA);
        if (valB > 0) dataset.set(0,i++,0,valB);
        if (valC > 0) dataset.set(0,i++,0,valC);
        if (valD > 0) dataset.set(0,i++,0,valD);
        if (valE > 0) dataset.set(0,i++,0,valE);
        if (valF > 0) dataset.set(0,i++,0,valF);
        return dataset;
    }
}
