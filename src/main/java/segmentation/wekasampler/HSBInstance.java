/*
 * Turns an H, S, B triple into a four-slot Weka instance; the labelled form also stores the
 * ground-truth class right after the colour values.
 */
package segmentation.wekasampler;

import isletj.GT;

import weka.core.DenseInstance;

public class HSBInstance {
	public static DenseInstance getInstance(float[] hsb) {
		DenseInstance instance = new DenseInstance(4);
		for (int i = 0; i < hsb.length; i++)
			instance.setValue(i, hsb[i]);
		return instance;
	}

	public static DenseInstance getInstance(double[] hsb, int gt) {
		DenseInstance instance = new DenseInstance(4);
		for (int i = 0; i < hsb.length; i++)
			instance.setValue(i, hsb[i]);
		GT gtVal = GT.map.inverseBidiMap().get(gt);
		// The stored label is the GT enum's toInt(), not the raw code gt.
		instance.setValue(hsb.length, gtVal.toInt());
		return instance;
	}

	public static DenseInstance getInstance(double[] hsb) {
		DenseInstance instance = new DenseInstance(4);
		for (int i = 0; i < hsb.length; i++)
			instance.setValue(i, hsb[i]);
		return instance;
	}

}
