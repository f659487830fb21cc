/*
 * Writes islet measurements as CSV rows through ResultWriter in analysis mode, one row per islet
 * above a diameter threshold. csvData builds each row in ISLET_HEADER order and csvCellProcessors
 * formats it, so both must stay aligned with the header.
 */
package util;

import ij.measure.ResultsTable;

import isletj.IsletsTable;
import isletj.RunningMode;
import isletj.StrDefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import org.supercsv.cellprocessor.FmtDate;
import org.supercsv.cellprocessor.FmtNumber;
import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ift.CellProcessor;

public class IsletCSV {
	private static char mikro = 0xb5;
	
	/**
	 * The csvData list and the processor array must keep this column count and order.
	 */
	private static String[] ISLET_HEADER = { "Image", "Date", "Time", "IsletJ version", "Pixel size [" + mikro + "m]",
			"Diameter >" + mikro + "m", "Islet index", "Islet size [" + mikro + "m]", "Area [" + mikro + "m]",
			"Semi-major [" + mikro + "m]", "Semi-minor [" + mikro + "m]", "Volume (Prolate) nl", "Volume (Sphere) nl",
			"Volume (Prolate) [IE]", "Volume (Sphere) [IE]" };

	private static CellProcessor[] csvCellProcessors() {

		CellProcessor[] processor = new CellProcessor[ISLET_HEADER.length];

		// Every column first gets Optional so none lacks a processor; a few are then given
		// formatting.
		for (int i = 0; i < processor.length; i++)
			processor[i] = new Optional();

		processor[0] = new Optional();
		processor[1] = new FmtDate("dd.MM.yyyy");
		processor[2] = new FmtDate("HH:mm");
		processor[3] = new Optional();
		// Index 5 is the diameter threshold column, written with no fraction digits.
		processor[5] = new FmtNumber("0.");

		return processor;
	}

	private static List<Object> csvData(String label, IsletsTable rt, int row, double thrDiam,
			double dXpixNorm) {

		List<Object> list = new ArrayList<Object>();
		Date date = new Date();
		list.add(label);
		list.add(date);
		// The same Date fills both columns; processors 1 and 2 turn it into the date and the time.
		list.add(date);
		list.add(StrDefs.VERSION);
		list.add(dXpixNorm);
		list.add(thrDiam);

		// The islet index is 1-based, e.g. table row 0 is written as islet 1.
		list.add(row + 1); // row
		list.add(rt.getValue("Diameter", row));

		// The axes are halved to semi-axes, e.g. 40 becomes 20.
		list.add(rt.getValueAsDouble(ResultsTable.AREA, row));
		list.add(rt.getValueAsDouble(ResultsTable.MAJOR, row) / 2);
		list.add(rt.getValueAsDouble(ResultsTable.MINOR, row) / 2);

		list.add(rt.getValue("Vol. Elliptical nl", row)); // Vol Ellipsoidal nl
		list.add(rt.getValue("Vol. Spherical nl", row)); // Vol. Sphere nl

		list.add(rt.getValue("IEQEll", row));
		list.add(rt.getValue("IEQSph", row));

		return list;
	}

	public static void saveIsletData(String label, IsletsTable rt, double thrDiam, double dXpixNorm, String filename) {
		CellProcessor[] cProc = csvCellProcessors();

		// write data
		IntStream.range(0, rt.size()).filter(row -> rt.getDiameter(row) > thrDiam)
				.forEachOrdered(row -> {
					List<Object> data = csvData(label, rt, row, thrDiam, dXpixNorm);
					ResultWriter.csvWrite(cProc, data, RunningMode.ANALYSIS, filename);
				});
	}

	/**
	 * Write IsletJ csv header.
	 */
	public static String writeHeader() {
		return ResultWriter.csvHeader(Arrays.asList(ISLET_HEADER), RunningMode.ANALYSIS, StrDefs.ISLETS_PREFIX);
	}

}
