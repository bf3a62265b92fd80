/*
 * Shows a tutorial as an SWT composite holding an embedded browser. The constructor copies the
 * builder's values, creates the browser and loads a bundled HTML page whose {{STYLING}} and
 * {{JQUERY}} placeholders are filled in. The append methods each add one JavaScript call, built
 * from the tutorial's fields, to a StringBuilder, and executeScript runs such text later on the UI
 * thread once the page has content. Navigation from the page returns through
 * TutorialLocationListener into handleTutorialLink and openExternalLink. The dontShowAgain flag is
 * shared between that link handling and the dispose listener, which writes it to the settings
 * through the tutorial type.
 */
package t3.utils.tutorial;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.utils.BrowserFactory;
import app.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.session.SettingsMap;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.tabfolder.support.TabContent;

public class InAppTutorialTab extends TabContent implements t3.utils.gui.TabContent {
	/**
	 * Package-visible because the resize listeners and TutorialLocationListener reach the browser
	 * through this tab.
	 */
	Browser browser;

	private final TutorialType type;
	private final String title;
	private final String subtitle;
	private final String video;
	private final List<TutorialStep> steps;
	private final String origin;
	/**
	 * Starts true, so unless the page reports the checkbox state, closing the tab stores "don't
	 * show again" for this tutorial type.
	 */
	private boolean dontShowAgain = true;

	public TutorialTabWebProvider createDescriptor() {
		return new TutorialTabWebProvider();
	}

	public static TutorialBuilder createBuilder(Composite parent, TutorialType type, String title) {
		return new TutorialBuilder(parent, type, title);
	}

	/**
	 * Fields are copied before createBrowser runs because the listeners registered there keep this
	 * tab. The browser must exist before loadTutorialPage, which writes the page into it.
	 */
	InAppTutorialTab(TutorialBuilder builder) {
		super(builder.parent, SWT.NONE);
		type = builder.type;
		title = builder.title;
		subtitle = builder.subtitle;
		video = builder.video;
		steps = builder.steps;
		origin = builder.origin;
		this.setLayout(GridLayoutBuilder.create().build());
		this.setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));
		browser = createBrowser();
		loadTutorialPage();
		// Persists the last known checkbox state whenever this composite is disposed, whatever
		// caused the disposal.
		this.addDisposeListener(e -> {
			type.saveTutorialDontShowAgain(dontShowAgain);
		});
	}

	@NotNull
	private Browser createBrowser() {
		browser = BrowserFactory.create(this);
		if(ThemeSettings.INSTANCE.hideBrowserUntilLoaded())
			browser.setVisible(false);

		// On Windows the browser is hidden while this tab is resized and shown again once the browser itself is resized
		if (Platform.isWindows()) {
			this.addControlListener(new HideTutorialOnResizeListener(this));
			browser.addControlListener(new ShowTutorialOnResizeListener(this));
		}
		browser.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		browser.setJavascriptEnabled(true);
		browser.addMenuDetectListener(event -> {
			// Cancelling the event suppresses the browser's context menu.
			event.doit = false;
		});
		browser.addProgressListener(new ColorSelectionListener(this));
		browser.addLocationListener(new TutorialLocationListener(this));
		return browser;
	}

	private void loadTutorialPage() {
		try (
				InputStream inputStream = InAppTutorialTab.class
						.getResourceAsStream("/t3/eldanex/3ttutorial/index.html")
		) {
			String html = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
			Map<String, String> valuesMap = new HashMap<>();
			valuesMap.put("STYLING", ThemeSettings.INSTANCE.getStyling());
			valuesMap.put("JQUERY", loadJquery());
			// The delimiters make {{STYLING}} become the theme styling and {{JQUERY}} the bundled
			// jQuery source, inlined into the page. Any exception, including a failed resource
			// read, is only logged, and the browser is left without the page.
			final String html_subst = StringSubstitutor.replace(html, valuesMap, "{{", "}}");
			if (!DisplayDpi.isNullOrDisposed(browser))
				browser.setText(html_subst);
		} catch (Exception e) {
			Logger.error(e, "Unable to initialize tutorial page.");
		}
	}

	final void openExternalLink(String uri) {
		try {
			Program.launch(uri);
		} catch (Exception e) {
			Logger.error(e, "Failed to open a link from the tutorial page.");
		}
	}
	private void logBrowserError(Throwable e) {
		Logger.error(e,"interaction with the browser component has failed.");
	}

	private String loadJquery() throws IOException {
		try (InputStream inputStream = InAppTutorialTab.class
				.getResourceAsStream("/t3/eldanex/quickstart/scripts/jquery.js")) {
			return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
		}
	}

	/**
	 * The script runs later through asyncExec, so the browser is checked again inside the runnable
	 * because it can be disposed in between. A script is skipped while the browser text is empty.
	 * Each successful run also makes visible a browser that was hidden until loaded.
	 */
	final void executeScript(String s) {
		if (isDisposed())
			return;
		Display display = getDisplay();
		if (display.isDisposed())
			return;
		display.asyncExec(() -> {
			try {
				if (DisplayDpi.isNullOrDisposed(browser))
					return;
				if (StringUtils.isNotEmpty(browser.getText())) {
					browser.evaluate(s);
					if (ThemeSettings.INSTANCE.hideBrowserUntilLoaded())
						browser.setVisible(true);
				}
			} catch (Exception e) {
				logBrowserError(e);
			}
		});
	}

	/**
	 * Values go into single-quoted JavaScript strings as they are, so they must not contain a raw
	 * single quote. The reschema texts write &#39; instead. Null becomes ''.
	 */
	void appendOrigin(StringBuilder builder) {
		builder.append("setTutorialOrigin('" + Strings.nullToEmpty(origin) +"');");
	}

	final void appendTitle(StringBuilder builder) {
		builder.append("updateTitle('" + Strings.nullToEmpty(title) +"');");
	}

	final void appendSubtitle(StringBuilder builder) {
		builder.append("updateSubtitle('" + Strings.nullToEmpty(subtitle) +"');");
	}

	void appendVideo(StringBuilder builder) {
		// The value is not quoted, so null and an empty video both give updateTutorialVideo();
		// while a value x would give updateTutorialVideo(x);.
		builder.append("updateTutorialVideo(" + Strings.nullToEmpty(video) +");");
	}

	void appendSteps(StringBuilder builder) {
		StringBuilder builder1 = new StringBuilder("updateSteps([");
		Function<TutorialStep, String> toText = new Function<>() {
			@Override
			public String apply(TutorialStep s) {
				// Each step becomes an object literal, e.g. {title:'Run Reschema:', text:'Once
				// ready, ...'}. The objects are joined with commas, so an empty step list gives
				// updateSteps([]);.
				return "{title:'" + s.getTitle() +"', text:'" + s.getDescription() +"'}";
			}
		};
		builder1.append(steps.stream().map(toText).collect(Collectors.joining(",")));
		builder1.append("]);");
		builder.append(builder1.toString());
	}

	final void appendButtonText(StringBuilder builder) {
		builder.append("updateButtonText('" + "Close" +"');");
	}

	final void appendCheckbox(StringBuilder builder) {
		builder.append(checkboxScript(dontShowAgain));
	}

	private String checkboxScript(boolean checked) {
		return "updateCheckbox(" + checked +");";
	}

	final void handleTutorialLink(String link) {
		if ("getstarted".equals(link)) {
			close(true);
		} else {
			// Other links are read as name?key=value. For dont-show-again?checked=false the name
			// is dont-show-again, and the text after the last = parses to false.
			// Boolean.parseBoolean yields true only for "true" in any letter case, and names other
			// than dont-show-again change nothing.
			String[] queryParams = link.split("\\?");
			String tabName = queryParams[0];
			boolean isDontShowAgainChecked = Boolean.parseBoolean(queryParams[1].substring(queryParams[1].lastIndexOf("=") + 1));
			if ("dont-show-again".equals(tabName)) {
				dontShowAgain = isDontShowAgainChecked;
			}
		}
	}

	@Override
	public boolean setFocus() {
		super.setFocus();
		if (!DisplayDpi.isNullOrDisposed(browser))
			browser.setFocus();
		return true;
	}

	/**
	 * Called once the tab holds this content: the tab is named after the tutorial.
	 */
	public void initialize() {
		setTitle(type.type);
	}

	public static TutorialStep createStep(String title, String description) {
		return new TutorialStep(title, description);
	}

	@Override
	public boolean close(boolean b) {
		// The argument is ignored; the tutorial type disposes the tab item it finds for this
		// tutorial.
		type.dispose();
		return true;
	}

	@Override
	public boolean canClose() {
		return false;
	}

	@Override
	public SettingsMap getDescriptor() {
		// Returns a new provider each time; its type name TutorialTabWeb lets a saved session
		// rebuild this tab from the tab's text.
		return createDescriptor();
	}
}
