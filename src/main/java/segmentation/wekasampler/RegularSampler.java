/*
 * Turns every pixel of an RGB image into an HSB Weka instance. Pixels are labelled and counted by
 * class when a ground-truth map is given, and left unlabelled otherwise. Per-call counts are
 * reset, then added to the inherited totals.
 */
package segmentation.wekasampler;

import ij.ImageStack;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import isletj.GT;

import segmentation.RGBtoHSB;

public class RegularSampler extends Sampler {

	public RegularSampler(int size, int nSlices) {
		super(size, nSlices);
	}

	/**
	 * Counts ISL, EXO and BG codes, so background pixels are tallied here too.
	 */
	private void incCounters(int x) {

		GT gtClass = GT.map.inverseBidiMap().get(x);

		switch (gtClass) {
		case ISL:
			nIsl++;
			break;
		case EXO:
			nExo++;
			break;
		case BG:
			nBg++;
			break;
		default:
			break;
		}

	}

	@Override
	public void sample(ColorProcessor cp, ImageProcessor gtp) {
		int size = cp.getWidth() * cp.getHeight();
		resetCounters();

		double[] hsb;

		ByteProcessor r = cp.getChannel(1, null);
		ByteProcessor g = cp.getChannel(2, null);
		ByteProcessor b = cp.getChannel(3, null);

		for (int i = 0; i < size; i++) {
			hsb = RGBtoHSB.convert(r.get(i), g.get(i), b.get(i));
			// Without ground truth no counter moves, so the totals reflect only labelled calls.
			if (gtp != null) // has ground truth
			{
				int x = gtp.get(i);

				incCounters(x);
				set.add(HSBInstance.getInstance(hsb, gtp.get(i)));
			} else
				set.add(HSBInstance.getInstance(hsb));
		}

		totBg += nBg;
		totExo += nExo;
		totIsl += nIsl;
	}

	@Override
	public void sample(ImageStack imgStack, ImageProcessor gtp) {
		double[] hsb;
		int size = imgStack.getWidth() * imgStack.getHeight();
		float[] r, g, b;

		// Float stacks supply R, G, B as slices 1 to 3; otherwise slice 1 is taken as a
		// ColorProcessor and split into channels converted to float arrays.
		if (imgStack.getProcessor(1) instanceof FloatProcessor) {
			r = (float[]) imgStack.getProcessor(1).getPixels();
			g = (float[]) imgStack.getProcessor(2).getPixels();
			b = (float[]) imgStack.getProcessor(3).getPixels();
		} else {
			ColorProcessor cp = (ColorProcessor) imgStack.getProcessor(1);
			r = (float[]) cp.getChannel(1, null).convertToFloatProcessor().getPixels();
			g = (float[]) cp.getChannel(2, null).convertToFloatProcessor().getPixels();
			b = (float[]) cp.getChannel(3, null).convertToFloatProcessor().getPixels();
		}

		// Index i walks flat pixel arrays, so the ground-truth map must match the stack's width
		// and height.
		for (int i = 0; i < size; i++) {

			hsb = RGBtoHSB.convert(r[i], g[i], b[i]);

			if (gtp != null) {
				int x = gtp.get(i);

				incCounters(x);
				set.add(HSBInstance.getInstance(hsb, gtp.get(i)));
			} else
				set.add(HSBInstance.getInstance(hsb));
		}

		totBg += nBg;
		totExo += nExo;
		totIsl += nIsl;

	}
}
