/*
 * Builds a form for 2D, 2D sphere and, on older servers, geo haystack index options, and keeps it
 * in step with the GeoOptions held by an IndexModel. create lays out the widgets and then calls
 * loadFromModel to copy the model's values into them. After that, each edit triggers saveToModel,
 * which parses every field back into GeoOptions and fires one change notification. The updating
 * flag guards both directions: while it is set, modify events caused by loading are ignored, so
 * the model is not overwritten mid-load.
 */
package t3.eldanex.gui.geo;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.model.GeoOptions;
import app.utils.NumberFormatter;
import app.utils.Platform;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontIds;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;

public class GeoOptionsPanel {

  /**
   * Width hint for the field labels so the sections line up; Linux gets 110 instead of 100.
   */
  private static final int labelWidth = Platform.isLinux() ? 110 : 100;

  private Composite container;

  private Text lowerBoundText;
  private Text upperBoundText;
  private Text bitPrecisionText;
  private Combo sphereVersionCombo;
  private Text bucketSizeText;

  private IndexModel model;
  /**
   * True while values are being written into widgets. saveToModel returns at once while it is set,
   * because setText on a field fires its modify listener.
   */
  private boolean updating;

  /**
   * Must run before loadFromModel or saveToModel, since it assigns the model and the widget fields
   * they use. The model's server version decides which widgets exist: a model reporting 4.9.0 or
   * later gets no bucket size field.
   */
  public Composite create(IndexModel model, Composite parent) {
    this.model = model;
    // Kept set through the whole build so listeners attached below cannot push half-built state
    // into the model.
    updating = true;

    container = new Composite(parent, SWT.NONE);
    container.setLayout(GridLayoutBuilder.create().margins(0, 10).spacing(5, 5).build());
    container.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

    Label label;
    Composite section;

    label = new Label(container, SWT.NONE);
    label.setLayoutData(GridDataBuilder.create().span(3, 1).build());
    label.setText("Geo options");
    label.setFont(FontFactory.getFont(FontIds.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    section = new Composite(container, SWT.NONE);
    section.setLayout(GridLayoutBuilder.create().columns(3).margins(5, 8).build());
    section.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

    label = new Label(section, SWT.NONE);
    label.setLayoutData(GridDataBuilder.create().span(3, 1).build());
    label.setText("2D");
    label.setFont(FontFactory.getFont(FontIds.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    label = new Label(section, SWT.NONE);
    label.setLayoutData(GridDataBuilder.create().indent(25, -1).hint(labelWidth, -1).build());
    label.setText("Lower bound:");
    lowerBoundText = (Text) TextFactory.DEFAULT.create(section);
    lowerBoundText.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
    // Each text field saves the whole form on every keystroke, not just its own value.
    lowerBoundText.addModifyListener(event -> saveToModel());

    DisplayDpi.addHelp(section,
        "By default, a 2d index assumes longitude and latitude and has boundaries of "
        + "-180 inclusive and 180 non-inclusive. If documents contain coordinate data "
        + "outside of the specified range, MongoDB returns an error.\n\n"
        + "You can build a 2d geospatial index with a location range other than "
        + "the default by specifying a different lower and upper bound.",
        400);

    label = new Label(section, SWT.NONE);
    label.setLayoutData(GridDataBuilder.create().indent(25, -1).hint(labelWidth, -1).build());
    label.setText("Upper bound:");
    upperBoundText = (Text) TextFactory.DEFAULT.create(section);
    upperBoundText.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
    upperBoundText.addModifyListener(event -> saveToModel());

    DisplayDpi.addHelp(section,
        "By default, a 2d index assumes longitude and latitude and has boundaries of "
        + "-180 inclusive and 180 non-inclusive. If documents contain coordinate data "
        + "outside of the specified range, MongoDB returns an error.\n\n"
        + "You can build a 2d geospatial index with a location range other than "
        + "the default by specifying a different lower and upper bound.",
        400);

    label = new Label(section, SWT.NONE);
    label.setLayoutData(GridDataBuilder.create().indent(25, -1).hint(labelWidth, -1).build());
    label.setText("Bit precision:");
    bitPrecisionText = (Text) TextFactory.DEFAULT.create(section);
    bitPrecisionText.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
    bitPrecisionText.addModifyListener(event -> saveToModel());

    DisplayDpi.addHelp(section,
        "By default, a 2d index on legacy coordinate pairs uses 26 bits of precision, "
        + "which is roughly equivalent to 60 centimeters of precision using the default "
        + "range of -180 to 180. Precision is measured by the size in bits of the geohash "
        + "values used to store location data. You can configure geospatial indexes with "
        + "up to 32 bits of precision.",
        400);

    section = new Composite(container, SWT.NONE);
    section.setLayout(GridLayoutBuilder.create().margins(5, 8).columns(3).build());
    section.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

    label = new Label(section, SWT.NONE);
    label.setLayoutData(GridDataBuilder.create().span(3, 1).build());
    label.setText("2D sphere");
    label.setFont(FontFactory.getFont(FontIds.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    label = new Label(section, SWT.NONE);
    label.setLayoutData(GridDataBuilder.create().indent(25, -1).hint(labelWidth, -1).build());
    label.setText("Sphere version:");
    sphereVersionCombo = new Combo(section, SWT.READ_ONLY);
    sphereVersionCombo.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
    // The item index equals the sphere version number: index 0 means no explicit version, and
    // indexes 1 and 2 are versions 1 and 2.
    sphereVersionCombo.setItems(new String[] {"(default)", "Version 1", "Version 2"});
    sphereVersionCombo.select(0);
    // Version 3 is offered only for servers at 3.2 or later, where it becomes index 3.
    if (model.getServerVersion().isAtLeast(ServerVersion.of(3, 2))) {
      sphereVersionCombo.add("Version 3");
    }
    sphereVersionCombo.addSelectionListener(new SphereVersionSelectionListener(this));

    DisplayDpi.addHelp(section,
        "Choose the version of the 2dsphere index. MongoDB 2.6 introduced version 2 of "
        + "2dsphere indexes. Version 2 is the default version of 2dsphere indexes "
        + "created in MongoDB 2.6.",
        400);

    // geoHaystack options are only offered for servers below 4.9.0
    if (model.getServerVersion().isBelow(ServerVersion.of(4, 9, 0))) {
      section = new Composite(container, SWT.NONE);
      section.setLayout(GridLayoutBuilder.create().margins(5, 8).columns(3).build());
      section.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

      label = new Label(section, SWT.NONE);
      label.setLayoutData(GridDataBuilder.create().span(3, 1).build());
      label.setText("Geo haystack");
      label.setFont(FontFactory.getFont(FontIds.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

      label = new Label(section, SWT.NONE);
      label.setLayoutData(GridDataBuilder.create().indent(25, -1).hint(labelWidth, -1).build());
      label.setText("Bucket size:");
      bucketSizeText = (Text) TextFactory.DEFAULT.create(section);
      bucketSizeText.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
      bucketSizeText.addModifyListener(event -> saveToModel());

      DisplayDpi.addHelp(section,
          "You must specify the bucketSize option when creating a geoHaystack index. "
          + "A bucketSize of 5 creates an index that groups location values that are "
          + "within 5 units from a specified longitude and latitude. The bucketSize "
          + "determines the granularity of the index. As of MongoDB 4.4, Bucket Size/geoHaystack is "
          + "deprecated.",
          400);
    }
    else if (model.getGeoOptions().getBucketSize() != null) {
      // When the haystack section is not built, a stored bucket size is cleared so the model holds
      // no value the form cannot show or change.
      model.getGeoOptions().setBucketSize((Double) null);
    }

    // Fills the widgets only after all of them exist, still under the updating guard.
    loadFromModel(model.getGeoOptions());

    updating = false;
    return container;
  }

  /**
   * Copies options into the widgets under the updating guard, so no saveToModel runs and no change
   * event fires. Each control is skipped when DisplayDpi reports it disposed.
   */
  public void loadFromModel(GeoOptions options) {
    updating = true;

    setTextSafely(lowerBoundText, NumberFormatter.format(options.getLowerBound()));
    setTextSafely(upperBoundText, NumberFormatter.format(options.getUpperBound()));
    setTextSafely(bitPrecisionText, NumberFormatter.format(options.getBitPrecision()));

    if (!DisplayDpi.isDisposed(sphereVersionCombo)) {
      var sphereVersion = options.getSphereVersion();
      var count = sphereVersionCombo.getItemCount();
      if (count > 0) {
        // A missing or out-of-range version falls back to the "(default)" entry. For example,
        // version 2 selects "Version 2", while null or -1 selects index 0.
        if ((sphereVersion == null) || (sphereVersion < 0) || (sphereVersion > count)) {
          sphereVersionCombo.select(0);
        }
        else {
          sphereVersionCombo.select(sphereVersion);
        }
      }
    }

    // bucketSizeText is assigned only when the haystack section was built; every use of it goes
    // through a disposed check.
    setTextSafely(bucketSizeText, NumberFormatter.format(options.getBucketSize()));

    // Read-only models get disabled controls. The bucket field is handled on its own because it
    // may not exist.
    if (model.isReadOnly()) {
      if (!DisplayDpi.isDisposed(container)) {
        if (!DisplayDpi.isDisposed(lowerBoundText) && !DisplayDpi.isDisposed(upperBoundText)
            && !DisplayDpi.isDisposed(bitPrecisionText) && !DisplayDpi.isDisposed(sphereVersionCombo)) {
          lowerBoundText.setEnabled(false);
          upperBoundText.setEnabled(false);
          bitPrecisionText.setEnabled(false);
          sphereVersionCombo.setEnabled(false);
        }
        if (!DisplayDpi.isDisposed(bucketSizeText)) {
          bucketSizeText.setEnabled(false);
        }
      }
    }

    updating = false;
  }

  /**
   * Parses each field back into GeoOptions, then fires a single change event. Blank or unparsable
   * text stores null rather than keeping the previous value: for a bound, "12.5" stores 12.5,
   * while "abc" or "" stores null.
   */
  public void saveToModel() {
    if (updating) {
      return;
    }

    if (!DisplayDpi.isDisposed(bucketSizeText)) {
      Double valueToSave = null;
      var text = bucketSizeText.getText();
      if (!StringUtils.isBlank(text)) {
        try {
          valueToSave = Double.parseDouble(text);
        }
        catch (NumberFormatException e) {
          // do nothing
        }
      }
      model.getGeoOptions().setBucketSize(valueToSave);
    }

    if (!DisplayDpi.isDisposed(sphereVersionCombo)) {
      // Maps the selected index straight to the version, so "Version 2" at index 2 stores 2.
      Integer version = sphereVersionCombo.getSelectionIndex();
      // the first entry is "(default)", which means no explicit version
      if (version == 0) {
        version = null;
      }
      model.getGeoOptions().setSphereVersion(version);
    }

    if (!DisplayDpi.isDisposed(bitPrecisionText)) {
      Integer valueToSave = null;
      var text = bitPrecisionText.getText();
      if (!StringUtils.isBlank(text)) {
        try {
          // Bit precision is parsed as an integer, so "26" stores 26 but "26.0" fails to parse and
          // stores null.
          valueToSave = Integer.parseInt(text);
        }
        catch (NumberFormatException e) {
          // do nothing
        }
      }
      model.getGeoOptions().setBitPrecision(valueToSave);
    }

    if (!DisplayDpi.isDisposed(upperBoundText)) {
      Double valueToSave = null;
      var text = upperBoundText.getText();
      if (!StringUtils.isBlank(text)) {
        try {
          valueToSave = Double.parseDouble(text);
        }
        catch (NumberFormatException e) {
          // do nothing
        }
      }
      model.getGeoOptions().setUpperBound(valueToSave);
    }

    if (!DisplayDpi.isDisposed(lowerBoundText)) {
      Double valueToSave = null;
      var text = lowerBoundText.getText();
      if (!StringUtils.isBlank(text)) {
        try {
          valueToSave = Double.parseDouble(text);
        }
        catch (NumberFormatException e) {
          // do nothing
        }
      }
      model.getGeoOptions().setLowerBound(valueToSave);
    }

    // Fired once, after all fields are written, so listeners see a complete set of options.
    model.fireChanged();
  }

  /**
   * Writes text only into a control that DisplayDpi does not report as disposed.
   */
  private void setTextSafely(Text control, String text) {
    if (DisplayDpi.isDisposed(control)) {
      return;
    }
    control.setText(text);
  }

}
