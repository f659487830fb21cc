/*
 * Tests the writers in util: the islet CSV, image and chart saving, the classifier overwrite check
 * and the classifier protocol. setUp sets the temporary folder as OUTPUT_DIR for each test. Static
 * settings that a test changes, such as classifierOwriteCheck and the CLASSIFIER_NAME path, are
 * shared with later tests, so the check flag is restored in a finally block.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;

import isletj.IsletPlus;
import isletj.IsletsTableTest;
import isletj.Key;
import isletj.Parameters;
import isletj.StrDefs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;

public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	@Before
	public void setUp() {
		dir = tmp.getRoot();
		Parameters.setPath(Key.OUTPUT_DIR, dir.getPath());
	}

	private static List<String> read(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void isletCsvHasHeaderAndOneRowPerIslet() throws IOException {
		String fn = IsletCSV.writeHeader();
		IsletCSV.saveIsletData("run1", IsletsTableTest.twoImages(), 50, 0.5, fn);
		assertTrue(fn.matches(StrDefs.ISLETS_PREFIX + "_\\d{8}_\\d{4}\\.csv"));
		List<String> lines = read(new File(dir, fn));
		// The header plus the four islets of twoImages; a.tif's 30 um particle is not above the
		// threshold of 50 and gets no row.
		assertEquals(5, lines.size());
		assertTrue(lines.get(0).startsWith("Image,Date,Time,IsletJ version,Pixel size [\u00B5m],Diameter >\u00B5m"));
		// The third line is the second islet, a.tif's 120 um particle, whose area 14400, volumes
		// 10 and 20 and IEQ 20 and 40 come from IsletsTableTest.add.
		String[] row = lines.get(2).split(",");
		assertEquals("run1", row[0]);
		assertEquals(Arrays.asList("0.5", "50.", "3", "120.0", "14400.0", "120.0", "60.0", "10.0", "20.0", "20.0", "40.0"),
			Arrays.asList(row).subList(4, 15));
	}

	@Test
	public void saveImageAsPngOrTif() {
		ImagePlus image = new ImagePlus("img", new ByteProcessor(4, 3));
		// Without a type the image is saved as PNG, and the file name joins the image title and
		// the suffix with an underscore.
		ImageWriter.saveImage(image, Key.OUTPUT_DIR, "mask");
		ImageWriter.saveImage(image, Key.OUTPUT_DIR, "mask", ImageWriter.ImgType.TIF);
		assertEquals(4, IJ.openImage(new File(dir, "img_mask.png").getPath()).getWidth());
		assertEquals(3, IJ.openImage(new File(dir, "img_mask.tif").getPath()).getHeight());
	}

	@Test
	public void saveChartRemovesStaleExcludedChart() throws IOException {
		// Saving a chart under a name is expected to delete the copy with the _excl suffix, so
		// only one version of that chart stays on disk.
		File stale = tmp.newFile("run1_histogram_excl.png");
		CategoryChart chart = new CategoryChartBuilder().build();
		chart.addSeries("s", Arrays.asList("a"), Arrays.asList(1));
		ImageWriter.saveChart(chart, "run1", "histogram");
		assertTrue(new File(dir, "run1_histogram.png").exists());
		assertFalse(stale.exists());
	}

	@Test
	public void checkClassifierFile() throws IOException {
		File missing = new File(dir, "new.model");
		File existing = tmp.newFile("old.model");
		// With the check on, a file that does not exist passes; with the check off, a missing file
		// is expected to fail and an existing one to pass.
		assertTrue(ClassifierChkOverwrite.checkFile(missing));
		Parameters.classifierOwriteCheck = false;
		try {
			assertFalse(ClassifierChkOverwrite.checkFile(missing));
			assertTrue(ClassifierChkOverwrite.checkFile(existing));
		} finally {
			Parameters.classifierOwriteCheck = true;
		}
	}

	/**
	 * @return the lines of the one protocol file written for the classifier in folder
	 */
	private static List<String> protocol(File folder) throws IOException {
		File[] files = folder.listFiles((d, name) -> name.matches("pix\\.model_protocol_\\d{8}_\\d{4}\\.csv"));
		assertEquals(1, files.length);
		List<String> lines = read(files[0]);
		// The first four lines hold the version, classifier name, folder and operator; the two
		// lines after them are skipped, and the image table follows.
		assertEquals(Arrays.asList("IsletJ version:," + StrDefs.VERSION, "Classifier:,pix.model", "Path:," + folder,
			"Operator:,tester"), lines.subList(0, 4));
		return lines.subList(6, lines.size());
	}

	@Test
	public void classifierProtocolPairsImagesWithGroundTruth() throws IOException {
		Parameters.operator = "tester";
		ImageStack gt = new ImageStack(2, 2);
		gt.addSlice("a_gt", new ByteProcessor(2, 2));
		gt.addSlice("b_gt", new ByteProcessor(2, 2));
		ImageStack images = new ImageStack(2, 2);
		images.addSlice("a", new ByteProcessor(2, 2));
		images.addSlice("b", new ByteProcessor(2, 2));
		List<String> expected = Arrays.asList("Image,GT", "a,a_gt", "b,b_gt");

		// Each write uses its own folder, because protocol expects exactly one minute-stamped file
		// per folder.
		File listDir = tmp.newFolder("list");
		Parameters.setPath(Key.CLASSIFIER_NAME, new File(listDir, "pix.model").getPath());
		ClassifierProtocol.write(Key.CLASSIFIER_NAME, Arrays.asList(new ImagePlus("a", images.getProcessor(1)),
			new ImagePlus("b", images.getProcessor(2))), new ImagePlus("gt", gt));
		assertEquals(expected, protocol(listDir));

		File stackDir = tmp.newFolder("stack");
		Parameters.setPath(Key.CLASSIFIER_NAME, new File(stackDir, "pix.model").getPath());
		// The IsletPlus stack must pair its slices with the ground truth by label, giving the same
		// table as the list of single images.
		ClassifierProtocol.write(Key.CLASSIFIER_NAME, new IsletPlus("images", images), new ImagePlus("gt", gt));
		assertEquals(expected, protocol(stackDir));
	}
}
