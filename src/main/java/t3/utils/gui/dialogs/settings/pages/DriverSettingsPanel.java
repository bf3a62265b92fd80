/*
 * Builds a settings page with one section each for the Oracle, DB2 and Sybase JDBC drivers, and
 * saves the driver JAR the user picks. Each section shows a searchable title and hint, then the
 * last loaded JAR name when the driver is available. Below that come a path selector with a Load
 * button and a searchable download link. The Load button's listener can call saveDriver, which
 * checks the path with JdbcDriverRegistry, loads the driver, records the file name on the driver
 * and in AppSettings, and saves settings. loadValues does nothing, so refresh leaves the sections
 * as they were built.
 */
package t3.utils.gui.dialogs.settings.pages;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.veltavio.JdbcDriver;
import app.veltavio.JdbcDriverRegistry;
import app.utils.FileFilters;
import t3.utils.gui.PathSelector;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.settings.SettingsPanel;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.FileSelectDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class DriverSettingsPanel extends SettingsPanel {
   public DriverSettingsPanel(Composite parent) {
      super(parent);
   }

   @Override
   protected void createContents(Composite parent) {
      this.contentComposite = new Composite(parent, 0);
      this.contentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(25, 0).spacing(-1, 10).create());
      this.contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      // The sections are split by an addSeparator call between each pair, which gives three
      // sections and two separators.
      this.createDriverSection(this.contentComposite, JdbcDriver.ORACLE_DRIVER);
      addSeparator(this.contentComposite);
      this.createDriverSection(this.contentComposite, JdbcDriver.DB2_DRIVER);
      addSeparator(this.contentComposite);
      this.createDriverSection(this.contentComposite, JdbcDriver.SYBASE);
   }

   private void createDriverSection(Composite parent, JdbcDriver driver) {
      Composite section = new Composite(parent, 0);
      section.setLayout(GridLayoutBuilder.fillDefaults().spacing(-1, 0).extendedMargins(0, 0, 0, 10).create());
      section.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      Composite titleComposite = new Composite(section, 0);
      titleComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(5, 5).create());
      titleComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      // Each addSearchableText supplier builds a widget and returns its text paired with that
      // widget. This lets the panel link the searchable text to the control that shows it.
      this.addSearchableText(() -> {
         Label titleLabel = new Label(titleComposite, 0);
         titleLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
         String displayName = driver.getDisplayName();
         titleLabel.setText(displayName);
         return new Pair(displayName, titleLabel);
      });
      Composite body = new Composite(section, 0);
      body.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
      body.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
      Composite hintComposite = new Composite(body, 0);
      hintComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(5, 5).numColumns(2).create());
      hintComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      this.addSearchableText(() -> {
         // The article is "an" for DB2 and Oracle and "a" for any other driver, so Sybase gets "a
         // " before its display name.
         String hint = "Select a JAR file containing a" + (!driver.equals(JdbcDriver.DB2_DRIVER) && !driver.equals(JdbcDriver.ORACLE_DRIVER) ? " " : "n ") + driver.getDisplayName() + ".";
         Label hintLabel = new Label(hintComposite, 0);
         hintLabel.setText(hint);
         hintLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
         return new Pair(hint, hintLabel);
      });
      Composite lastFileComposite = new Composite(body, 0);
      lastFileComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(5, 5).spacing(5, 5).numColumns(2).create());
      // The layout data is kept in a variable so the row can be left out of the layout when the
      // driver is unavailable. It is also passed to the Load listener.
      GridData lastFileData = GridDataBuilder.fillDefaults().grab(true, false).create();
      lastFileComposite.setLayoutData(lastFileData);
      new Label(lastFileComposite, 0).setText("Last file loaded:");
      Label lastFileLabel = new Label(lastFileComposite, 0);
      lastFileLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
      // For an available driver, the stored JAR name for its type, when it is not null, replaces
      // the driver's own file name before the label shows it.
      if (driver.checkAvailable()) {
         switch (driver) {
            case ORACLE_DRIVER:
               if (AppSettings.getInstance().getOracleDriverJar() != null) {
                  driver.setJarFileName(AppSettings.getInstance().getOracleDriverJar());
               }
               break;
            case DB2_DRIVER:
               if (AppSettings.getInstance().getDb2DriverJar() != null) {
                  driver.setJarFileName(AppSettings.getInstance().getDb2DriverJar());
               }
               break;
            case SYBASE:
               if (AppSettings.getInstance().getSybaseDriverJar() != null) {
                  driver.setJarFileName(AppSettings.getInstance().getSybaseDriverJar());
               }
         }

         lastFileLabel.setText(driver.getJarFileName());
      } else {
         // Hiding the row alone would leave an empty gap, so exclude also takes the row out of the
         // grid layout.
         lastFileComposite.setVisible(false);
         lastFileData.exclude = true;
      }

      Composite loadComposite = new Composite(body, 0);
      loadComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(5, 0).numColumns(2).create());
      loadComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      // Opens a file dialog filtered to JAR files and returns the absolute path, or null when the
      // dialog returns no file.
      Supplier pathSupplier = () -> {
         FileSelectDialog dialog = (FileSelectDialog)(new FileSelectDialog(section.getShell(), "Select JAR file")).setFilters(FileFilters.JAR_EXTENSIONS, FileFilters.JAR_FILTER_NAMES);
         File file = dialog.openFile();
         return file == null ? null : file.getAbsolutePath();
      };
      // The path callback is empty because the Load button reacts through the path change listener
      // added below.
      PathSelector pathSelector = PathSelector.builder(loadComposite, (path) -> {
      }, pathSupplier).editable(true).build();
      pathSelector.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(4, 16777216).create());
      Button loadButton = new Button(loadComposite, 8);
      loadButton.setText("Load");
      // Load starts disabled and is enabled only while the selector holds a non-empty path.
      loadButton.setEnabled(false);
      loadButton.addSelectionListener(new LoadDriverSelectionListener(this, pathSelector, driver, lastFileLabel, lastFileData, lastFileComposite));
      pathSelector.addPathChangeListener((path) -> {
         loadButton.setEnabled(!Strings.isNullOrEmpty(path));
      });
      Composite linkComposite = new Composite(body, 0);
      linkComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(5, 5).create());
      linkComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      this.addSearchableText(() -> {
         // The download page is both the href and the visible text of an anchor tag, which Link
         // shows as a clickable link.
         String linkText = "The required file should be found at: <a href=\"" + driver.getDownloadPage() + "\">" + driver.getDownloadPage() + "</a>";
         Link link = new Link(linkComposite, 64);
         link.setText(linkText);
         link.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
         link.addSelectionListener(new OpenLinkSelectionListener(this, link));
         FontData[] fontData = link.getFont().getFontData();
         if (fontData.length > 0) {
            // Creates a 10-point font from the link's first font face. The font is disposed
            // together with parent, because SWT does not free fonts created this way on its own.
            Font font = new Font(Display.getDefault(), fontData[0].getName(), 10, 0);
            parent.addDisposeListener((event) -> {
               font.dispose();
            });
            link.setFont(font);
         }

         return new Pair(linkText, link);
      });
   }

   /**
    * When the path cannot be parsed or the registry rejects the file, shows an error dialog,
    * clears the selector and returns false. Otherwise it loads the driver and stores only the file
    * name, not the full path, on the driver and in the matching AppSettings entry. It then saves
    * settings and returns true. IOException and SQLException are not caught here and pass to the
    * caller.
    */
   boolean saveDriver(PathSelector pathSelector, JdbcDriver driver) throws IOException, SQLException {
      String selectedPath = pathSelector.getPath();
      Path path;
      try {
         // Paths.get throws InvalidPathException for strings the file system cannot represent.
         // That case gets the same message as a rejected driver.
         path = Paths.get(selectedPath);
      } catch (InvalidPathException e) {
         MessageDialogs.showError(this.contentComposite.getShell(), "Invalid driver file", "The selected file, " + selectedPath + " doesn't seem to be a valid driver for " + driver.getDisplayName() + ". Please double-check your selection.");
         pathSelector.clearPath();
         return false;
      }

      if (!JdbcDriverRegistry.getInstance().isValidDriver(path, driver)) {
         MessageDialogs.showError(this.contentComposite.getShell(), "Invalid driver file", "The selected file, " + selectedPath + " doesn't seem to be a valid driver for " + driver.getDisplayName() + ". Please double-check your selection.");
         pathSelector.clearPath();
         return false;
      } else {
         JdbcDriverRegistry.getInstance().loadDriver(driver, path);
         // For example, a path ending in lib/driver.jar records just driver.jar.
         String fileName = path.getFileName().toString();
         driver.setJarFileName(fileName);
         switch (driver) {
            case ORACLE_DRIVER:
               AppSettings.getInstance().setOracleDriverJar(fileName);
               break;
            case DB2_DRIVER:
               AppSettings.getInstance().setDb2DriverJar(fileName);
               break;
            case SYBASE:
               AppSettings.getInstance().setSybaseDriverJar(fileName);
         }

         // Settings are saved only after a successful load, so a rejected file never changes the
         // stored settings.
         AppSettings.getInstance().save();
         return true;
      }
   }

   @Override
   protected void loadValues() {
   }

   @Override
   public void refresh() {
      this.loadValues();
   }
}
