/*
 * Draws labelled HSB training samples from an image and its ground-truth map on sparse grids. A
 * fgInc grid takes ISL and EXO pixels. A foreground mask is then eroded repeatedly and OR-ed with
 * its unmodified copy, and fgInc grid pixels inside it are taken. Finally a centred bgInc grid
 * takes pixels outside it. Counters reset per call and feed the inherited totals.
 */
package segmentation.wekasampler;

import ij.ImageStack;
import ij.process.Blitter;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import isletj.GT;

import java.util.stream.IntStream;

import segmentation.RGBtoHSB;

import weka.core.Instance;

public class IsletsSampler extends Sampler {
	/**
	 * The erosion count scales with fgInc, e.g. fgInc 4 gives 5 * 4 = 20 passes.
	 */
	final int nDilations = 5;
	final int b2fRatio = 5;
	final int fgInc;
	final int bgInc;

	/**
	 * Set in sample(ImageStack, ...) before getHSBinstance reads them.
	 */
	ImageProcessor r, g, b, gt;

	public IsletsSampler(int size, int nSlices, int fgInc, int bgInc) {
		super(size, nSlices);
		this.fgInc = fgInc;
		this.bgInc = bgInc;
	}

	/**
	 * Sets 255 where the ground-truth code maps to ISL or EXO; the rest stays 0 in a new
	 * ByteProcessor.
	 */
	private void setFgMap(ImageProcessor map, ImageProcessor gtp) {
		int w = gtp.getWidth();
		int h = gtp.getHeight();
		int size = w * h;

		IntStream.range(0, size)
				.filter(i -> {
					GT gtClass = GT.map.inverseBidiMap().get(gtp.get(i));
					return (gtClass == GT.ISL || gtClass == GT.EXO);
				})
				.forEach(i -> map.set(i, 255));
	}

	private Instance getHSBinstance(int i, int j) {
		double[] hsb = RGBtoHSB.convert(r.getf(i, j), g.getf(i, j), b.getf(i, j));
		// getf keeps fractional float slice values; the label is the ground-truth code at the same
		// pixel.
		return HSBInstance.getInstance(hsb, gt.get(i, j));
	}

	@Override
	public void sample(ImageStack stack, ImageProcessor gt) {
		int w = stack.getWidth();
		int h = stack.getHeight();
		ImageProcessor fgMap = new ByteProcessor(w, h);
		resetCounters();

		r = stack.getProcessor(1);
		g = stack.getProcessor(2);
		b = stack.getProcessor(3);
		this.gt = gt;

		setFgMap(fgMap, gt);

		// select positions
		for (int i = 0; i < w; i += fgInc)
			for (int j = 0; j < h; j += fgInc) {
				if (gt != null) {
					int x = gt.get(i, j);
					GT gtClass = GT.map.inverseBidiMap().get(x);

					// Only ISL and EXO are counted, matching the pixels sampled by the next
					// switch.
					switch (gtClass) {
					case ISL:
						nIsl++;
						break;
					case EXO:
						nExo++;
						break;
					default:
						break;
					}

					switch (gtClass) {
					case ISL:
					case EXO:
						set.add(getHSBinstance(i, j));
						break;
					default:
						break;
					}

				} // endif has gt
			} // endfor h w

		// The copy keeps the unmodified foreground, so the OR puts every original foreground pixel
		// back after erosion.
		ImageProcessor fgBackup = fgMap.duplicate();
		for (int i = 0; i < nDilations * fgInc; i++)
			fgMap.erode();
		fgMap.copyBits(fgBackup, 0, 0, Blitter.OR);

		for (int i = 0; i < w; i += fgInc)
			for (int j = 0; j < h; j += fgInc) {
				// Every fgInc grid pixel in the merged mask, original foreground included, is
				// added and counted as nBg.
				if (fgMap.get(i, j) > 0) {
					nBg++;
					set.add(getHSBinstance(i, j));
				}
			} // endfor h w
		// Byte ADD clamps at 255, so zeros remain only outside both the processed mask and the
		// original foreground.
		fgMap.copyBits(fgBackup, 0, 0, Blitter.ADD);

		// select background pixels per slice
		// Centres the bgInc grid. Example: w = 103, bgInc = 10 gives (103 - 100) / 2 = 1 in
		// integer division.
		int xOffset = (w - (w / bgInc) * bgInc) / 2;
		int yOffset = (h - (h / bgInc) * bgInc) / 2;
		for (int i = xOffset; i < w; i += bgInc)
			for (int j = yOffset; j < h; j += bgInc)
				if (fgMap.get(i, j) == 0) {
					nBg++;
					set.add(getHSBinstance(i, j));
				}

		totIsl += nIsl;
		totBg += nBg;
		totExo += nExo;
	}

	@Override
	public void sample(ColorProcessor cp, ImageProcessor gt) {
		int w = cp.getWidth();
		int h = cp.getHeight();
		ImageProcessor fgMap = new ByteProcessor(w, h);
		resetCounters();

		// These locals shadow the fields, so conversion is done inline rather than by
		// getHSBinstance.
		ImageProcessor r = cp.getChannel(1, null);
		ImageProcessor g = cp.getChannel(2, null);
		ImageProcessor b = cp.getChannel(3, null);

		setFgMap(fgMap, gt);

		for (int i = 0; i < w; i += fgInc)
			for (int j = 0; j < h; j += fgInc) {
				if (gt != null) {
					int x = gt.get(i, j);
					GT gtClass = GT.map.inverseBidiMap().get(x);

					switch (gtClass) {
					case ISL:
						nIsl++;
						break;
					case EXO:
						nExo++;
						break;
					default:
						break;
					}

					switch (gtClass) {
					case ISL:
					case EXO:
						double[] hsb = RGBtoHSB.convert(r.get(i, j), g.get(i, j), b.get(i, j));
						set.add(HSBInstance.getInstance(hsb, gt.get(i, j)));
						break;
					default:
						break;
					}

				} // endif has gt
			} // endfor h w

		ImageProcessor fgBackup = fgMap.duplicate();
		for (int i = 0; i < nDilations * fgInc; i++)
			fgMap.erode();
		fgMap.copyBits(fgBackup, 0, 0, Blitter.OR);

		for (int i = 0; i < w; i += fgInc)
			for (int j = 0; j < h; j += fgInc) {
				if (fgMap.get(i, j) > 0) {
					nBg++;

					double[] hsb = RGBtoHSB.convert(r.get(i, j), g.get(i, j), b.get(i, j));
					set.add(HSBInstance.getInstance(hsb, gt.get(i, j)));

				}
			} // endfor h w
		fgMap.copyBits(fgBackup, 0, 0, Blitter.ADD);

		// select background pixels per slice
		int xOffset = (w - (w / bgInc) * bgInc) / 2;
		// Same centring as xOffset, e.g. h = 57 and bgInc = 10 give (57 - 50) / 2 = 3.
		int yOffset = (h - (h / bgInc) * bgInc) / 2;
		for (int i = xOffset; i < w; i += bgInc)
			for (int j = yOffset; j < h; j += bgInc)
				if (fgMap.get(i, j) == 0) {
					nBg++;

					double[] hsb = RGBtoHSB.convert(r.get(i, j), g.get(i, j), b.get(i, j));
					set.add(HSBInstance.getInstance(hsb, gt.get(i, j)));

				}

		totIsl += nIsl;
		totBg += nBg;
		totExo += nExo;
	}

}
