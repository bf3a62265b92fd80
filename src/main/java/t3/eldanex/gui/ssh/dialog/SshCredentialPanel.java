/*
 * Provides a settings page that lists SSH profiles in a filterable table, with buttons to add,
 * delete, edit and assign them to connections. Each button goes through a small listener class
 * back into a method here. That method opens a dialog, calls the credential manager with this
 * tab's telemetry source tag, and reloads the table. Manager failures are shown in an error dialog
 * and logged. The delete, edit and assign buttons are enabled only while a table row is selected.
 */
package t3.eldanex.gui.ssh.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import t3.eldanex.gui.ssh.credential.SshCredentialManager;
import t3.eldanex.gui.credential.SshProfile;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.Connection2;
import t3.utils.connman.repository.CollectionConfig;
import t3.utils.gui.FilterChangeListener;
import t3.utils.gui.NonThemedWidget;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.common.settings.SettingsPanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class SshCredentialPanel extends SettingsPanel {

  /**
   * The telemetry source tag passed with every manager call from this panel.
   */
  private static final String registeredFrom = "sshCredentialTab";

  private final SshCredentialManager credentialStore;
  private NonThemedWidget filterField;
  private ProfileTable profileTable;
  private Button assignButton;
  private Button deleteButton;
  private Button editButton;

  public SshCredentialPanel(Composite parent, SshCredentialManager credentialStore) {
    super(parent);
    this.credentialStore = credentialStore;
    // Controls must exist before loadProfiles, which writes to the table.
    createControls(parent);
    loadProfiles();
  }

  private void createProfileTable(Composite parent) {
    // The table is filled once at creation and again by loadProfiles in the constructor.
    profileTable = new ProfileTable(parent, 300, 220);
    profileTable.setProfiles(ProfileTable.rowsForAll(credentialStore));
    profileTable.getTable().addSelectionListener(new ProfileSelectionListener(this));
  }

  private void createFilterField(Composite parent) {
    filterField = new NonThemedWidget(parent, "Filter profiles",
            SWT.SEARCH | SWT.ICON_SEARCH | SWT.BORDER);
    filterField.setToolTipText("Filter profiles");
    filterField.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .build());
    filterField.setBackground(parent.getBackground());

    // Unlike loadProfiles, the filter path lists only the names matching the typed text.
    filterField.addFilterListener((FilterChangeListener) () -> {
      // Ignores filter events that arrive before the table exists; an empty filter lists every profile.
      if (profileTable != null)
        profileTable.setProfiles(ProfileTable.rowsForName(credentialStore, filterField.getText()));
    });

    filterField.addFocusListener(new FocusRefreshListener(this));
  }

  private void createActionButtons(Composite parent) {
    Composite buttonBar = new Composite(parent, SWT.NONE);
    // Spans two columns and aligns to the end, so the buttons sit at the right edge.
    buttonBar.setLayoutData(GridDataBuilder.createSpanned()
            .span(2, 1)
            .align(SWT.END, SWT.CENTER)
            .grab(true, false)
            .build());
    // Four columns, one for each button.
    buttonBar.setLayout(GridLayoutBuilder.create()
            .columns(4)
            .spacing(10, 10)
            .build());

    // The add button is always enabled, so it is not kept in a field.
    createButton(buttonBar, "Add Profile", new AddProfileListener(this));
    deleteButton = createButton(buttonBar, "Delete Profile", new DeleteProfileListener(this));
    editButton = createButton(buttonBar, "Edit Profile", new EditProfileListener(this));
    assignButton = createButton(buttonBar, "Assign to Connections", new AssignConnectionsListener(this));
    // Sets the initial states, which needs the table to exist; createControls builds the table
    // before the buttons for this reason.
    updateButtonStates();
  }


  private Button createButton(Composite parent, String text, SelectionListener listener) {
    Button _btn = new Button(parent, SWT.PUSH);
    _btn.setText(text);
    _btn.addSelectionListener(listener);
    return _btn;
  }

  private void showError(String message) {
    MessageDialogs.showError(MainWindow.getShell(), "Operation Failed",
            message);
    Logger.error(message);
  }

  final void updateButtonStates() {
    // All three buttons depend on having a selected row.
    deleteButton.setEnabled(profileTable.hasSelection());
    editButton.setEnabled(profileTable.hasSelection());
    assignButton.setEnabled(profileTable.hasSelection());
  }

  private Composite createSection(Composite parent) {
    Composite section = new Composite(parent, SWT.NONE);
    section.setLayout(GridLayoutBuilder.createBasic().margins(10, 10).build());
    section.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .build());
    return section;
  }

  @Override
  protected void createControls(Composite parent) {
    // contentPanel is the field inherited from SettingsPanel.
    contentPanel = new Composite(parent, SWT.NONE);
    contentPanel.setLayout(GridLayoutBuilder.createBasic()
            .spacing(0, 0)
            .margins(25, 0)
            .build());
    contentPanel.setLayoutData(GridDataBuilder.create()
            .grab(true, false)
            .build());

    Composite headerSection = new Composite(contentPanel, SWT.NONE);
    headerSection.setLayout(GridLayoutBuilder.createBasic()
            .margins(10, 10)
            .build());

    Label headerLabel = new Label(headerSection, SWT.NONE);
    headerLabel.setLayoutData(GridDataBuilder.create().hint(0, 10).build());
    headerLabel.setText("Update your SSH profiles for all connections below.");
    // The bold font is built from a copy of the label's font data with the style changed, then
    // made on the main shell's display.
    FontData[] fontData = headerLabel.getFont().getFontData();
    for (FontData font : fontData) {
      font.setStyle(SWT.BOLD);
    }
    headerLabel.setFont(new Font(MainWindow.getShell().getDisplay(), fontData));

    // Add help text
    Label helpText = new Label(headerSection, SWT.NONE);
    helpText.setLayoutData(GridDataBuilder.create().hint(0, 10).build());
    helpText.setText("Manage your SSH profiles so that you can use common credentials for multiple connections.");

    Composite profileSection = createSection(contentPanel);

    // Add controls
    createFilterField(profileSection);
    createProfileTable(profileSection);
    createActionButtons(createSection(contentPanel));
  }

  @Override
  protected void loadProfiles() {
    // Reloads every profile and ignores any text in the filter field.
    profileTable.setProfiles(ProfileTable.rowsForAll(credentialStore));
  }

  @Override
  public void refresh() {
    profileTable.setProfiles(ProfileTable.rowsForAll(credentialStore));
  }

  final void addProfile() {
    // The dialog receives the current set of names along with a new blank profile.
    SshProfileDialog dialog = new SshProfileDialog(MainWindow.getShell(), credentialStore.credentialNames());
    if (dialog.open() == Window.OK && dialog.getCredential() != null) {
      try {
        // A profile saved with no tunnel hosts gets "localhost" added.
        if (dialog.getCredential().getTunnel().getHosts().isEmpty())
          dialog.getCredential().getTunnel().addHost("localhost");
        credentialStore.createCredential(dialog.getCredential(), registeredFrom);
      } catch (Exception e) {
        showError(e.getMessage());
      }
      // Runs only after OK with a profile, even when creation failed, so the table always reflects
      // the store.
      loadProfiles();
    }
  }

  final void deleteProfile() {
    String credentialName = profileTable.getSelectedName();
    if (credentialName == null) {
      return;
    }

    // For the confirmation text, a count of 1 reads "1 connection" and any other count reads, for
    // example, "0 connections".
    SshProfile credential = (SshProfile) credentialStore.getCredential(credentialName);
    if (credential == null) {
      Logger.error("Failed to find credential with the name "
              + credentialName + ".");

    } else if (MessageDialogs.confirm(MainWindow.getShell(),
            "Delete SSH Profile",
            "You are about to permanently delete " + credential.getName()
                    + " SSH Profile that currently has "
                    + credentialStore.countConnections(credential.getName())
                    + (credentialStore.countConnections(credential.getName()) == 1
                    ? " connection " : " connections ")
                    + "assigned to it.\n\n"
                    + "Are you sure you wish to proceed?", "Confirm")) {
      try {
        credentialStore.deleteCredential(credential, registeredFrom);
      } catch (Exception e) {
        showError(e.getMessage());
      }
    }
    // Reloads on every path after a selection, including a cancelled confirm and a missing
    // profile.
    loadProfiles();
  }

  final void editProfile() {
    String profileName = profileTable.getSelectedName();
    if (profileName == null) {
      return;
    }

    // Works on a copy, and the dialog gets a second copy, so this one keeps the stored values for
    // the equality check below.
    SshProfile credential =
            SshProfile.copy((SshProfile) credentialStore.getCredential(profileName));
    if (credential == null) {
      Logger.debug("Failed to find credential with the name " + profileName + ".");
      loadProfiles();
      return;
    }

    SshProfileDialog dialog = new SshProfileDialog(MainWindow.getShell(),
            SshProfile.copy(credential),
            credentialStore.credentialNames(),
            describeUsage(profileName));
    // A dialog result equal to the original is not saved.
    if (dialog.open() == Window.OK &&
            dialog.getCredential() != null &&
            !credential.equals(dialog.getCredential())) {
      try {
        if (dialog.getCredential().getTunnel().getHosts().isEmpty())
          dialog.getCredential().getTunnel().addHost("localhost");
        // Passing the original name lets the manager detect a rename.
        credentialStore.updateCredential(credential.getName(),
                dialog.getCredential(),
                registeredFrom);
      } catch (Exception e) {
        showError(e.getMessage());
      }
    }
    loadProfiles();
  }

  private String describeUsage(String credentialName) {
    String usage = null;
    // Builds the usage text. One connection that the repository knows gives its name, such as
    // "db1.". One unknown connection gives "1 connections.", none gives "0 connections.", and
    // three give "3 connections.". The text is never empty, so the dialog opens in edit mode.
    List connections = credentialStore.getConnectionsOf(credentialName);
    if (connections.size() == 1) {
      Connection2 connection = (Connection2) ConnectionManager.getInstance().connections()
              .findById((UUID) connections.get(0));
      if (connection != null) {
        usage = connection.getName() + ".";
      }
    }

    if (connections.isEmpty()) {
      usage = "0 connections.";
    }
    if (usage == null) {
      usage = connections.size() + " connections.";
    }

    return usage;
  }

  final void assignToConnections() {
    String credentialName = profileTable.getSelectedName();
    if (credentialName == null) {
      return;
    }

    SshProfile credential = SshProfile.copy((SshProfile) credentialStore.getCredential(credentialName));
    if (credential == null) {
      Logger.debug("Failed to find credential with the name "
              + credentialName + ".");
    } else {
      AssignConnectionsDialog dialog = new AssignConnectionsDialog(MainWindow.getShell());
      dialog.setProfile(credential);
      if (dialog.open() != Window.OK) {
        return;
      }

      // The selection can mix single connections and groups.
      List<ConnectionInfo> connectionNames = dialog.getSelectedConnections();
      if (connectionNames == null || connectionNames.isEmpty()) {
        return;
      }

      // A mutable list is used so that group members can be appended below.
      List connections = new ArrayList(connectionNames.stream().filter(x -> !x.isGroup()).toList());
      List groupNames = connectionNames.stream().filter(ConnectionInfo::isGroup).toList();

      CollectionConfig collectionConfig = ConnectionManager.getInstance().connections();
      // Each selected group is expanded and its non-group members are added. A connection chosen
      // both directly and through a group appears twice, and the second pass is skipped because it
      // is already assigned.
      for (Connection2 group : (List<Connection2>) collectionConfig.resolveAll(groupNames)) {
        connections.addAll(collectionConfig.expand(group, true).stream()
                .filter(x -> !x.isGroup())
                .toList());
      }

      try {
        // Sends one batch, so at most one assign event is logged.
        credentialStore.assignCredentialToConnections(credential, connections, registeredFrom);
      } catch (Exception e) {
        showError(e.getMessage());
      }
      loadProfiles();
    }
  }
}
