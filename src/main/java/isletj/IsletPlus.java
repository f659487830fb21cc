package isletj;

import ij.ImagePlus;
import ij.ImageStack;

/**
 * The analysed images as one stack, one slice per image with the file name as slice label.
 */
public class IsletPlus extends ImagePlus {
	public IsletPlus(String title, ImageStack stack) {
		super(title, stack);
	}
}
