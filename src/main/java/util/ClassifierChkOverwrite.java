package util;

import ij.IJ;

import isletj.Parameters;
import isletj.StrDefs;

import java.io.File;

import javax.swing.JOptionPane;

public class ClassifierChkOverwrite {
	/**
	 * Check if file is valid for writing classifier.
	 * Returns false if file exists and user did not confirm owrite.
	 * Delivers a warning dialog on invalid selection.
	 * 
	 * @param file file to check
	 * @return valid for writing
	 */
	private static boolean fileSelectCheck(File file) {
		// An existing directory leaves this false after the warning.
		boolean acceptFile = false;
		if (file.exists()) {
			// offer overwrite
			if (file.isFile()) {
				int dialogButton = JOptionPane.YES_NO_OPTION;
				int confirmResult = JOptionPane.showConfirmDialog(null, StrDefs.WARN_OWRITE_CLASSIFIER, StrDefs.WARNING,
						dialogButton);
				// Closing the dialog also counts as a refusal.
				acceptFile = (confirmResult == JOptionPane.YES_OPTION);
			} else if (file.isDirectory()) {
				// Notify
				JOptionPane.showMessageDialog(null, StrDefs.WARN_FOLDER_SEL, StrDefs.WARNING, JOptionPane.WARNING_MESSAGE);
			}
		}
		else
			acceptFile = true;
		

		return acceptFile;
	}

	/**
	 * 
	 * @param file file selection; checked for overwrite if enabled, otherwise it must exist
	 * @return valid for write protocol
	 */
	public static boolean checkFile(File file) {

		boolean accept = false;

		// With the overwrite check off the rule flips: the file must already exist.
		if (Parameters.classifierOwriteCheck)
			accept = fileSelectCheck(file);
		else {
			if (!file.exists())
				IJ.error(StrDefs.SEL_EXISTING);
			else
				accept = true;
		}

		return accept;
	}

}
