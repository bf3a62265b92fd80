/*
 * Classifies a lexer's list of open scopes, where the last element is the current one, to tell
 * whether a position is an object literal key or field.
 */
package t3.utils.shell.help;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum ScopeType {
    Parenthesis, Bracket, Brace,

    Comma, Colon;

    // Definition: Block scope types are types that represent a block-scope with
    // its characteristic preceding and superseding token.
    private static final Set BLOCK_SCOPE_TYPES = new HashSet<>(Arrays.asList(Parenthesis, Bracket, Brace));

    public static boolean isObjectLiteralScope(final List list) {
        // reduce((a, b) -> b) keeps the last block scope, e.g. [Brace, Parenthesis, Comma] gives
        // Parenthesis, so this returns false; an empty list gives null and false.
        final ScopeType lastDeclaredBlockScope = (ScopeType) list.stream().filter(BLOCK_SCOPE_TYPES::contains).reduce((a, b) -> b).orElse(null);
        return Brace.equals(lastDeclaredBlockScope);
    }

    public static boolean isElementObjectLiteralKey(final List list) {
        final ScopeType lastScope = (ScopeType) list.stream().reduce((a, b) -> b).orElse(null);
        // [Brace, Comma] is true and [Brace, Colon] is false.
        return isObjectLiteralScope(list) && (Brace.equals(lastScope) || Comma.equals(lastScope));
    }

    public static boolean isElementObjectLiteralField(final List list) {
        final ScopeType lastScope = (ScopeType) list.stream().reduce((a, b) -> b).orElse(null);
        return isObjectLiteralScope(list) && Colon.equals(lastScope);
    }
}
