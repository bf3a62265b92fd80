/*
 * Collects the settings of one tutorial tab and passes itself to the InAppTutorialTab constructor
 * in build, which reads its fields directly. Parent, type and title are fixed at creation. The
 * with methods may be called in any order, each call replacing the earlier value, and steps stay
 * an empty list unless withSteps is called.
 */
package t3.utils.tutorial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TutorialBuilder {

	final Composite parent;
	final TutorialType type;
	final String title;

	String subtitle;
	String video;
	List<TutorialStep> steps = new ArrayList<>();
	String origin;

	TutorialBuilder(Composite parent, TutorialType type, String title) {
		this.parent = parent;
		this.type = type;
		this.title = title;
	}

	public TutorialBuilder withSubtitle(String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public TutorialBuilder withVideo(String video) {
		this.video = video;
		return this;
	}

	public TutorialBuilder withSteps(TutorialStep... steps) {
		this.steps = Arrays.stream(steps).toList();
		return this;
	}

	public TutorialBuilder withOrigin(String origin) {
		this.origin = origin;
		return this;
	}

	public InAppTutorialTab build() {
		return new InAppTutorialTab(this);
	}
}
