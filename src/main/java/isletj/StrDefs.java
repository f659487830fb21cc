package isletj;

/**
 * Texts shown to the user or written to the result files.
 */
public class StrDefs {
	public static final String VERSION = "1.0";
	public static final String ISLETS_PREFIX = "islets";
	public static final String WARNING = "Warning";
	public static final String WARN_OWRITE_CLASSIFIER = "The classifier file exists. Overwrite it?";
	public static final String WARN_FOLDER_SEL = "A folder is selected. Please select a classifier file.";
	public static final String SEL_EXISTING = "Please select an existing classifier file.";
}
