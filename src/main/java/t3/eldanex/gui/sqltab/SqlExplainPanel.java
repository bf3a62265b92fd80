package t3.eldanex.gui.sqltab;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.view.ExplainPanel;
import t3.utils.explain.view.ExplainSource;

/**
 * The Explain tab of an SQL tab.
 */
final class SqlExplainPanel extends ExplainPanel {

	SqlExplainPanel(SqlQueryTab tab, Composite parent, ExplainSource source) {
		super(parent, source);
	}
}
