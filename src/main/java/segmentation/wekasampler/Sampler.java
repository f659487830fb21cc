/*
 * Holds the Weka dataset shared by all samplers, with numeric H, S, B attributes and a three-label
 * class. It also keeps per-call and running class counts that subclasses update in their sample
 * methods.
 */
package segmentation.wekasampler;

import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.util.ArrayList;
import java.util.List;

import weka.core.Attribute;
import weka.core.Instances;

public abstract class Sampler {
	Instances set = null;
	int totIsl, totExo, totBg;
	int nBg, nIsl, nExo;

	// initialize set
	public Sampler(int size, int nSlices) {
		Attribute attr1 = new Attribute("H");
		Attribute attr2 = new Attribute("S");
		Attribute attr3 = new Attribute("B");

		List<String> classes = new ArrayList<String>(3);
		classes.add("ClassI");
		classes.add("ClassB");
		classes.add("ClassE");

		// Label order matters: a stored class value v means the v-th label here, so 0 is ClassI.
		Attribute pixelClass = new Attribute("pixClass", classes);
		ArrayList<Attribute> featureVec = new ArrayList<Attribute>();

		featureVec.add(attr1);
		featureVec.add(attr2);
		featureVec.add(attr3);
		featureVec.add(pixelClass);

		// size * nSlices is only an initial capacity.
		set = new Instances("Rel2", featureVec, size * nSlices);
		set.setClassIndex(3);
	}

	void resetCounters() {
		nBg = 0;
		nIsl = 0;
		nExo = 0;
	}

	public abstract void sample(ColorProcessor cp, ImageProcessor gt);

	public abstract void sample(ImageStack stack, ImageProcessor gt);

	public Instances getInstances() {
		return set;
	}

	public int getNIsl() {
		return totIsl;
	}

	public int genNExo() {
		return totExo;
	}

	public int getNBg() {
		return totBg;
	}

}
