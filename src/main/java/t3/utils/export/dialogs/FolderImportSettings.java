package t3.utils.export.dialogs;

import java.util.Map;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

/**
 * FolderImportSettings are restored whenever the user opens a serialized session with a
 * folder import tab.
 *
 */
public class FolderImportSettings extends SettingsMap
{
	public FolderImportSettings() {}

	public FolderImportSettings( final Map<?, ?> map )
	{
		super( map );
	}

	/**
	 * Version of the stored settings format that restore is based on.
	 */
	@Override
	public int getVersion()
	{
		return 1;
	}

	@Override
	public String getType()
	{
		// Type key stored with the session; changing it stops older saved sessions from being
		// matched to this class.
		return "BsonFolderImportTab";
	}

	public ColorSelectionListener createRestorer( final TabContext ctx )
	{
		return new ColorSelectionListener( this, ctx );
	}

	@Override
	public SessionRestorer getRestorer( final TabContext ctx ) { return createRestorer( ctx ); }
}
