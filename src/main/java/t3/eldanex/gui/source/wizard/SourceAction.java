/*
 * Actions the source wizards branch on when choosing next and previous pages.
 */
package t3.eldanex.gui.source.wizard;

public enum SourceAction {
	CHANGE_SOURCE,
	MERGE;
}
