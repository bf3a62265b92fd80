/*
 * Panel of collation dropdowns behind a "Use custom collation" checkbox, holding the collation as
 * a BSON Document. The useCustomCollation flag enables the dropdowns and decides whether
 * getCollationDocument returns anything. setCollation loads a document into the dropdowns, and
 * selection events fired on the combos carry their values back. After each change the result goes
 * to the registered document listeners. create reuses a panel restored from session state or
 * builds and initializes a new one, and toState saves the flag plus each dropdown's value.
 */
package eldanex.gui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.editor.collation.AlternateOptions;
import t3.eldanex.gui.editor.collation.CaseFirstOptions;
import t3.eldanex.gui.editor.collation.CollationLocales;
import t3.eldanex.gui.editor.collation.CollationStrengths;
import t3.eldanex.gui.editor.collation.MaxVariableOptions;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public final class CollationOptionsComposite
extends Composite implements SessionRestorer
{
	/**
	 * Filled in display order in the constructor; refreshState, applyState and collectParams all
	 * walk it in that order.
	 */
	private final List<CollationOption> controls;
	private final Runnable overallFocusCallback;
	boolean useCustomCollation = false;
	final Button useCustomCheckbox;
	/**
	 * Cleared and refilled in place by setCollation; getCollationDocument hands out a parsed copy,
	 * never this instance.
	 */
	final Document collationDocument = new Document();
	/**
	 * A HashSet, so registering the same listener twice keeps one entry, and notification order is
	 * unspecified.
	 */
	private final Set<Consumer<Optional<Document>>> documentListeners = new HashSet<>();
	final Set<Runnable> refreshCallbacks = new HashSet<>();
	private boolean changed;
	private final Composite optionsParent;

	private static final String NAME = "CollationOptionsComposite";


	/**
	 * SessionRestorer.restore receives the constructor arguments through a TabContext; when it
	 * returns null a new panel is built and initialize puts every dropdown on its first entry.
	 */
	public static CollationOptionsComposite create(Composite parent, int style, Runnable overallFocus)
	{
		// The keys "parent", "style" and "overallFocus" must match the ones the state constructor
		// reads back.
		final TabContext tabContext = new TabContext("parent", parent, "style", Integer.valueOf(style), "overallFocus", overallFocus);
		CollationOptionsComposite collationOptionsComposite = (CollationOptionsComposite) SessionRestorer.restore(CollationOptionsComposite.class, tabContext);
		if (collationOptionsComposite == null)
		{
			collationOptionsComposite = new CollationOptionsComposite(parent, style, overallFocus);
			collationOptionsComposite.initialize();
		}
		return collationOptionsComposite;
	}

	public CollationOptionsComposite(Composite parent, int style)
	{
		this(parent, style, null);
	}

	private CollationOptionsComposite(Composite parent, int style, final Runnable overallFocus)
	{
		super(parent, style);

		overallFocusCallback = overallFocus;

		setLayout(GridLayoutBuilder.builder().margins(0, 8).columns(2).build());
		useCustomCheckbox = DisplayDpi.createCheckbox(this);
		useCustomCheckbox.setText("Use custom collation");
		useCustomCheckbox.setLayoutData(GridDataBuilder.builder().grab(true, false).span(2, 1).build());
		useCustomCheckbox.addFocusListener(new ProfilerView(this));
		useCustomCheckbox.addSelectionListener(new CollationToggleAdapter(this));

		optionsParent = new Composite(this, SWT.NONE);
		useCustomCheckbox.addSelectionListener(new CollationSelectionAdapter(this));
		// Lets setCollation, which changes the flag without a click, bring the checkbox and the
		// enabled state back in line with it.
		refreshCallbacks.add(() -> {
			useCustomCheckbox.setSelection(useCustomCollation);
			updateControlsEnabled();
		});
		optionsParent.setLayoutData(GridDataBuilder.builder().grab(true, false).span(2, 1).build());
		optionsParent.setLayout(GridLayoutBuilder.builder().margins(20, 5).columns(2).build());

		controls = new LinkedList<>();

		CollationOption langOpt = new CollationOption(this, optionsParent, "Locale:", "locale", CollationLocales.locales, "locale");
		CollationOption strengthOpt = new CollationOption(this, optionsParent, "Strength:", "strength", CollationStrengths.getStrengthMapForDropDownOptions(), "strength");;
		CollationOption caseLevelOpt = new CollationOption(this, optionsParent, "Use Case-Level:", "caseLevel", createBooleanOptions(), "caseLevel");
		CollationOption caseFirstOpt = new CollationOption(this, optionsParent, "Case-First:", "caseFirst", CaseFirstOptions.getCaseFirstMapForDropdown(), "caseFirst");
		CollationOption numericOrderingOpt = new CollationOption(this, optionsParent, "Numeric Ordering:", "numericOrdering", createBooleanOptions(), "numericOrdering");
		CollationOption alternateOpt = new CollationOption(this, optionsParent, "Alternate:", "alternate", AlternateOptions.getAlternateMapForDropdown(), "alternate");
		CollationOption maxVariableOpt = new CollationOption(this, optionsParent, "Max-Variable:", "maxVariable", MaxVariableOptions.getMaxVariableMapForDropDown(), "maxVariable");
		CollationOption backwardsOpt = new CollationOption(this, optionsParent, "Backwards:", "backwards", createBooleanOptions(), "backwards");
		CollationOption normalizationOpt = new CollationOption(this, optionsParent, "Normalization:", "normalization", createBooleanOptions(), "normalization");

		controls.add(langOpt);
		controls.add(strengthOpt);
		controls.add(caseLevelOpt);
		controls.add(caseFirstOpt);
		controls.add(numericOrderingOpt);
		controls.add(alternateOpt);
		controls.add(maxVariableOpt);
		controls.add(backwardsOpt);
		controls.add(normalizationOpt);

		// useCustomCollation starts false, so every option begins disabled.
		updateControlsEnabled();
	}

	final void updateControlsEnabled()
	{
		for (CollationOption collationOption : controls)
		{
			collationOption.setEnabled(useCustomCollation);
		}
	}

	/**
	 * Rebuilds the panel from saved state by first running the normal constructor with the tab
	 * context's arguments, then restoring the flag when it is present.
	 */
	private CollationOptionsComposite(SessionState state, TabContext tabContext)
	{
		this((Composite) tabContext.get("parent"), ((Integer) tabContext.get("style")).intValue(), (Runnable) tabContext.get("overallFocus"));
		if (state.get("useCustomCollation") != null)
		{
			useCustomCollation = ((Boolean) state.get("useCustomCollation")).booleanValue();
		}
		// Apply default selections when the state holds only one entry
		if (state.size() == 1)
		{
			controls.forEach(control -> {
				setDefaultSelection(control.combo, control.key);
			});
			refreshDefaults();
		}
		else
		{
			applyState(state);
		}
		// Both branches end by syncing the checkbox and the options' enabled state to the restored
		// flag.
		useCustomCheckbox.setSelection(useCustomCollation);
		updateControlsEnabled();
	}

	final void markChanged()
	{
		changed = true;
	}

	/**
	 * A fresh panel starts with each dropdown on its first entry.
	 */
	void initialize()
	{
		controls.forEach(control -> setDefaultSelection(control.combo, control.key));
		refreshDefaults();
	}

	/**
	 * An empty combo is left with no selection.
	 */
	private void setDefaultSelection(Combo combo, String key)
	{
		if (combo.getItemCount() > 0)
		{
			combo.select(0);
		}
	}

	/**
	 * Takes the dropdowns' selections into the collation document.
	 */
	private void refreshDefaults()
	{
		controls.forEach(control -> control.combo.notifyListeners(SWT.Selection, null));
	}

	/**
	 * Shows the collation document in the dropdowns.
	 */
	final void refreshState()
	{
		// For a key absent from the document the option receives null.
		controls.forEach(control -> control.select(collationDocument.get(control.key)));
	}

	void applyState(SessionState state)
	{
		// collationParams maps each option key to a combo index stored as an Integer; a missing
		// key falls back to index 0.
		Map<String, Object> params = (Map<String, Object>) state.get("collationParams");
		if (params != null)
		{
			controls.stream().forEach(control -> {
				// For example, {"strength": 2} selects the third strength entry, and every combo
				// without a saved index returns to its first entry.
				control.combo.select(params.get(control.key) != null ? ((Integer) params.get(control.key)).intValue() : 0);
				// Selecting a combo programmatically fires no event in SWT, so Selection is fired
				// by hand to let the combo's listeners act on the restored choice.
				control.combo.notifyListeners(SWT.Selection, null);
			});
		}
	}

	final void fireOverallFocus()
	{
		if (overallFocusCallback != null)
		{
			overallFocusCallback.run();
		}
	}

	/**
	 * LinkedHashMap keeps insertion order, so boolean dropdowns list "(not set)", "false", "true";
	 * "(not set)" maps to an empty string rather than a Boolean.
	 */
	private Map<String, Object> createBooleanOptions()
	{
		Map<String, Object> mappings = new LinkedHashMap<>();
		mappings.put("(not set)", "");
		mappings.put("false", Boolean.FALSE);
		mappings.put("true", Boolean.TRUE);
		return mappings;
	}

	public Optional<Document> getCollationDocument()
	{
		if (useCustomCollation)
		{
			// Round-tripping through JSON yields a detached copy, so listeners cannot alter
			// collationDocument through it.
			Document mirror = Document.parse(collationDocument.toJson());
			// The copy must pass sanitize unchanged: a strength that
			// CollationStrengths.hasStrength rejects is dropped by sanitize, the two documents
			// then differ, and an empty result is returned after logging.
			if (!mirror.equals(Document.parse(sanitize(mirror).toJson())))
			{
				Logger.error("Integrity test for collation document serialization failed.");
				return Optional.empty();
			}
			return Optional.of(mirror);
		}
		return Optional.empty();
	}

	private void runRefreshCallbacks()
	{
		refreshCallbacks.forEach(Runnable::run);
	}

	final void notifyDocumentListeners()
	{
		final Optional<Document> documentOpt = getCollationDocument();
		documentListeners.forEach(l -> l.accept(documentOpt));
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void addDocumentListener(Consumer<Optional<Document>> listener)
	{
		documentListeners.add(listener);
	}

	public void setCollation(Document collation)
	{
		// Clearing first keeps keys from the previous collation out of the new one; a null
		// collation leaves the document empty and turns custom collation off.
		collationDocument.clear();
		if (null != collation)
		{
			useCustomCollation = true;
			collationDocument.putAll(sanitize(collation));
		}
		else
		{
			useCustomCollation = false;
		}
		// Dropdowns are updated before the callbacks sync the checkbox, and listeners are notified
		// last so they see the finished state; markChanged is not called on this path.
		refreshState();
		runRefreshCallbacks();
		notifyDocumentListeners();
	}

	public static String stripQuotes(String value)
	{
		// Removes any mix of ' and " characters from both ends, so 'en' and "en" both become en,
		// while quotes inside the value stay.
		return StringUtils.strip(value, "'\"");
	}

	/**
	 * Builds a new document with recognized keys only: locale, caseFirst, alternate and
	 * maxVariable are unquoted and kept only if their lookup tables accept them, strength only if
	 * hasStrength accepts it, and the four booleans are copied as they are.
	 */
	private Document sanitize(Document document)
	{
		final Document sanitized = new Document();
		Optional.ofNullable(document.getString("locale")).ifPresent(locale -> {
			final String stripped = stripQuotes(locale);
			if (CollationLocales.locales.containsValue(stripped))
			{
				sanitized.put("locale", stripped);
			}
		});
		Optional.ofNullable(document.getInteger("strength")).ifPresent(strength -> {
			if (CollationStrengths.hasStrength(strength))
			{
				sanitized.put("strength", strength);
			}
		});
		Optional.ofNullable(document.getString("caseFirst")).ifPresent(caseFirst -> {
			final String stripped = stripQuotes(caseFirst);
			if (CaseFirstOptions.hasCaseFirst(stripped))
			{
				sanitized.put("caseFirst", stripped);
			}
		});
		Optional.ofNullable(document.getBoolean("caseLevel")).ifPresent(caseLevel -> sanitized.put("caseLevel", caseLevel));
		Optional.ofNullable(document.getBoolean("numericOrdering")).ifPresent(numericOrdering -> sanitized.put("numericOrdering", numericOrdering));
		Optional.ofNullable(document.getString("alternate")).ifPresent(alternate -> {
			final String stripped = stripQuotes(alternate);
			if (AlternateOptions.hasAlternate(stripped))
			{
				sanitized.put("alternate", stripped);
			}
		});
		Optional.ofNullable(document.getString("maxVariable")).ifPresent(maxVariable -> {
			final String stripped = stripQuotes(maxVariable);
			if (MaxVariableOptions.hasMaxVariable(stripped))
			{
				sanitized.put("maxVariable", stripped);
			}
		});
		Optional.ofNullable(document.getBoolean("backwards")).ifPresent(backwards -> sanitized.put("backwards", backwards));
		Optional.ofNullable(document.getBoolean("normalization")).ifPresent(normalization -> sanitized.put("normalization", normalization));
		return sanitized;
	}

	public int[] getColumnWidths()
	{
		// Index 0 collects the widest label and index 1 the widest combo among optionsParent's
		// children.
		final int[] widths = new int[] {
			0,
			0
		};

		for (Control control : optionsParent.getChildren())
		{
			if (control instanceof Label)
			{
				// -1 is SWT.DEFAULT, so this is the control's preferred size with no width or
				// height hint.
				widths[0] = Math.max(widths[0], control.computeSize(-1, -1).x);
			}
			else if (control instanceof Combo)
			{
				widths[1] = Math.max(widths[1], control.computeSize(-1, -1).x);
			}
		}

		return widths;
	}

	/**
	 * Expects at least two entries in the layout getColumnWidths returns; labels get widths[0],
	 * and combos get widths[1] and also grab spare horizontal space.
	 */
	public void setColumnWidths(int[] widths)
	{
		for (Control control : optionsParent.getChildren())
		{
			if (control instanceof Label)
			{
				control.setLayoutData(GridDataBuilder.builder().size(widths[0], -1).build());
			}
			else if (control instanceof Combo)
			{
				control.setLayoutData(GridDataBuilder.builder().grab(true, false).size(widths[1], -1).build());
			}
		}
	}

	public void setComboWidth(int comboWidth)
	{
		for (Control control : optionsParent.getChildren())
		{
			if (control instanceof Combo)
			{
				control.setLayoutData(GridDataBuilder.builder().grab(true, false).size(comboWidth, -1).build());
			}
		}
	}

	/**
	 * Unlike updateControlsEnabled, this also disables the checkbox, and useCustomCollation is
	 * left unchanged.
	 */
	public void disableAll()
	{
		useCustomCheckbox.setEnabled(false);
		for (CollationOption collationOption : controls)
		{
			collationOption.setEnabled(false);
		}
	}

	/**
	 * Passing true enables the options even while useCustomCollation is false; a later
	 * updateControlsEnabled puts them back under the flag.
	 */
	public void setAllEnabled(final boolean enabled)
	{
		useCustomCheckbox.setEnabled(enabled);
		for (CollationOption collationOption : controls)
		{
			collationOption.setEnabled(enabled);
		}
	}

	public static String getSubordinateStateKey()
	{
		return "collationOptionsComposite";
	}

	/**
	 * Values come from each option's getValue; applyState reads these entries back as Integer
	 * combo indexes.
	 */
	public Map<String, Object> collectParams()
	{
		Map<String, Object> params = new HashMap<>();
		controls.stream().forEach(control -> params.put(control.key, control.getValue()));
		return params;
	}

	public final SessionState toState()
	{
		SessionState state = new SessionState();
		state.put("useCustomCollation", useCustomCollation);
		state.put("collationParams", collectParams());
		return state;
	}

	@Override
	public SettingsMap toSerializable()
	{
		return toState();
	}
}
