package t3.utils.tabfolder.support;

import java.util.function.Function;

/**
 * Raw Function used as a tab processing callback type.
 */
public interface TabProcessor extends Function {

}
