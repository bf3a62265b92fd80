/*
 * Decides whether a shell query returns a cursor. It resolves the method named in the document
 * wrapper against the query context and system variables, then inspects the tags on the resolved
 * return type.
 */
package t3.eldanex.gui.input;

import java.util.Map;

import t3.utils.query.DocumentWrapper;

public class CursorQueryChecker {

  /**
   * Any null input, unknown method name or unresolvable return type yields false. A query-cursor
   * or command-cursor tag yields true, and so does a function tag when the method is findOne.
   */
  public static boolean isCursorQuery(t3.utils.shell.signature.model.QueryContext query, Map systemVariables,
      DocumentWrapper documentWrapper) {
    if (query == null) {
      return false;
    }
    if (documentWrapper == null) {
      return false;
    }
    var signature = t3.utils.shell.signature.model.MethodSignature.forName(documentWrapper.getFunctionName());
    if (signature == null) {
      return false;
    }
    var cq = t3.utils.shell.signature.model.ReturnTypeResolver.resolve(signature, query, systemVariables);
    if (cq == null) {
      return false;
    }
    var tags = cq.getTags();
    if (tags.contains("query-cursor")) {
      return true;
    }
    if (tags.contains("command-cursor")) {
      return true;
    }
    if (tags.contains("function") && signature.getName().equals("findOne")) {
      return true;
    }
    return false;
  }
}
