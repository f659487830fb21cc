package util;

import ij.IJ;

import isletj.Key;
import isletj.Parameters;
import isletj.RunningMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvListWriter;
import org.supercsv.prefs.CsvPreference;

/**
 * Writes the result and protocol CSV files, one row per call.
 */
public class ResultWriter {

	private static Path folder(RunningMode mode) {
		// ANALYSIS is the only mode; its results go to the output folder.
		return Paths.get(Parameters.getPath(Key.OUTPUT_DIR));
	}

	/**
	 * @return folder holding the key's path, e.g. the folder of the classifier file
	 */
	private static Path folder(Key key) {
		return Paths.get(Parameters.getPath(key)).getParent();
	}

	/**
	 * Writes one row; a new file is started when append is false.
	 */
	private static void write(Path path, List<?> row, CellProcessor[] processors, boolean append) {
		StandardOpenOption mode = append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING;
		try (CsvListWriter writer = new CsvListWriter(Files.newBufferedWriter(path, StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode), CsvPreference.STANDARD_PREFERENCE)) {
			if (processors == null) {
				writer.write(row);
			} else {
				writer.write(row, processors);
			}
		} catch (IOException e) {
			IJ.error("Results not saved: " + path);
		}
	}

	/**
	 * Starts a new CSV file named prefix_yyyyMMdd_HHmm.csv with the header row.
	 *
	 * @return file name
	 */
	public static String csvHeader(List<String> header, RunningMode mode, String prefix) {
		String filename = prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date()) + ".csv";
		write(folder(mode).resolve(filename), header, null, false);
		return filename;
	}

	public static void csvWrite(CellProcessor[] processors, List<Object> row, RunningMode mode, String filename) {
		write(folder(mode).resolve(filename), row, processors, true);
	}

	public static void csvClassifier(List<String> row, Key key, String fn) {
		write(folder(key).resolve(fn), row, null, true);
	}

	public static void csvClassifierWrite(CellProcessor[] processors, List<Object> row, Key key, String fn) {
		write(folder(key).resolve(fn), row, processors, true);
	}
}
