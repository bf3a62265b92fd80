package t3.utils.gui;

/**
 * A button of an editor; the editor is told which of its buttons was selected.
 */
public class Button
{
}
