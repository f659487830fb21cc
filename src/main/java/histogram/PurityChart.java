/*
 * Draws a single bar for the mean of the table's "Purity" column with its standard deviation as an
 * error bar, saves it, and shows it in a window that later calls reuse. The public getChart fills
 * the title, axis and data fields, then calls the no-argument getChart, which reads them, so that
 * one must not run first.
 */
package histogram;

import isletj.Key;
import isletj.Parameters;
import isletj.StatsTable;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.demo.charts.ExampleChart;

import util.ImageWriter;

/**
 * Plots bar chart of purity mean and standard deviation
 */
public class PurityChart implements ExampleChart<CategoryChart> {

	private static String PM = "\u00B1"; //plus-minus character
	private String title;
	private String xAxisTitle = "";
	private String yAxisTitle;
	private List<Double> yData;
	private List<Double> error;
	private JPanel panel;
	private JFrame frame;

	/**
	 * Returns the chart as a JFrame.
	 *
	 * @param rt Table
	 * @param yAxisTitle Y axis title
	 * @return JFrame
	 * @throws IOException in saving
	 */
	public JFrame getChart(StatsTable rt, String yAxisTitle) throws IOException {
		this.yAxisTitle = yAxisTitle;
		double mean = rt.getColMean("Purity");
		double std = rt.getColStd("Purity", mean);
		yData = new ArrayList<>();
		error = new ArrayList<>();
		// The mean sits in the middle of three categories, with zero-height bars on either side,
		// giving one centred bar; the error list matches these positions.
		yData.add(0.0);
		yData.add(mean);
		yData.add(0.0);
		error.add(0.0);
		error.add(std);
		error.add(0.0);
		int nImages = rt.getCounter();
		// %f prints six decimals, so a mean of 0.85 and std of 0.02 show as 0.850000±0.020000.
		String format = "Average purity: Mean" + PM + "Std: %f" + PM + "%f ";
		if (nImages == 1) {
			format += "(%d image)";
		} else {
			format += "(%d images)";
		}
		title = String.format(format, mean, std, nImages);
		CategoryChart chart = getChart();
		String fn = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString();
		ImageWriter.saveChart(chart, fn, "purity");
		chart.getStyler().setYAxisTickMarkSpacingHint(100);
		// The panel and frame are set together, so a non-null panel means the frame exists and the
		// old panel can be swapped out.
		if (panel != null) {
			frame.remove(panel);
		}
		panel = new XChartPanel(chart);
		if (frame != null) {
			frame.add(panel);
			frame.repaint();
			frame.revalidate();
			frame.setVisible(true);
		} else {
			frame = setChartToFrame(panel, "Purity");
		}
		return frame;
	}

	@Override
	public CategoryChart getChart() {
		List<String> xData = new ArrayList<>();
		// Three blank labels leave the x axis unlabelled and must equal the size of yData and
		// error.
		xData.add(" ");
		xData.add(" ");
		xData.add(" ");
		CategoryChart chart = new CategoryChartBuilder()
				.title(title).xAxisTitle(xAxisTitle)
				.yAxisTitle(yAxisTitle).build();
		chart.getStyler().setPlotContentSize(1.0);
		// Values above 1.0, such as a mean plus std past it, fall outside the plot.
		chart.getStyler().setYAxisMax(1.0);
		chart.getStyler().setMarkerSize(5);
		chart.addSeries("diameters", xData, yData, error);
		chart.getStyler().setLegendVisible(false);
		return chart;
	}

	private JFrame setChartToFrame(JPanel panel, String title) {
		JFrame frame = new JFrame(title);
		// Closing this window only disposes it; the next chart shows it again.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.add(panel);
		frame.pack();
		frame.setVisible(true);
		return frame;
	}
}
