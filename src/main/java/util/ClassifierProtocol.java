/*
 * Writes a CSV protocol for a classifier. It starts with version, classifier name, folder,
 * operator, date and time, then an Image/GT header. One row follows per training image, pairing
 * its title with its ground-truth slice label. Every row goes through ResultWriter under the
 * classifier key with the one file name that writePreamble returns.
 */
package util;

import ij.ImagePlus;
import ij.ImageStack;

import isletj.IsletPlus;
import isletj.Key;
import isletj.Parameters;
import isletj.StrDefs;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.supercsv.cellprocessor.FmtDate;
import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ift.CellProcessor;

public class ClassifierProtocol {
	private static void writeString(String label, String value, String fn) {
		List<String> h = new ArrayList<>();
		h.add(label);
		h.add(value);
		ResultWriter.csvClassifier(h, Key.CLASSIFIER_NAME, fn);
	}

	private static void writeDate(Date date, String fn) {
		CellProcessor[] processor = new CellProcessor[2];
		processor[0] = new Optional();
		processor[1] = new FmtDate("dd.MM.yyyy");

		List<Object> list = new ArrayList<Object>();
		list.add("Date:");
		list.add(date);

		ResultWriter.csvClassifierWrite(processor, list, Key.CLASSIFIER_NAME, fn);
	}

	private static void writeTime(Date date, String fn) {
		CellProcessor[] processor = new CellProcessor[2];
		processor[0] = new Optional();
		processor[1] = new FmtDate("HH:mm");

		List<Object> list = new ArrayList<Object>();
		list.add("Time:");
		list.add(date);

		ResultWriter.csvClassifierWrite(processor, list, Key.CLASSIFIER_NAME, fn);
	}

	private static String writePreamble() {
		Path p = Paths.get(Parameters.getPath(Key.CLASSIFIER_NAME));
		String classifier = p.getFileName().toString();
		// The timestamp stops at minutes, so two protocols for one classifier within a minute get
		// the same name.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
		Date date = new Date();

		String fn = classifier + "_protocol_" + dateFormat.format(date) + ".csv";

		writeString("IsletJ version:", StrDefs.VERSION, fn);

		writeString("Classifier:", classifier, fn);

		writeString("Path:", p.getParent().toString(), fn);

		writeString("Operator:", Parameters.operator, fn);

		writeDate(date, fn);
		writeTime(date, fn);

		writeString("Image", "GT", fn);

		return fn;
	}

	public static void write(Key key, List<ImagePlus> img, ImagePlus gt) {
		String fn = writePreamble();

		// Holding the lock keeps other code that locks the same list from changing it during
		// iteration.
		synchronized (img) {
			Iterator<ImagePlus> it = img.iterator();
			String[] gtLabels = gt.getStack().getSliceLabels();
			int i = 0;

			while (it.hasNext()) {
				ImagePlus image = it.next();
				String title = image.getTitle();
				// The i-th image pairs with the i-th ground-truth label, so gt must have at least
				// as many slices as img has entries.
				writeString(title, gtLabels[i++], fn);
			}
		}

	}

	public static void write(Key key, IsletPlus img, ImagePlus gt) {
		String fn = writePreamble();

		synchronized (img) {
			String[] gtLabels = gt.getStack().getSliceLabels();

			ImageStack stack = img.getStack();

			for (int i = 0; i < stack.size(); i++) {
				// Stack slices are 1-based while the label array is 0-based, hence i + 1 against
				// gtLabels[i].
				String title = stack.getSliceLabel(i + 1);
				writeString(title, gtLabels[i], fn);
			}
		}
	}

}
