package isletj;

import histogram.HistogramChart;

import ij.measure.ResultsTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntToDoubleFunction;
import java.util.stream.IntStream;

/**
 * Measurements of the particles of all analysed images, one row per particle. The label is the
 * image's file name and the Slice column the image's number from 1. Particles with a Diameter
 * above thrDiam are islets.
 */
public class IsletsTable extends ResultsTable {
	private final HistogramChart.Params hParams;
	private final double thrDiam;

	public IsletsTable(HistogramChart.Params hParams, double thrDiam) {
		this.hParams = hParams;
		this.thrDiam = thrDiam;
	}

	public double getDiameter(int row) {
		return getValue("Diameter", row);
	}

	private int getSlice(int row) {
		return (int) getValueAsDouble(SLICE, row);
	}

	/**
	 * @param slice image number, 0 for all images
	 * @return rows of the islets of that slice
	 */
	private IntStream islets(int slice) {
		return IntStream.range(0, size())
			.filter(row -> getDiameter(row) > thrDiam && (slice == 0 || getSlice(row) == slice));
	}

	private int[] validSlices() {
		return IntStream.range(0, size()).map(this::getSlice).distinct().toArray();
	}

	/**
	 * @return one value per valid slice
	 */
	private double[] perSlice(IntToDoubleFunction value) {
		return Arrays.stream(validSlices()).mapToDouble(value).toArray();
	}

	public int getNValidSlices() {
		return validSlices().length;
	}

	public int getNIslets(int slice) {
		return (int) islets(slice).count();
	}

	public double getSliceSum(String column, int slice) {
		return islets(slice).mapToDouble(row -> getValue(column, row)).sum();
	}

	/**
	 * Bin i holds diameters d with limit[i] <= d < limit[i + 1]; the last bin has no upper limit,
	 * and a diameter below limit[0] falls in no bin.
	 */
	private int[] histogram(int slice) {
		int[] limits = hParams.getBinLimits();
		int[] hist = new int[limits.length];
		islets(slice).forEach(row -> {
			double d = getDiameter(row);
			int bin = -1;
			while (bin + 1 < limits.length && limits[bin + 1] <= d) {
				bin++;
			}
			if (bin >= 0) {
				hist[bin]++;
			}
		});
		return hist;
	}

	/**
	 * @return histogram of the islets of the last row's slice
	 */
	public int[] getHistogram() {
		return histogram(getSlice(size() - 1));
	}

	public int[] getSumHistogram() {
		return histogram(0);
	}

	public double getSumOfSlices(String column) {
		return getSliceSum(column, 0);
	}

	public double getMeanOfSlices(String column) {
		return StatsTable.mean(perSlice(slice -> getSliceSum(column, slice)));
	}

	public double getStdOfSlices(String column) {
		double[] sums = perSlice(slice -> getSliceSum(column, slice));
		return StatsTable.std(sums, StatsTable.mean(sums));
	}

	public double getNMean() {
		return StatsTable.mean(perSlice(this::getNIslets));
	}

	public double getNStd() {
		double[] counts = perSlice(this::getNIslets);
		return StatsTable.std(counts, StatsTable.mean(counts));
	}

	/**
	 * @return per bin the mean over the valid slices
	 */
	public List<Double> getHistogramMeans() {
		List<Double> means = new ArrayList<>();
		for (double[] bin : binsPerSlice()) {
			means.add(StatsTable.mean(bin));
		}
		return means;
	}

	/**
	 * @return per bin the standard deviation over the valid slices
	 */
	public List<Double> getHistogramStd() {
		List<Double> std = new ArrayList<>();
		for (double[] bin : binsPerSlice()) {
			std.add(StatsTable.std(bin, StatsTable.mean(bin)));
		}
		return std;
	}

	/**
	 * @return for each bin, its count in each valid slice
	 */
	private double[][] binsPerSlice() {
		int[] slices = validSlices();
		double[][] bins = new double[hParams.getBinLimits().length][slices.length];
		for (int s = 0; s < slices.length; s++) {
			int[] hist = histogram(slices[s]);
			for (int i = 0; i < hist.length; i++) {
				bins[i][s] = hist[i];
			}
		}
		return bins;
	}
}
