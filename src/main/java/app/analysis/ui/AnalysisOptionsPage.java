/*
 * Builds and holds the analysis settings panel: a document-selection mode with a count, a flag for
 * per-index array element results, and JSON query and sort texts. The combo's item order maps by
 * index to DocumentSelection in getSelectedLimitMode, and updateControlStates uses that mode to
 * enable or disable the limit and sort fields. validateInputs checks the widgets and copies their
 * values into fields, which the getters then return, so callers must validate before reading them.
 * Each registered widget is saved under its key by saveState and written back by restore when a
 * page is rebuilt from session settings through the PageState constructor.
 */
package app.analysis.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.schema.AnalysisSource;
import t3.schema.DocumentSelection;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.SimpleGridLayouts;
import t3.utils.errors.ParseFailure;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;
import t3.utils.codec.parse.json.DocumentParser;

public final class AnalysisOptionsPage
   extends Composite
   implements SessionRestorer {
   /**
    * Analysis page that supplies the parent composite and is activated when the limit or query
    * field gains focus.
    */
   AnalysisPage owner;

   /**
    * Copied from queryText and sortText at the start of every validateInputs call, even when that
    * call then fails; empty until the first call.
    */
   protected String query = "";
   protected String sortOrder = "";
   /**
    * Starts at 100 to match the initial limit text; validateInputs only overwrites it when the
    * mode is not ALL_DOCS, and it keeps a parsed value even when a range check then rejects it.
    */
   private int documentLimit = 100;
   /**
    * Starts true like the checkbox; refreshed only once both JSON texts have parsed.
    */
   private boolean omitElements = true;
   /**
    * Chosen in buildControls from server support for random sampling and refreshed from the combo
    * by updateControlStates; validateInputs reads this field, not the combo.
    */
   private DocumentSelection limitMode;

   protected Text queryText, limitText, sortText;
   protected Combo limitCombo;
   protected Button omitElementsButton;
   protected boolean modified = false;
   /**
    * Visible exactly when sortText is disabled, which happens in random mode.
    */
   private Label sortDisabledLabel;
   /**
    * Insertion order is kept, so populate and restore visit widgets in registration order;
    * registering a second widget under an existing key replaces the first.
    */
   private final Map<String, Control> registered = new LinkedHashMap<>();

   /**
    * The context keys "parent" and "source" must match those read back by the PageState
    * constructor. A page returned by SessionRestorer.find is used as is; only a newly built page
    * gets initialize here.
    */
   public static AnalysisOptionsPage create(AnalysisPage owner, AnalysisSource analysisSource) {
      TabContext tabContext = new TabContext("parent", owner, "source", analysisSource);
      AnalysisOptionsPage page = SessionRestorer.find(AnalysisOptionsPage.class, tabContext);
      if (page == null) {
         page = new AnalysisOptionsPage(owner, analysisSource);
         page.initialize();
      }
      return page;
   }

   private AnalysisOptionsPage(AnalysisPage owner, AnalysisSource analysisSource) {
      super(owner.parentComposite, SWT.NONE);
      this.owner = owner;

      setLayout(GridLayoutBuilder.newBuilder()
                                 .build());

      buildControls(this, analysisSource);
   }

   private static final String pageName = "AnalysisOptionsPage";

   /**
    * Rebuilds the controls through the main constructor with the page and source taken from the
    * context, then applies saved widget values and recomputes enabled states, so a restored combo
    * index also drives limitMode.
    */
   private AnalysisOptionsPage(PageState pageState, TabContext tabContext) {
      this((AnalysisPage) tabContext.get("parent"), (AnalysisSource) tabContext.get("source"));
      restore();
      updateControlStates();
   }

   /**
    * Lays out two sections: a four-column row reading "Analyze [combo] [count] documents", and an
    * options area with the checkbox and a two-column grid for query, sort and the hint that
    * explains a disabled sort field.
    */
   private void buildControls(final Composite parent, AnalysisSource analysisSource) {
      Composite analysisSourceComposite = new Composite(parent, SWT.NONE);
      analysisSourceComposite.setLayoutData(GridDataBuilder.newFillBuilder()
                                                           .grab(true, false)
                                                           .build());
      analysisSourceComposite.setLayout(GridLayoutBuilder.newBuilderWithMargins()
                                                         .margins(8, 8, 5, 10)
                                                         .build());

      Label analysisSourceLabel = new Label(analysisSourceComposite, SWT.NONE);
      analysisSourceLabel.setLayoutData(GridDataBuilder.newBuilder()
                                                       .alignment(SWT.FILL, SWT.CENTER)
                                                       .grab(true, false)
                                                       .padding(0, 5)
                                                       .build());
      analysisSourceLabel.setText("Analysis source:");
      analysisSourceLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

      Composite analysisSourceOptionsComposite = new Composite(analysisSourceComposite, SWT.NONE);
      analysisSourceOptionsComposite.setLayoutData(GridDataBuilder.newFillBuilder()
                                                                 .grab(true, false)
                                                                 .padding(0, 10)
                                                                 .build());
      analysisSourceOptionsComposite.setLayout(SimpleGridLayouts.grid(4));

      Label analysisLimitLabel = new Label(analysisSourceOptionsComposite, SWT.NONE);
      analysisLimitLabel.setText("Analyze");

      limitCombo = TextFactory.comboFactory.create(analysisSourceOptionsComposite);
      limitCombo.addSelectionListener(new ResultSelectionAdapter(this));

      limitText = TextFactory.textManualRedrawFactory.create(analysisSourceOptionsComposite);
      limitText.setLayoutData(GridDataBuilder.newBuilder()
                                             .alignment(SWT.FILL, SWT.CENTER)
                                             .grab(true, false)
                                             .build());
      // Matches the documentLimit default of 100.
      limitText.setText("100");
      limitText.addFocusListener(new PageFocusListener(this));
      // Registration keys are the names in saved settings, so renaming one stops values saved
      // under the old name from being restored.
      register(limitText, "documentLimit");

      Label analyzeLabel2 = new Label(analysisSourceOptionsComposite, SWT.NONE);
      analyzeLabel2.setText("documents");
      analyzeLabel2.setLayoutData(GridDataBuilder.newBuilder()
                                                 .alignment(SWT.FILL, SWT.CENTER)
                                                 .grab(true, false)
                                                 .build());

      DisplayDpi.addVerticalSpace(parent);

      Composite optionsComposite = new Composite(parent, SWT.NONE);
      optionsComposite.setLayoutData(GridDataBuilder.newFillBuilder()
                                                    .grab(true, true)
                                                    .build());
      optionsComposite.setLayout(GridLayoutBuilder.newBuilderWithMargins()
                                                  .margins(8, 8, 5, 8)
                                                  .build());

      Label optionsLabel = new Label(optionsComposite, SWT.NONE);
      optionsLabel.setLayoutData(GridDataBuilder.newBuilder()
                                                .alignment(SWT.FILL, SWT.CENTER)
                                                .grab(true, false)
                                                .padding(0, 5)
                                                .build());
      optionsLabel.setText("Analysis options:");
      optionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

      omitElementsButton = new Button(optionsComposite, SWT.CHECK);
      omitElementsButton.setText("Omit individual array elements");
      omitElementsButton.setLayoutData(GridDataBuilder.newBuilder()
                                                      .alignment(SWT.FILL, SWT.CENTER)
                                                      .span(4, 1)
                                                      .padding(0, 10)
                                                      .grab(true, false)
                                                      .build());
      omitElementsButton.setSelection(true);
      register(omitElementsButton, "omitElements");
      omitElementsButton.addSelectionListener(new ResultSelectionAdapter(this));

      Label lblNewLabel = new Label(optionsComposite, SWT.NONE);
      lblNewLabel.setText("Base analysis on the following query:");
      lblNewLabel.setLayoutData(GridDataBuilder.newFillBuilder()
                                               .alignment(SWT.FILL, SWT.CENTER)
                                               .grab(true, false)
                                               .span(4, 1)
                                               .padding(0, 20)
                                               .build());

      Composite footerComp = new Composite(optionsComposite, SWT.NONE);
      footerComp.setLayoutData(GridDataBuilder.newFillBuilder()
                                              .span(4, 1)
                                              .grab(true, false)
                                              .alignment(SWT.FILL, SWT.CENTER)
                                              .build());
      footerComp.setLayout(GridLayoutBuilder.newBuilderWithMargins()
                                            .margins(5, 5, 5, 5)
                                            .numColumns(2)
                                            .build());

      Label lblNewLabel2 = new Label(footerComp, SWT.NONE);
      lblNewLabel2.setText("Query Criteria:");
      lblNewLabel2.setLayoutData(GridDataBuilder.newBuilder()
                                                .alignment(SWT.FILL, SWT.CENTER)
                                                .span(1, 1)
                                                .grab(false, false)
                                                .build());

      queryText = TextFactory.textManualRedrawFactory.create(footerComp);
      queryText.setLayoutData(GridDataBuilder.newBuilder()
                                             .alignment(SWT.FILL, SWT.CENTER)
                                             .span(1, 1)
                                             .grab(true, false)
                                             .build());
      // An absent query in the source shows the empty document "{}"; the sort text below does the
      // same.
      queryText.setText(analysisSource.getQueryCriteria().orElse("{}"));
      queryText.addFocusListener(new PageFocusListener(this));
      register(queryText, "txtQuery");

      Label sortOrderLabel = new Label(footerComp, SWT.NONE);
      sortOrderLabel.setText("Sort Order:");
      sortOrderLabel.setLayoutData(GridDataBuilder.newBuilder()
                                                  .alignment(SWT.FILL, SWT.CENTER)
                                                  .span(1, 1)
                                                  .grab(false, false)
                                                  .build());

      sortText = TextFactory.textManualRedrawFactory.create(footerComp);
      sortText.setLayoutData(GridDataBuilder.newBuilder()
                                            .alignment(SWT.FILL, SWT.CENTER)
                                            .span(1, 1)
                                            .grab(true, false)
                                            .build());
      sortText.setText(analysisSource.getSortCriteria().orElse("{}"));
      sortText.addFocusListener(new ResultFocusAdapter(this));
      register(sortText, "txtSort");

      Label emptyLabel = new Label(footerComp, SWT.NONE);
      emptyLabel.setLayoutData(GridDataBuilder.newBuilder()
                                              .alignment(SWT.FILL, SWT.CENTER)
                                              .span(1, 1)
                                              .grab(false, false)
                                              .build());

      sortDisabledLabel = new Label(footerComp, SWT.NONE);
      sortDisabledLabel.setLayoutData(GridDataBuilder.newBuilder()
                                                     .alignment(SWT.FILL, SWT.CENTER)
                                                     .span(1, 1)
                                                     .grab(true, false)
                                                     .build());
      sortDisabledLabel.setText("The sort field is disabled because of the random option");
      // Hidden until random mode disables the sort field.
      sortDisabledLabel.setVisible(false);

      // Item indices 0 to 3 must stay in step with the switch in getSelectedLimitMode; adding or
      // reordering items changes which mode an index means.
      limitCombo.add("All (matching)");
      limitCombo.add("First");
      limitCombo.add("Last");

      // Random sampling is only offered for servers of version 3.2 or later
      boolean randomOptionSupported = analysisSource.getServerVersion()
                                                    .map(serverVersion -> serverVersion.isAtLeast(ServerVersion.of(3, 2)))
                                                    .orElse(false);
      // With random sampling available the combo starts on index 3 with the sort field disabled
      // and its hint shown; otherwise it starts on index 1, First, and sort stays enabled.
      if (randomOptionSupported) {
         limitCombo.add("Random");
         limitCombo.select(3);
         limitMode = DocumentSelection.RANDOM_DOCS;
         sortText.setEnabled(false);
         sortDisabledLabel.setVisible(true);
      } else {
         limitCombo.select(1);
         limitMode = DocumentSelection.FIRST_DOCS;
      }
      register(limitCombo, "analysisLimit");
   }

   /**
    * Re-reads the mode from the combo and applies its rules: the count is disabled only for
    * ALL_DOCS and sort only for RANDOM_DOCS. Example: choosing "Last" (index 2) enables both
    * fields and hides the hint; choosing "All (matching)" disables only the count.
    */
   final void updateControlStates() {
      limitMode = getSelectedLimitMode();
      limitText.setEnabled(limitMode != DocumentSelection.ALL_DOCS);
      sortText.setEnabled(limitMode != DocumentSelection.RANDOM_DOCS);
      sortDisabledLabel.setVisible(!sortText.getEnabled());
   }

   /**
    * No selection gives index -1 and falls to the default, ALL_DOCS, as does any index past 3.
    */
   private DocumentSelection getSelectedLimitMode() {
      switch (limitCombo.getSelectionIndex()) {
         case 0:
            return DocumentSelection.ALL_DOCS;
         case 1:
            return DocumentSelection.FIRST_DOCS;
         case 2:
            return DocumentSelection.LAST_DOCS;
         case 3:
            return DocumentSelection.RANDOM_DOCS;
         default:
            return DocumentSelection.ALL_DOCS;
      }
   }

   /**
    * Checks run in the order query, sort, then count; the first failure shows an error dialog,
    * moves focus to the offending field and returns false, leaving later fields unchecked and
    * their stored values unchanged. Examples with mode First: count "abc" fails parsing, "0" fails
    * the positive check, "2000000" passes; with mode Random, "2000000" fails the 1,000,000 cap.
    */
   boolean validateInputs() {
      query = queryText.getText();
      sortOrder = sortText.getText();

      DocumentParser parser = new DocumentParser();
      try {
         parser.parse(query, false);
      } catch (ParseFailure e) {
         MessageDialogs.showError(getShell(), "Invalid Query", e);
         queryText.setFocus();
         // A collapsed selection at the offset reported by the parse failure puts the caret at
         // that position in the text.
         queryText.setSelection(e.getOffset(), e.getOffset());
         return false;
      }

      // Sort is not parsed in random mode, where its field is disabled.
      if (limitMode != DocumentSelection.RANDOM_DOCS) {
         try {
            parser.parse(sortOrder, false);
         } catch (ParseFailure e) {
            MessageDialogs.showError(getShell(), "Invalid Sort", e);
            sortText.setFocus();
            sortText.setSelection(e.getOffset(), e.getOffset());
            return false;
         }
      }

      omitElements = omitElementsButton.getSelection();

      // In ALL_DOCS mode the count field is ignored, so its text may be anything.
      if (limitMode != DocumentSelection.ALL_DOCS) {
         try {
            documentLimit = Integer.parseInt(limitText.getText());
         } catch (NumberFormatException e) {
            MessageDialogs.showError(getShell(), "Invalid Limit", "Invalid number of documents", e);
            limitText.setFocus();
            return false;
         }

         // Zero and negative counts are rejected for every limited mode.
         if (documentLimit <= 0) {
            MessageDialogs.showError(getShell(), "Invalid Limit", "Invalid number of documents");
            limitText.setFocus();
            return false;
         }

         // The cap applies only to random sampling; First and Last accept any positive int.
         if (documentLimit > 1000000 && limitMode == DocumentSelection.RANDOM_DOCS) {
            MessageDialogs.showError(getShell(), "Invalid Limit", "For random sampling, the limit cannot exceed 1,000,000");
            limitText.setFocus();
            return false;
         }
      }

      return true;
   }

   /**
    * Returns the mode as last set by buildControls or updateControlStates.
    */
   public DocumentSelection getLimitMode() {
      return limitMode;
   }

   /**
    * Returns the value captured by the last validateInputs call, not the live text.
    */
   public String getQuery() {
      return query;
   }

   public String getSortOrder() {
      return sortOrder;
   }

   public int getDocumentLimit() {
      return documentLimit;
   }

   public boolean isOmitElements() {
      return omitElements;
   }

   /**
    * Changes only the stored value; queryText keeps its text, and the next validateInputs replaces
    * this value with that text.
    */
   public void setQuery(String query) {
      this.query = query;
   }

   public static String getSubordinateStateKey() {
      return "analysisOptionsPage";
   }

   /**
    * Each call builds a new PageState from the widgets' current values, not from the validated
    * fields.
    */
   public final PageState toState() {
      PageState pageState = new PageState();
      populate(pageState);
      return pageState;
   }

   @Override
   public SettingsMap saveState() {
      return toState();
   }

   /**
    * Saves and restores the widget's value under the key.
    */
   private void register(Control widget, String key) {
      registered.put(key, widget);
   }

   /**
    * Applies the combo-dependent enabled states to a newly built page.
    */
   private void initialize() {
      updateControlStates();
   }

   /**
    * Writes the values of the registered widgets: texts as text, check boxes as boolean, combos as the
    * selected index.
    */
   private void populate(SettingsMap state) {
      // Controls of other types are skipped, so only Text, Button and Combo widgets are saved.
      registered.forEach((key, widget) -> {
         if (widget instanceof Text) {
            state.put(key, ((Text) widget).getText());
         } else if (widget instanceof Button) {
            state.put(key, ((Button) widget).getSelection());
         } else if (widget instanceof Combo) {
            state.put(key, ((Combo) widget).getSelectionIndex());
         }
      });
   }

   /**
    * Sets the registered widgets from the state being restored.
    */
   private void restore() {
      SettingsMap state = SessionRestorer.getCurrentSettings();
      registered.forEach((key, widget) -> {
         // A missing key gives null and a value of the wrong type matches no branch; either way
         // the widget keeps its built value. Any Number is accepted for a combo index and narrowed
         // with intValue.
         Object value = state.get(key);
         if (value instanceof String && widget instanceof Text) {
            ((Text) widget).setText((String) value);
         } else if (value instanceof Boolean && widget instanceof Button) {
            ((Button) widget).setSelection((Boolean) value);
         } else if (value instanceof Number && widget instanceof Combo) {
            ((Combo) widget).select(((Number) value).intValue());
         }
      });
   }
}
