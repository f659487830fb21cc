package isletj;

import ij.measure.ResultsTable;

import java.util.Arrays;

/**
 * Results table with one row per image, giving column statistics.
 */
public class StatsTable extends ResultsTable {

	public double getColMean(String column) {
		return mean(getColumn(column));
	}

	/**
	 * @return sample standard deviation of the column around mean, 0 with fewer than two rows
	 */
	public double getColStd(String column, double mean) {
		return std(getColumn(column), mean);
	}

	/**
	 * @return mean of the values, 0 for no value
	 */
	static double mean(double[] values) {
		return values.length == 0 ? 0 : Arrays.stream(values).sum() / values.length;
	}

	/**
	 * @return sample standard deviation (n-1) around mean, 0 with fewer than two values
	 */
	static double std(double[] values, double mean) {
		if (values.length < 2) {
			return 0;
		}
		double sq = Arrays.stream(values).map(v -> (v - mean) * (v - mean)).sum();
		return Math.sqrt(sq / (values.length - 1));
	}
}
