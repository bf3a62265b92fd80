package t3.utils.prefs.experiments;

/**
 * The trials in which an install is given one of several variants of a feature.
 */
public enum Experiment {
	FeatureTour
}
