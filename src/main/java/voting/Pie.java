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
import net.sourceforge.chart2d.LegendProperties;
import net.sourceforge.chart2d.MultiColorsProperties;
import net.sourceforge.chart2d.Object2DProperties;
import net.sourceforge.chart2d.PieChart2D;
import net.sourceforge.chart2d.PieChart2DProperties;

public class Pie extends JFrame {
    public Pie() {
        init();
        setVisible(true);
    }

    public void init() {
        Object2DProperties object2DProps      = new Object2DProperties();
        object2DProps.setObjectTitleText("Vote Results - " + Vote.activeVote.getPercentVotesCast() + " voted") ;
        Chart2DProperties  chart2DProps 	 = new Chart2DProperties();
        chart2DProps.setChartDataLabelsPrecision(-3);
        MultiColorsProperties multiColorsProps = new MultiColorsProperties();
        PieChart2DProperties pieChart2DProps = new PieChart2DProperties();
        PieChart2D chart2D = new PieChart2D();
        chart2D.setObject2DProperties(object2DProps);
        chart2D.setChart2DProperties(chart2DProps);
        Dataset dataset = setup (chart2D);
        chart2D.setDataset(dataset);
        chart2D.setMultiColorsProperties(multiColorsProps);
        chart2D.setPieChart2DProperties(pieChart2DProps);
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

    Dataset setup (Chart2D chart) {
        float valA = Vote.activeVote.getPercentForGroup("A");
        float valB = Vote.activeVote.getPercentForGroup("B");
        float valC = Vote.activeVote.getPercentForGroup("C");
        float valD = Vote.activeVote.getPercentForGroup("D");
        float valE = Vote.activeVote.getPercentForGroup("E");
        float valF = Vote.activeVote.getPercentForGroup("F");
        // calculate the legend by checking to determine if any votes for each of the groups was present
        List<String> legend = new ArrayList<String>();
        if (valA > 0) legend.add("A");
        if (valB > 0) legend.add("B");
        if (valC > 0) legend.add("C");
        if (valD > 0) legend.add("D");
        if (valE > 0) legend.add("E");
        if (valF > 0) legend.add("F");
        LegendProperties legendProps = new LegendProperties();
        String[] legendLabels = legend.toArray(new String[0]);
        legendProps.setLegendLabelsTexts(legendLabels);
        chart.setLegendProperties(legendProps);
        int numSets   = legend.size();
        int numCats   = 1;
        int numItems  = 1;
        Dataset dataset = new Dataset(numSets, numCats, numItems);
        // need to determine the set positions which requires keeping track of how many groups/items have been
        // entered into the dataset so far.
        int i = 0;  // accumulator to hold the dynamic positional value for the set
        if (valA > 0) dataset.set(i++,0,0,valA);
        if (valB > 0) dataset.set(i++,0,0,valB);
        if (valC > 0) dataset.set(i++,0,0,valC);
        if (valD > 0) dataset.set(i++,0,0,valD);
        if (valE > 0) dataset.set(i++,0,0,valE);
        if (valF > 0) dataset.set(i++,0,0,valF);
        return dataset;
    }
}
