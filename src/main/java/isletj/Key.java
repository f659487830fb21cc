package isletj;

/**
 * Paths kept in Parameters.
 */
public enum Key {
	/** Folder of the analysed images; its folder name prefixes the chart file names. */
	IN_ANALYSIS,
	/** Folder for charts, CSVs and saved images. */
	OUTPUT_DIR,
	/** Path of the classifier file; its protocol is written beside it. */
	CLASSIFIER_NAME
}
