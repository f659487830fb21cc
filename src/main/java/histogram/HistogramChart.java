package histogram;

import ij.IJ;
import ij.measure.ResultsTable;

import isletj.IsletsTable;
import isletj.Key;
import isletj.Parameters;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JPanel;

import org.knowm.xchart.BitmapEncoder;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.demo.charts.ExampleChart;

import util.ImageWriter;

/**
 * Builds the diameter histogram charts. Each public graph method sets title, yAxisTitle and values
 * (and std for the mean chart) before calling getChart, so the instance keeps the state of its
 * last call.
 */
public class HistogramChart implements ExampleChart<CategoryChart> {

	private List<Double> values;
	private List<Double> std;
	private int nImages; // number of images included in the analysis
	private double thr;
	private Params params;
	private String title;
	private String yAxisTitle;

	// for islet equivalent (IE)
	private final String ieProlate = new StringJoiner(" ", " ", "")
		.add("IE").add(Shape.PROLATE.description()).toString();
	/**
	 * The joiner prefix gives both strings a leading space, e.g. " IE (prolate)", so they can be
	 * appended straight after a formatted number.
	 */
	private final String ieSphere = new StringJoiner(" ", " ", "")
		.add("IE").add(Shape.SPHERE.description()).toString();

	private static char PM = '\u00B1'; // plus-minus character

	/*
	 * Histogram Parameters.
	 */
	public static class Params {

		private int nBins = 15; // number of histogram bins
		private int binWidth = 50; // width of each bin
		private int offset = 0; // offset of the first bin

		/**
		 * Setters return this so calls can be chained. nBins must be at least 1, or binLabels
		 * indexes past the array.
		 */
		public Params setNBins(int nBins) {
			this.nBins = nBins;
			return this;
		}

		public Params setBinWidth(int binWidth) {
			this.binWidth = binWidth;
			return this;
		}

		public Params setOffset(int offset) {
			this.offset = offset;
			return this;
		}

		/**
		 * Return array with lower limit values of histogram bins.
		 *
		 * @return lower limit of hist bins for starting value offset with increment size binWidth
		 */
		public int[] getBinLimits() {
			// Defaults give 0, 50, 100, ..., 700. Offset 25 gives 25, 75, ..., 725.
			return IntStream.range(0, nBins).map(i -> (binWidth * i) + offset).toArray();
		}

		/**
		 * Creates list of histogram labels as a range of hist bins, for example "0-50","50-100", etc.
		 *
		 * @return list of histogram labels
		 */
		public List<String> binLabels() {
			List<String> labels = new ArrayList<>();
			int[] binLimit = getBinLimits();
			// One label per bin, so the label count equals nBins and must match the number of
			// histogram values given to the chart.
			for (int i = 0; i < nBins - 1; i++) {
				String label = String.format("%d-%d", binLimit[i], binLimit[i + 1]);
				labels.add(label);
			}
			// The last bin has no upper limit, e.g. "700-inf" with the defaults.
			String label = String.format("%d-inf", binLimit[nBins - 1]);
			labels.add(label);
			return labels;
		}

	}

	public HistogramChart(Params hParams, int nImages, double thr) {
		this.params = hParams;
		this.nImages = nImages;
		this.thr = thr;
		title = "Histogram of Islet diameters";
	}

	/**
	 * Converts java int array to java double arraylist.
	 *
	 * @param input int array
	 * @return double arraylist
	 */
	private ArrayList<Double> arrayToList(int[] input) {
		return IntStream.of(input).mapToDouble(e -> e) // mapping each int to double
			.boxed() // boxing each double
			.collect(Collectors.toCollection(ArrayList::new)); // collecting to ArrayList
	}

	/**
	 * Shape of the islets, either prolate or sphere
	 */
	private enum Shape {
		/**
		 * The selector is the column name passed to the table getters.
		 */
		PROLATE("(prolate)", "IEQEll"),
		SPHERE("(sphere)", "IEQSph");

		private final String text;
		private final String colSelector;

		private Shape(String desc, String selector) {
			this.text = desc;
			this.colSelector = selector;
		}

		public String description() {
			return text;
		}

		public String colSelector() {
			return colSelector;
		}
	}

	/**
	 * Prints "0" for values below 0.05, one digit after comma for values below 10,
	 * no decimals otherwise.
	 *
	 * @param getter getter fetching the value
	 */
	private String ieqFormatter(Function<String, Double> getter, Shape selector) {
		// Examples: 0.04 gives "0", 3.26 gives "3.3", 12.6 gives "13". Negative values also print
		// "0", and NaN prints "NaN". String.format uses the default locale, so the decimal mark
		// may be a comma.
		double value = getter.apply(selector.colSelector());
		if (value < 0.05) {
			return "0";
		}
		String format;
		if (value < 10) {
			format = "%.1f";
		} else {
			format = "%.0f";
		}
		return String.format(format, value);
	}

	/**
	 * Prints "0" for values below 0.05, one digit after comma for values below 10,
	 * no decimals otherwise.
	 *
	 * @param getter getter fetching the value
	 * @param slice  slice
	 */
	private String ieqFormatter(BiFunction<String, Integer, Double> getter, Shape selector, int slice) {
		// Same rounding rule as the overload above, applied to one slice. Keep the two in step.
		double value = getter.apply(selector.colSelector(), slice);
		if (value < 0.05) {
			return "0";
		}
		String format;
		if (value < 10) {
			format = "%.1f";
		} else {
			format = "%.0f";
		}
		return String.format(format, value);
	}

	/**
	 * Generate single image histogram and save
	 *
	 * @param rt measurements table
	 * @return Histogram data as image
	 * @throws IOException if the chart cannot be saved
	 */
	public BufferedImage singleImageHistogram(IsletsTable rt) throws IOException {
		// Reads the last row, so the table must not be empty. Its Slice column must hold the slice
		// number, and the cast drops any fraction.
		String filename = rt.getLabel(rt.size() - 1);
		StringJoiner sj = new StringJoiner(", ");
		int slice = (int) rt.getValueAsDouble(ResultsTable.SLICE, rt.size() - 1);
		// Example title: "a.tif: 42 islets, 3.3 IE (prolate), 3.1 IE (sphere)".
		this.title = sj.add(String.format("%s: %d islets", filename, rt.getNIslets(slice)))
			.add(ieqFormatter(rt::getSliceSum, Shape.PROLATE, slice) + ieProlate)
			.add(ieqFormatter(rt::getSliceSum, Shape.SPHERE, slice) + ieSphere).toString();
		yAxisTitle = "Frequency";
		values = arrayToList(rt.getHistogram());
		std = null;
		CategoryChart chart = getChart();
		chart.getStyler().setYAxisTickMarkSpacingHint(100);
		String fn = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString() + "_" + filename;
		// Unlike the sum and mean charts, a save failure here is thrown to the caller.
		ImageWriter.saveChart(chart, fn, "histogram");
		return BitmapEncoder.getBufferedImage(chart);
	}

	/**
	 * Generate sum histogram and save
	 *
	 * @param rt measurements table
	 * @return panel with the histogram chart
	 */
	public JPanel getSumGraph(IsletsTable rt) {
		StringJoiner sj = new StringJoiner(", ");
		String t1, t2;
		int nValid = rt.getNValidSlices();
		if (nImages > 1) {
			t1 = String.format("Sum (%d of %d images):", nValid, nImages);
			yAxisTitle = String.format("Frequency (%d of %d images)", nValid, nImages);
		} else {
			t1 = String.format("1 image:");
			yAxisTitle = String.format("Frequency (%d of 1 image)", nValid);
		}
		t2 = sj
			.add(String.format(" %d islets", rt.getNIslets(0)))
			.add(ieqFormatter(rt::getSumOfSlices, Shape.PROLATE) + ieProlate)
			.add(ieqFormatter(rt::getSumOfSlices, Shape.SPHERE) + ieSphere).toString();
		// t2 starts with a space, giving e.g. "Sum (3 of 4 images): 120 islets, 9.5 IE (prolate),
		// ...".
		this.title = t1 + t2;
		values = arrayToList(rt.getSumHistogram());
		std = null;
		CategoryChart chart = getChart();
		chart.getStyler().setYAxisTickMarkSpacingHint(100);
		String fn = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString();
		try {
			ImageWriter.saveChart(chart, fn, "histogram");
		} catch (IOException e) {
			IJ.error("Histogram not saved");
		}
		return new XChartPanel(chart);
	}

	/**
	 * Generate mean histogram and save
	 *
	 * @return Histogram charts
	 */
	public JPanel getMeanStdGraph(IsletsTable rt) {
		StringJoiner sj = new StringJoiner(", ");
		String nImagesStr, nIsletsStr;
		int nValid = rt.getNValidSlices();
		// Mean and SD are shown only with more than one valid slice. Otherwise sums are shown
		// instead.
		if (nValid > 1) {
			nImagesStr = String.format("Mean%cSD (%d of %d images): ", PM, nValid, nImages);
			String prolate = String.format("%s%c%s IE (prolate),",
				ieqFormatter(rt::getMeanOfSlices, Shape.PROLATE), PM, ieqFormatter(rt::getStdOfSlices, Shape.PROLATE));
			String sphere = String.format("%s%c%s IE (sphere)",
				ieqFormatter(rt::getMeanOfSlices, Shape.SPHERE), PM, ieqFormatter(rt::getStdOfSlices, Shape.SPHERE));
			nIsletsStr = String.format("%.0f%c%.0f islets, %s %s",
				rt.getNMean(), PM, rt.getNStd(), prolate, sphere);
		} else {
			if (nImages > 1) {
				nImagesStr = String.format("Num islets (%d of %d images):", nValid, nImages);
			} else {
				nImagesStr = String.format("Num islets (1 image):");
			}
			nIsletsStr = sj.add(String.format(" %.0f islets", rt.getNMean()))
				.add(ieqFormatter(rt::getSumOfSlices, Shape.PROLATE) + ieProlate)
				.add(ieqFormatter(rt::getSumOfSlices, Shape.SPHERE) + ieSphere)
				.toString();
		}
		this.title = nImagesStr + nIsletsStr;
		// With no valid slice, the label reads "(1 image)" even when several images were analysed.
		if (nValid >= 1 && nImages > 1) {
			yAxisTitle = String.format("Mean frequency (%d of %d images)", nValid, nImages);
		} else {
			yAxisTitle = String.format("Mean frequency (1 image)");
		}
		values = rt.getHistogramMeans();
		// A non-null std makes getChart draw error bars. The count charts clear it again.
		std = rt.getHistogramStd();
		CategoryChart chart = getChart();
		chart.getStyler().setYAxisTickMarkSpacingHint(100);
		String fn = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString();
		try {
			ImageWriter.saveChart(chart, fn, "mean-std");
		} catch (IOException e) {
			IJ.error("Mean-std chart not saved");
		}
		return new XChartPanel(chart);
	}

	/**
	 * Files.move below throws if the target exists, so any file already under the new name is
	 * deleted first. A failed delete is only printed, and the rename then reports the error. With
	 * NOFOLLOW_LINKS, a link at that name is removed itself.
	 */
	private static void staleFileCheck(String name) {
		Path path = Paths.get(Parameters.getPath(Key.OUTPUT_DIR), name);
		if (Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
			try {
				Files.delete(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks the file's histogram image as excluded by renaming it.
	 */
	public static void setInvalid(String filename) {
		// Example: folder "run1" and file "a.tif" turn "run1_a.tif_histogram.png" into
		// "run1_a.tif_histogram_excl.png" inside the output directory.
		String prefix = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString() + "_";
		String old = prefix + filename + "_histogram.png";
		String newName = prefix + filename + "_histogram_excl.png";
		staleFileCheck(newName);
		renameFile(old, newName);
	}

	/**
	 * Marks the file's histogram image as included again by renaming it.
	 */
	public static void setValid(String filename) {
		String prefix = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString() + "_";
		String old = prefix + filename + "_histogram_excl.png";
		String newName = prefix + filename + "_histogram.png";
		staleFileCheck(newName);
		renameFile(old, newName);
	}

	private static void renameFile(String old, String newName) {
		Path oldName = Paths.get(Parameters.getPath(Key.OUTPUT_DIR), old);
		try {
			// resolveSibling keeps the file in the same directory. A missing source file ends in
			// the error dialog.
			Files.move(oldName, oldName.resolveSibling(newName));
		} catch (IOException e) {
			IJ.error("Could not rename file");
		}
	}

	@Override
	public CategoryChart getChart() {
		char micro = '\u00B5';
		List<String> xData = params.binLabels();
		List<Double> yData = new ArrayList<>();
		// values must be set before this is called.
		for (double val : values) {
			yData.add(val);
		}
		// English symbols keep a dot as decimal mark, e.g. 12.34 gives "12.3" and 5 gives "5.0".
		String thrs = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(thr);
		String xTitle = "Islet Diameter Range [" + micro + "m] "
			+ "(islet size > " + thrs + " " + micro + "m)";
		CategoryChart chart = new CategoryChartBuilder().title(title)
			.xAxisTitle(xTitle)
			.yAxisTitle(yAxisTitle).build();
		chart.getStyler().setPlotContentSize(1.0);
		if (std == null) {
			chart.addSeries("diameter", xData, yData);
		} else {
			// The error list needs one entry per bin, like yData.
			List<Double> error = new ArrayList<>();
			for (double err : std) {
				error.add(err);
			}
			chart.addSeries("diameters", xData, yData, error);
		}
		chart.getStyler().setXAxisLabelRotation(45);
		chart.getStyler().setLegendVisible(false);
		return chart;
	}

}
