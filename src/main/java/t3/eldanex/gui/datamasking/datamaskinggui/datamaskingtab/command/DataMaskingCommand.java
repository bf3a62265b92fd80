package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.command;

/**
 * A command run on a data masking unit; its text form names the command.
 */
public interface DataMaskingCommand {
}
