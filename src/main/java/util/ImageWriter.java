/*
 * Saves images and charts as files under folders from Parameters, building names from a base name,
 * an optional suffix and an extension.
 */
package util;

import ij.ImagePlus;
import ij.io.FileSaver;

import isletj.Key;
import isletj.Parameters;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.knowm.xchart.BitmapEncoder;
import org.knowm.xchart.CategoryChart;

public class ImageWriter {

	public enum ImgType {
		/**
		 * Each constant's text is the file extension appended after a dot.
		 */
		PNG("png"), TIF("tif");

		private final String type;

		private ImgType(String ext) {
			this.type = ext;
		}

		@Override
		public String toString() {
			return this.type;
		}
	}

	public static void saveImage(ImagePlus image, Key key, String suffix) {
		saveImage(image, key, suffix, ImgType.PNG);
	}

	public static void saveImage(ImagePlus image, Key key, String suffix, ImgType type) {
		String dir = Parameters.getPath(key);
		FileSaver saver = new FileSaver(image);
		String fn = image.getTitle();

		// Blank suffixes are dropped, e.g. title img1 with suffix mask and PNG gives
		// img1_mask.png, and with a blank suffix gives img1.png.
		if (StringUtils.isNotBlank(suffix))
			fn = new StringJoiner("_").add(image.getTitle()).add(suffix).toString();

		Path filePath = Paths.get(dir, new StringJoiner(".").add(fn).add(type.toString()).toString());
		if (type == ImgType.PNG)
			saver.saveAsPng(filePath.toString());
		else {
			saver.saveAsTiff(filePath.toString());
		}

	}

	public static void saveChart(CategoryChart chart, String filename, String suffix) throws IOException {

		BufferedImage image = BitmapEncoder.getBufferedImage(chart);
		String fn = FilenameUtils.removeExtension(filename);

		// The name is filename plus _suffix when a suffix is given, e.g. hist and a give
		// hist_a.png in the output folder.
		if (suffix != null && !suffix.isEmpty())
			fn = filename + "_" + suffix;
		else
			fn = filename;

		String path = Paths.get(Parameters.getPath(Key.OUTPUT_DIR), fn + ".png").toString();

		// ImageIO.write returns false when no PNG writer handles the image, which is raised here
		// as IOException.
		if (!ImageIO.write(image, "png", new File(path)))
			throw new IOException("Chart not saved");

		// A chart marked excluded earlier is stale now.
		String excl = fn + "_excl.png";
		Files.deleteIfExists(Paths.get(Parameters.getPath(Key.OUTPUT_DIR), excl));

	}

}
