package eldanex.gui;

import java.util.Map;

import t3.utils.session.SettingsMap;

/**
 * The saved state of a component inside a tab (such as the collation panel): plain named values.
 */
public class SessionState extends SettingsMap
{
	public SessionState()
	{
	}

	public SessionState(Map<?, ?> values)
	{
		super(values);
	}

	@Override
	public String getType()
	{
		return "SessionState";
	}

	/**
	 * The number of values held.
	 */
	public int size()
	{
		// Two entries of toMap() are not counted as values, so a state holding only those two has
		// size 0.
		return toMap().size() - 2;
	}
}
