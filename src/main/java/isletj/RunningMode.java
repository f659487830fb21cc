package isletj;

public enum RunningMode {
	/** Results go to the OUTPUT_DIR folder. */
	ANALYSIS
}
