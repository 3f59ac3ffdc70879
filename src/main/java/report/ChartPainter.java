/*
 * Turns a list of ROC points into a 600 by 600 line chart image with JFreeChart, and writes images
 * to disk as PNG. The constructor fixes the title and axis labels, which every chart rendered by
 * the instance shares.
 */
package report;

import decision.RankedSamples;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ChartPainter {
    private final String xLegend;
    private final String yLegend;
    private final String header;

    public ChartPainter(String header, String xLegend, String yLegend) {
        this.header = header;
        this.xLegend = xLegend;
        this.yLegend = yLegend;
    }

    public BufferedImage renderROC(List<RankedSamples.ROCPoint> data, String dataDescription) {
        XYSeries series = new XYSeries(dataDescription);
        for (RankedSamples.ROCPoint p : data) {
            // Each point is plotted as false positive rate against sensitivity, so sp 0.8 and se
            // 0.9 give the point (0.2, 0.9).
            series.add(1.0 - p.sp, p.se);
        }
        XYDataset xyDataset = new XYSeriesCollection(series);
        // The legend is on, so dataDescription labels the series.
        JFreeChart chart = ChartFactory.createXYLineChart(header, xLegend, yLegend, xyDataset, PlotOrientation.VERTICAL, true, false, false);

        return chart.createBufferedImage(600, 600);
    }

    public static void save(String path, RenderedImage image) throws IOException {
        File outputfile = new File(path);
        ImageIO.write(image, "png", outputfile);
    }
}
