package t3.utils.shell.signature.model;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import t3.utils.grammar.Expression;
import t3.utils.grammar.IdentifierRef;
import t3.utils.grammar.IndexAccess;
import t3.utils.grammar.MemberAccess;
import t3.utils.grammar.MethodCall;
import t3.utils.shell.help.MongoShellCompletions;

/**
 * The type a statement's last call returns, from the shell's method table: the receiver's type is followed from
 * a system variable (as "db" for a database) through each call of the chain.
 */
public class ReturnTypeResolver {

    /**
     * The type tags of a value.
     */
    public static class ReturnType {
        private final Set<String> tags;

        ReturnType(Set<String> tags) {
            this.tags = tags;
        }

        public Set<String> getTags() {
            return tags;
        }
    }

    /**
     * The return type of the signature's call in the query, or null when the call or its receiver's type is
     * unknown. A method the table lists no return type for on the known receiver gives a "function" type.
     *
     * @param systemVariables the type name of each predefined variable
     */
    public static ReturnType resolve(MethodSignature signature, QueryContext query, Map systemVariables) {
        // Only a statement with exactly one expression, a method call, is resolved; anything else
        // gives null.
        var statement = query.getContext().getStatement() == null ? null
                : query.getContext().getStatement().getIfStatement();
        if (statement == null || statement.getArgumentList().getExpressions().size() != 1
                || !(statement.getArgumentList().get(0) instanceof MethodCall)) {
            return null;
        }
        var callee = ((MethodCall) statement.getArgumentList().get(0)).getCallee();
        // The callee must be a member access with the signature's name, e.g. db.c.find(...) for
        // "find".
        if (!(callee instanceof MemberAccess)
                || !((MemberAccess) callee).getMemberName().getText().equals(signature.getName())) {
            return null;
        }
        var receiver = typesOf(((MemberAccess) callee).getObject(), systemVariables);
        // An unknown receiver type gives null, not "function".
        if (receiver.isEmpty()) {
            return null;
        }
        var tags = returnTypes(receiver, signature.getName());
        // A known receiver that has no table entry for the method is taken to hold a function
        // value.
        return new ReturnType(tags.isEmpty() ? Set.of("function") : tags);
    }

    private static Set<String> typesOf(Expression expression, Map systemVariables) {
        if (expression instanceof IdentifierRef) {
            // A raw map: only String values count as type names, and a null map or any other value
            // gives no type.
            Object type = systemVariables == null ? null : systemVariables.get(expression.getText());
            return type instanceof String ? Set.of((String) type) : Set.of();
        }
        if (expression instanceof MethodCall && ((MethodCall) expression).getCallee() instanceof MemberAccess) {
            var callee = (MemberAccess) ((MethodCall) expression).getCallee();
            // The inner call is resolved first, e.g. db.c.find() goes from database to collection
            // to find's return types.
            return returnTypes(typesOf(callee.getObject(), systemVariables), callee.getMemberName().getText());
        }
        Expression object = expression instanceof MemberAccess ? ((MemberAccess) expression).getObject()
                : expression instanceof IndexAccess ? ((IndexAccess) expression).getObject() : null;
        // a property or index of a database is one of its collections
        if (object != null && typesOf(object, systemVariables).contains("database")) {
            return Set.of("collection");
        }
        return Set.of();
    }

    private static Set<String> returnTypes(Set<String> receiver, String method) {
        // The tags of all receiver types are merged in order, each one kept once.
        Set<String> types = new LinkedHashSet<>();
        for (String type : receiver) {
            var methods = MongoShellCompletions.methodCompletions.get(type);
            if (methods != null && methods.containsKey(method)) {
                types.addAll(methods.get(method));
            }
        }
        return types;
    }
}
