/*
 * Composite that takes the theme's "alternate-background" colour when theming is enabled and
 * otherwise keeps the default background.
 */
package eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public class ThemedComposite
extends Composite
{
	public ThemedComposite(Composite parent, int style)
	{
		super(parent, style);
		if (ThemeSettings.INSTANCE.isEnabled())
		{
			setBackground(Theme.getColor("alternate-background"));
		}
	}
}
