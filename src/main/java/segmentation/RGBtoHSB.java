package segmentation;

/**
 * Colour conversion for the samplers.
 */
public class RGBtoHSB {

	/**
	 * Converts channel values 0-255, fractions allowed, to hue, saturation and brightness, each
	 * 0-1, as java.awt.Color.RGBtoHSB does for whole values.
	 *
	 * @return {hue, saturation, brightness}
	 */
	public static double[] convert(float r, float g, float b) {
		double max = Math.max(r, Math.max(g, b));
		double range = max - Math.min(r, Math.min(g, b));
		double saturation = max > 0 ? range / max : 0;
		double hue = 0;
		if (saturation > 0) {
			if (r == max) {
				hue = (g - b) / range;
			} else if (g == max) {
				hue = 2 + (b - r) / range;
			} else {
				hue = 4 + (r - g) / range;
			}
			hue /= 6;
			if (hue < 0) {
				hue += 1;
			}
		}
		return new double[] { hue, saturation, max / 255 };
	}
}
