package t3.utils.tabfolder.support;

import java.util.function.Function;

/**
 * Raw Function used as a tab conversion callback type.
 */
public interface TabConverter extends Function {

}
