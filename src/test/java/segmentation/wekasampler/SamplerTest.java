/*
 * Tests the pixel samplers, which turn a colour image or a stack of three channel slices, with an
 * optional 8-bit ground truth, into Weka instances of hue, saturation, brightness and class. The
 * checks compare the colours with java.awt.Color, count the instances per class and check their
 * order, and confirm that colour and channel-stack inputs give identical instances.
 */
package segmentation.wekasampler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.ImageStack;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

import java.awt.Color;

import org.junit.Test;

import weka.core.Instance;
import weka.core.Instances;

public class SamplerTest {

	private static ImageStack channels(ColorProcessor cp) {
		ImageStack stack = new ImageStack(cp.getWidth(), cp.getHeight());
		// getChannel numbers channels from 1, so the stack holds red, green and blue in that
		// order.
		for (int c = 1; c <= 3; c++) {
			stack.addSlice(cp.getChannel(c, null));
		}
		return stack;
	}

	private static double[] hsb(Instance instance) {
		// Attributes 0 to 2 are hue, saturation and brightness; attribute 3 is the class.
		return new double[] { instance.value(0), instance.value(1), instance.value(2) };
	}

	@Test
	public void regularSamplerTakesEveryPixel() {
		ColorProcessor cp = new ColorProcessor(2, 2);
		cp.set(0, 0, 0xff8000);
		ByteProcessor gt = new ByteProcessor(2, 2);
		gt.set(0, 0, 255);
		gt.set(1, 0, 128);
		RegularSampler sampler = new RegularSampler(4, 2);

		sampler.sample(cp, gt);
		Instances set = sampler.getInstances();
		assertEquals(4, set.size());
		// Instances follow row order: (0,0) is islet (255), (1,0) exocrine (128), and the two
		// unset pixels are background (0).
		assertEquals("ClassI", set.get(0).stringValue(3));
		assertEquals("ClassE", set.get(1).stringValue(3));
		assertEquals("ClassB", set.get(2).stringValue(3));
		float[] expected = Color.RGBtoHSB(255, 128, 0, null);
		assertArrayEquals(new double[] { expected[0], expected[1], expected[2] }, hsb(set.get(0)), 1e-6);
		assertEquals(1, sampler.getNIsl());
		assertEquals(1, sampler.genNExo());
		assertEquals(2, sampler.getNBg());

		// Float channels without ground truth: same colours, class missing.
		sampler.sample(channels(cp).convertToFloat(), null);
		// A second sample call appends to the same Instances object, so the reference taken
		// earlier now holds eight instances.
		assertEquals(8, set.size());
		assertTrue(set.get(4).classIsMissing());
		// Instance 4 is pixel (0,0) again, so float channels must give the same hue, saturation
		// and brightness as the packed RGB value.
		assertArrayEquals(hsb(set.get(0)), hsb(set.get(4)), 1e-6);
	}

	@Test
	public void isletsSamplerTakesBandAroundIslets() {
		ColorProcessor cp = new ColorProcessor(40, 40);
		ByteProcessor gt = new ByteProcessor(40, 40);
		cp.setValue(0x14283c);
		cp.fill();
		for (int x = 16; x < 24; x++) {
			for (int y = 16; y < 24; y++) {
				cp.set(x, y, 0xc89664);
				gt.set(x, y, 255);
			}
		}
		IsletsSampler colour = new IsletsSampler(1600, 1, 2, 10);
		colour.sample(cp, gt);
		IsletsSampler stack = new IsletsSampler(1600, 1, 2, 10);
		stack.sample(channels(cp), gt);

		// 16 islet pixels on the grid of 2; the band of 10 pixels around the islet gives 14 x 14
		// grid pixels, and the grid of 10 outside it 7 more.
		assertEquals(16, colour.getNIsl());
		assertEquals(14 * 14 + 7, colour.getNBg());
		// Comparing the text of the whole data sets checks both the attributes and every sampled
		// value in order.
		assertEquals(stack.getInstances().toString(), colour.getInstances().toString());
	}
}
