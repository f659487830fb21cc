/*
 * Tests IsletsTable's islet filter, diameter binning and per-image statistics, and provides
 * twoImages, the shared fixture for the chart and CSV tests. Rows are added the way a particle
 * analyser fills them: a new counter row, then a label, then one value per column.
 */
package isletj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import histogram.HistogramChart;

import ij.measure.ResultsTable;

import java.util.Collections;

import org.junit.Test;

public class IsletsTableTest {

	/**
	 * Particles of two images, filled as ImageJ's Analyzer fills them; the threshold is 50 and
	 * a.tif's 30 um particle is no islet.
	 */
	public static IsletsTable twoImages() {
		IsletsTable rt = new IsletsTable(new HistogramChart.Params(), 50);
		add(rt, "a.tif", 1, 60, 10);
		add(rt, "a.tif", 1, 30, 5);
		add(rt, "a.tif", 1, 120, 20);
		add(rt, "b.tif", 2, 70, 30);
		add(rt, "b.tif", 2, 260, 40);
		return rt;
	}

	static void add(IsletsTable rt, String image, int slice, double diameter, double ieq) {
		rt.incrementCounter();
		rt.addLabel(image);
		rt.addValue(ResultsTable.AREA, diameter * diameter);
		rt.addValue(ResultsTable.MAJOR, 2 * diameter);
		rt.addValue(ResultsTable.MINOR, diameter);
		rt.addValue(ResultsTable.SLICE, slice);
		rt.addValue("Diameter", diameter);
		// The volume and IEQ columns get different multiples of ieq, so each column can be told
		// apart in charts and CSV rows.
		rt.addValue("Vol. Elliptical nl", ieq / 2);
		rt.addValue("Vol. Spherical nl", ieq);
		rt.addValue("IEQEll", ieq);
		rt.addValue("IEQSph", 2 * ieq);
	}

	@Test
	public void isletsAreAboveThresholdAndBinnedByLowerLimits() {
		// Limits 25, 75, 125.
		IsletsTable rt = new IsletsTable(new HistogramChart.Params().setNBins(3).setOffset(25), 10);
		add(rt, "a.tif", 1, 10, 1);
		add(rt, "a.tif", 1, 20, 1);
		add(rt, "a.tif", 1, 74.9, 1);
		add(rt, "a.tif", 1, 75, 1);
		add(rt, "a.tif", 1, 900, 1);
		// 10 um is not above the threshold of 10, so four islets remain, and all four add to the
		// IEQ sum even though 20 um lies below the first limit and gets no bin.
		assertEquals(4, rt.getNIslets(1));
		assertEquals(4, rt.getSliceSum("IEQEll", 1), 0);
		// 74.9 falls in bin 0, 75 in bin 1, and 900 in the last bin, which has no upper limit.
		assertArrayEquals(new int[] { 1, 1, 1 }, rt.getHistogram());
	}

	@Test
	public void oneImageHasNoSpread() {
		IsletsTable rt = new IsletsTable(new HistogramChart.Params(), 50);
		add(rt, "a.tif", 1, 60, 10);
		add(rt, "a.tif", 1, 120, 20);
		assertEquals(1, rt.getNValidSlices());
		assertEquals(2, rt.getNMean(), 0);
		// With one image every standard deviation is 0, because StatsTable returns 0 for fewer
		// than two values, while the mean is the single sum 10+20=30.
		assertEquals(0, rt.getNStd(), 0);
		assertEquals(30, rt.getMeanOfSlices("IEQEll"), 0);
		assertEquals(0, rt.getStdOfSlices("IEQEll"), 0);
		assertEquals(0, Collections.max(rt.getHistogramStd()), 0);
	}
}
