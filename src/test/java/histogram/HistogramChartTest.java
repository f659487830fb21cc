/*
 * Tests the histogram and purity charts against the two-image table from IsletsTableTest, checking
 * chart titles, bar heights, error bars and the PNG files written to the temporary folder. JUnit
 * builds a new instance for each test, so each test gets a fresh HistogramChart and table. Before
 * any chart is saved, setUp must point the shared static Parameters paths at the temporary folder,
 * because the "run1" input folder name prefixes every expected file name.
 */
package histogram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import isletj.IsletsTable;
import isletj.IsletsTableTest;
import isletj.Key;
import isletj.Parameters;
import isletj.StatsTable;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.XChartPanel;

public class HistogramChartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final HistogramChart histogram = new HistogramChart(new HistogramChart.Params(), 2, 50);
	private final IsletsTable rt = IsletsTableTest.twoImages();

	@Before
	public void setUp() throws IOException {
		// The folder's name, not its contents, matters here: it becomes the "run1" prefix of the
		// chart files.
		Parameters.setPath(Key.IN_ANALYSIS, tmp.newFolder("run1").getPath());
		Parameters.setPath(Key.OUTPUT_DIR, tmp.getRoot().getPath());
	}

	private File output(String name) {
		return new File(tmp.getRoot(), name);
	}

	@SuppressWarnings("unchecked")
	private static CategoryChart chartOf(JPanel panel) {
		return ((XChartPanel<CategoryChart>) panel).getChart();
	}

	/**
	 * @return 15 bins with the given values at the given bins, e.g. bins(1, 2.0) has 2 in bin 1
	 */
	private static double[] bins(double... binAndValue) {
		// Fifteen is the bin count the tests expect from the default Params; the arguments come in
		// pairs of bin index then value.
		double[] bins = new double[15];
		for (int i = 0; i < binAndValue.length; i += 2) {
			bins[(int) binAndValue[i]] = binAndValue[i + 1];
		}
		return bins;
	}

	private static double[] values(Collection<? extends Number> data) {
		return data.stream().mapToDouble(Number::doubleValue).toArray();
	}

	@Test
	public void singleImageHistogramShowsLastRowsImage() throws IOException {
		assertNotNull(histogram.singleImageHistogram(rt));
		CategoryChart chart = histogram.getChart();
		// b.tif holds the last row, so only its particles of 70 and 260 um count: 2 islets with
		// IEQEll 30+40=70 and IEQSph 60+80=140.
		assertEquals("b.tif: 2 islets, 70 IE (prolate), 140 IE (sphere)", chart.getTitle());
		assertArrayEquals(bins(1, 1, 5, 1), values(chart.getSeriesMap().get("diameter").getYData()), 0);
		assertTrue(output("run1_b.tif_histogram.png").exists());
	}

	@Test
	public void sumGraphAddsAllImages() {
		CategoryChart chart = chartOf(histogram.getSumGraph(rt));
		// All four particles above 50 um count, but a.tif's 30 um one does not, so IEQEll is
		// 10+20+30+40=100 and IEQSph, twice each value, 200.
		assertEquals("Sum (2 of 2 images): 4 islets, 100 IE (prolate), 200 IE (sphere)", chart.getTitle());
		assertArrayEquals(bins(1, 2, 2, 1, 5, 1), values(chart.getSeriesMap().get("diameter").getYData()), 0);
		assertTrue(output("run1_histogram.png").exists());
	}

	@Test
	public void meanStdGraphHasErrorBars() {
		CategoryChart chart = chartOf(histogram.getMeanStdGraph(rt));
		// The per-image IEQEll sums of 30 and 70 give mean 50 and sample SD sqrt(800), about 28;
		// both images have 2 islets, so that SD is 0.
		assertEquals("Mean\u00B1SD (2 of 2 images): 2\u00B10 islets, 50\u00B128 IE (prolate), 100\u00B157 IE (sphere)",
			chart.getTitle());
		// Bins 2 and 5 hold 1 in one image and 0 in the other, giving mean 0.5 and SD sqrt(0.5);
		// bin 1 holds 1 in both, so its SD is 0.
		double sd = Math.sqrt(0.5);
		assertArrayEquals(bins(1, 1, 2, 0.5, 5, 0.5), values(chart.getSeriesMap().get("diameters").getYData()), 1e-9);
		assertArrayEquals(bins(2, sd, 5, sd), values(chart.getSeriesMap().get("diameters").getExtraValues()), 1e-9);
		assertTrue(output("run1_mean-std.png").exists());
	}

	@Test
	public void countChartsAfterMeanChartHaveNoErrorBars() throws IOException {
		histogram.getMeanStdGraph(rt);
		// The same HistogramChart is reused, so a count chart drawn after a mean chart must not
		// keep the error-bar series named diameters.
		assertNull(chartOf(histogram.getSumGraph(rt)).getSeriesMap().get("diameters"));
		histogram.getMeanStdGraph(rt);
		histogram.singleImageHistogram(rt);
		assertNull(histogram.getChart().getSeriesMap().get("diameters"));
	}

	@Test
	public void excludeAndIncludeImage() throws IOException {
		histogram.singleImageHistogram(rt);
		// Marking an image invalid is expected to rename its saved chart with the _excl suffix,
		// and setValid renames it back.
		HistogramChart.setInvalid("b.tif");
		assertFalse(output("run1_b.tif_histogram.png").exists());
		assertTrue(output("run1_b.tif_histogram_excl.png").exists());
		HistogramChart.setValid("b.tif");
		assertTrue(output("run1_b.tif_histogram.png").exists());
		assertFalse(output("run1_b.tif_histogram_excl.png").exists());
	}

	@Test
	public void purityChartReusesItsWindow() throws IOException {
		StatsTable st = new StatsTable();
		for (double purity : new double[] { 0.8, 0.9, 1.0 }) {
			st.incrementCounter();
			st.addValue("Purity", purity);
		}
		PurityChart purity = new PurityChart();
		JFrame frame = purity.getChart(st, "Purity");
		// The purities 0.8, 0.9 and 1.0 give mean 0.9 and sample SD sqrt(0.02/2)=0.1.
		assertEquals(String.format("Average purity: Mean\u00B1Std: %f\u00B1%f (3 images)", 0.9, 0.1),
			purity.getChart().getTitle());
		assertTrue(output("run1_purity.png").exists());
		assertSame(frame, purity.getChart(st, "Purity"));
		// A single component shows that the second call replaced the chart in the same window
		// rather than adding another.
		assertEquals(1, frame.getContentPane().getComponentCount());
		// Closing the window leaves the program running, and the next chart shows it again.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertFalse(frame.isShowing());
		assertSame(frame, purity.getChart(st, "Purity"));
		assertTrue(frame.isShowing());
		frame.dispose();
	}
}
