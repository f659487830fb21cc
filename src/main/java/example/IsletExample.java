package example;

import histogram.HistogramChart;

import ij.measure.ResultsTable;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

import isletj.GT;
import isletj.IsletsTable;
import isletj.Key;
import isletj.Parameters;

import java.io.File;
import java.io.IOException;

import segmentation.wekasampler.IsletsSampler;
import segmentation.wekasampler.RegularSampler;
import segmentation.wekasampler.Sampler;

import util.IsletCSV;

/**
 * Uses the library as the analysis program does. Argument: the folder for the charts and the CSV.
 */
public class IsletExample {

	public static void main(String[] args) throws IOException {
		File out = new File(args[0]);
		out.mkdirs();
		// The analysed folder's name, "example", prefixes the chart file names.
		Parameters.setPath(Key.IN_ANALYSIS, new File(out, "example").getPath());
		Parameters.setPath(Key.OUTPUT_DIR, out.getPath());

		// Particles of two images: slice, diameter [um], IE. The 30 um one is below the threshold.
		double[][] particles = { { 1, 60, 0.4 }, { 1, 120, 2.1 }, { 1, 30, 0.1 }, { 2, 80, 0.9 }, { 2, 210, 8.5 } };
		HistogramChart.Params params = new HistogramChart.Params();
		IsletsTable rt = new IsletsTable(params, 50);
		for (double[] p : particles) {
			rt.incrementCounter();
			rt.addLabel(p[0] == 1 ? "a.tif" : "b.tif");
			rt.addValue(ResultsTable.AREA, Math.PI * p[1] * p[1] / 4);
			rt.addValue(ResultsTable.MAJOR, p[1]);
			rt.addValue(ResultsTable.MINOR, p[1]);
			rt.addValue(ResultsTable.SLICE, p[0]);
			rt.addValue("Diameter", p[1]);
			rt.addValue("Vol. Elliptical nl", p[2] * 1.767);
			rt.addValue("Vol. Spherical nl", p[2] * 1.767);
			rt.addValue("IEQEll", p[2]);
			rt.addValue("IEQSph", p[2]);
		}
		HistogramChart histogram = new HistogramChart(params, 2, 50);
		histogram.singleImageHistogram(rt);
		histogram.getSumGraph(rt);
		histogram.getMeanStdGraph(rt);
		IsletCSV.saveIsletData("example", rt, 50, 1.0, IsletCSV.writeHeader());

		// A 40 x 40 picture: an islet, exocrine tissue and background, with its ground truth.
		ColorProcessor cp = new ColorProcessor(40, 40);
		ByteProcessor gt = new ByteProcessor(40, 40);
		cp.setValue(0x14283c);
		cp.fill();
		gt.setValue(GT.map.get(GT.BG));
		gt.fill();
		for (int x = 8; x < 32; x++) {
			for (int y = 10; y < 20; y++) {
				GT cls = x < 20 ? GT.ISL : GT.EXO;
				cp.set(x, y, cls == GT.ISL ? 0xc89664 : 0xb4648c);
				gt.set(x, y, GT.map.get(cls));
			}
		}
		Sampler[] samplers = { new IsletsSampler(1600, 1, 2, 8), new RegularSampler(1600, 1) };
		for (Sampler sampler : samplers) {
			sampler.sample(cp, gt);
			int[] counts = sampler.getInstances().attributeStats(3).nominalCounts;
			System.out.printf("%s: %d ClassI, %d ClassB, %d ClassE instances%n", sampler.getClass().getSimpleName(),
				counts[0], counts[1], counts[2]);
		}
		for (String name : out.list()) {
			System.out.println("wrote " + name);
		}
	}
}
