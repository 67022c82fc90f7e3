/*
 * Draws a line chart on a white Swing panel, with a legend column on the right. A host sets the
 * title, sample labels, series values, value range, legend molecules and legend texts through
 * string-named calls to modfunc. paintComponent then scales each series into the plot frame to the
 * left of the legend. Legend images must be set before legend texts, because setLegendTexts reads
 * legendImages by the same index. Painting needs the title, labels, values and range all set,
 * since paintComponent uses each of them without a null check.
 */
package beldetia.marvin.util;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;

/**
 * The chart module: each sample series drawn as a line over the sample labels, with a legend of
 * molecule pictures and texts.
 */
public class MChart extends MarvinModule {

    /**
     * Series and legend colours are picked by index modulo 5, so a sixth series reuses blue.
     */
    private static Color[] COLORS = {Color.BLUE, Color.RED, Color.GREEN.darker(), Color.MAGENTA, Color.ORANGE};

    private String title;
    private String[] sampleLabels;
    /**
     * Each row is one series, indexed like sampleLabels; a row shorter than the labels throws
     * while painting.
     */
    private double[][] sampleValues;
    /**
     * range[0] is printed and drawn at the bottom of the frame, and range[1] at the top.
     */
    private double[] range;
    private Molecule[] legendImages;
    private JPanel legend = new JPanel(new GridLayout(0, 1));
    private boolean sampleHighlight = true;

    public MChart() {
        setLayout(new BorderLayout());
        add(legend, BorderLayout.EAST);
        setPreferredSize(new Dimension(450, 300));
        setBackground(Color.WHITE);
    }


    public Object modfunc(Object[] args) {
        // An unknown name matches no case and is ignored, and every call returns null; an argument
        // of the wrong type throws ClassCastException.
        switch ((String)args[0]) {
            case "setTitle" -> title = (String)args[1];
            case "setSampleLabels" -> sampleLabels = (String[])args[1];
            case "setSampleValues" -> sampleValues = (double[][])args[1];
            case "setRange" -> range = (double[])args[1];
            case "setLegendImages" -> legendImages = (Molecule[])args[1];
            case "setLegendTexts" -> setLegendTexts((String[])args[1]);
            // marks each sample with a dot
            case "setSampleHighlightOn" -> sampleHighlight = (Boolean)args[1];
        }
        return null;
    }


    // a legend entry for each text, below the picture of the same index, in the series' colour
    private void setLegendTexts(String[] legendTexts) {
        // Clearing first makes a repeated call replace the entries instead of appending to them.
        legend.removeAll();
        for (int i = 0; i < legendTexts.length; i++) {
            JPanel entry = new JPanel(new BorderLayout());
            // Throws if legendImages is null or shorter than legendTexts.
            entry.add(new MolPanel(legendImages[i]));
            JLabel label = new JLabel(legendTexts[i], JLabel.CENTER);
            label.setForeground(COLORS[i % COLORS.length]);
            entry.add(label, BorderLayout.SOUTH);
            legend.add(entry);
        }
    }


    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        double min = range[0];
        double max = range[1];
        // 45 px on the left hold the axis numbers and 10 px are spare on the right; 25 px at the
        // top hold the title, and the bottom strip holds the sample labels at height + 40.
        int width = getWidth() - legend.getWidth() - 55;
        int height = getHeight() - 55;
        int n = sampleLabels.length;
        int[] x = new int[n];
        g.setColor(Color.BLACK);
        g.drawString(title, 45, 15);
        g.drawString(String.format("%.2f", max), 5, 30);
        g.drawString(String.format("%.2f", min), 5, height + 25);
        g.drawRect(45, 25, width, height);
        for (int i = 0; i < n; i++) {
            // For n = 5 and width 400, x is 45, 145, 245, 345 and 445; Math.max keeps a single
            // sample from dividing by zero and places it at the left edge.
            x[i] = 45 + width * i / Math.max(1, n - 1);
            // The label step is n / 7 but at least 1, so fewer than 14 samples are all labelled; n
            // = 15 gives a step of 2 and labels samples 0, 2, …, 14.
            if (i % Math.max(1, n / 7) == 0) {
                g.drawString(sampleLabels[i], x[i], height + 40);
            }
        }
        for (int s = 0; s < sampleValues.length; s++) {
            int[] y = new int[n];
            g.setColor(COLORS[s % COLORS.length]);
            for (int i = 0; i < n; i++) {
                // max maps to y = 25 and min to 25 + height; with range -1..1 and height 245, the
                // value 0 gives 25 + (int)122.5 = 147. The 1e-9 floor avoids dividing by a zero
                // range, and values outside the range fall outside the frame.
                y[i] = 25 + (int)(height * (max - sampleValues[s][i]) / Math.max(max - min, 1e-9));
                if (sampleHighlight) {
                    g.fillOval(x[i] - 2, y[i] - 2, 5, 5);
                }
            }
            g.drawPolyline(x, y, n);
        }
    }
}
