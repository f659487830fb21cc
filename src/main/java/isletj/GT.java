package isletj;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * Ground-truth classes. The order of the constants is the order of the classes in the sampler's
 * pixClass attribute (ClassI, ClassB, ClassE).
 */
public enum GT {
	ISL, BG, EXO;

	/** Pixel code of each class in an 8-bit ground-truth image. */
	public static BidiMap<GT, Integer> map = new DualHashBidiMap<>();

	static {
		map.put(ISL, 255);
		map.put(BG, 0);
		map.put(EXO, 128);
	}

	/**
	 * @return index of the class in the pixClass attribute
	 */
	public int toInt() {
		return ordinal();
	}
}
