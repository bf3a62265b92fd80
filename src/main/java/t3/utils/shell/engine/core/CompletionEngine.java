/*
 * Completes a shell script at the caret. parsePrefix widens the caret to the whole token and runs
 * the Lexer from the start of the text up to the token's start, which tells it whether the token
 * is in code and which brackets, commas and colons are open. It then picks one source of
 * candidates: members of the receiver type found by receiverTypes, date hashtags, field names and
 * operators for the collection found by queryCollection, or the global names. Every table passes
 * through ProposalContext.available.
 */
package t3.utils.shell.engine.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import app.utils.CompletionItem;
import t3.utils.shell.help.CompletionElement;
import t3.utils.shell.help.LexState;
import t3.utils.shell.help.MongoShellCompletions;
import t3.utils.shell.help.ParsedPrefix;
import t3.utils.shell.help.ProposalContext;
import t3.utils.shell.help.ScopeType;

/**
 * Reads a shell script up to the caret and finds the candidates for the token there: the members of the object
 * the token is called on (db, a collection, a cursor, ...), field names and operators inside a query document,
 * date hashtags and the shell's global functions.
 */
public class CompletionEngine {

    /**
     * Names matching it are inserted bare, others quoted or wrapped in getCollection; it is
     * ASCII-only, unlike isIdentifierChar.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

    private final ProposalContext context;

    public CompletionEngine(ProposalContext context) {
        this.context = context;
    }

    /**
     * The token at the caret and its candidates; null inside a string or a comment.
     */
    public ParsedPrefix parsePrefix(String text, int caret) {
        // E.g. "db.users" with the caret at 5: start moves back to 3 and end forward to 8, so the
        // prefix is "us" and the whole token "users".
        int start = caret;
        while (start > 0 && isTokenChar(text.charAt(start - 1))) {
            start--;
        }
        int end = caret;
        while (end < text.length() && isTokenChar(text.charAt(end))) {
            end++;
        }
        // Lexing stops at the token start, so the token's own characters never change the state; a
        // token inside a string or a comment gets no candidates.
        Lexer lexer = new Lexer(text, start);
        if (lexer.state != LexState.Code) {
            return null;
        }
        String prefix = text.substring(start, caret);
        // Only a '(' right after the token counts; a space between them leaves isStatic false.
        boolean isStatic = end < text.length() && text.charAt(end) == '(';
        List<CompletionElement> elements = new ArrayList<>();

        // Whitespace between a dot and the token is skipped, so "db. us" still completes the
        // members of db.
        int dot = skipSpaceBack(text, start);
        if (dot > 0 && text.charAt(dot - 1) == '.') {
            // An empty set, for a receiver that cannot be traced, adds nothing; the global names
            // are not offered instead.
            for (String type : receiverTypes(text, dot - 1)) {
                addMembers(elements, type);
            }
        } else if (prefix.startsWith("#")) {
            addTable(elements, MongoShellCompletions.dateHashtags);
        } else if (ScopeType.isElementObjectLiteralKey(lexer.scopeTypes())) {
            String collection = lexer.queryCollection();
            if (collection != null) {
                context.getFieldNames(collection).forEach(field -> elements.add(
                        CompletionElement.ofName(field, "field-key", IDENTIFIER.matcher(field).matches() ? field
                                : '"' + field + '"')));
            }
            addTable(elements, MongoShellCompletions.operators);
        } else if (ScopeType.isElementObjectLiteralField(lexer.scopeTypes()) && prefix.startsWith("$")) {
            String collection = lexer.queryCollection();
            if (collection != null) {
                context.getFieldNames(collection).forEach(field -> elements.add(
                        CompletionElement.ofName("$" + field, "field-reference", "\"$" + field + "\"")));
            }
            addTable(elements, MongoShellCompletions.operators);
        } else {
            // This check also fails after a comma or colon at top level, since mark adds those to
            // the scopes as well.
            if (lexer.scopes.isEmpty()) {
                addTable(elements, MongoShellCompletions.shellCommands);
            }
            addMembers(elements, "root");
            addTable(elements, MongoShellCompletions.bsonFunctions);
        }
        return new ParsedPrefix(prefix, text.substring(start, end), caret, isStatic, elements);
    }

    private void addMembers(List<CompletionElement> elements, String type) {
        // Types without a table add nothing here; database also gets the collection names below.
        Object table = MongoShellCompletions.completionsByScope.get(type);
        if (table != null) {
            addTable(elements, (List<?>) table);
        }
        if ("database".equals(type)) {
            // E.g. the collection orders is inserted as orders, and my-coll as
            // getCollection("my-coll").
            context.getCollectionNames().forEach(name -> elements.add(CompletionElement.ofName(name, "collection-name",
                    IDENTIFIER.matcher(name).matches() ? name : "getCollection(\"" + name + "\")")));
        }
    }

    private void addTable(List<CompletionElement> elements, List<?> table) {
        for (CompletionItem item : context.available(table)) {
            elements.add(CompletionElement.of(item));
        }
    }

    /**
     * The types of the expression that ends just before the dot at {@code dot}, such as "database" for
     * {@code db} or "query-cursor" for {@code db.c.find({})}.
     */
    private static Set<String> receiverTypes(String text, int dot) {
        // Segments are pushed while walking right to left and popped left to right, each as its
        // name and its argument text or null. For "db.c.find({})." the pops give db, c and find:
        // db yields root.db and database, c on database yields collection, and find is looked up
        // for collection.
        Deque<String[]> chain = new ArrayDeque<>();
        int pos = dot;
        while (true) {
            int end = skipSpaceBack(text, pos);
            String args = null;
            if (end > 0 && text.charAt(end - 1) == ')') {
                int open = matchingOpen(text, end - 1);
                if (open < 0) {
                    return Set.of();
                }
                args = text.substring(open + 1, end - 1);
                end = skipSpaceBack(text, open);
            }
            int begin = end;
            while (begin > 0 && isIdentifierChar(text.charAt(begin - 1))) {
                begin--;
            }
            // No identifier before this point, as after a string literal or a ']', ends the walk
            // with no types.
            if (begin == end) {
                return Set.of();
            }
            chain.push(new String[] {text.substring(begin, end), args});
            int before = skipSpaceBack(text, begin);
            if (before > 0 && text.charAt(before - 1) == '.') {
                pos = before - 1;
            } else {
                break;
            }
        }
        String[] first = chain.pop();
        Set<String> types = new LinkedHashSet<>();
        // Only a bare db, rs or sh can start a chain; anything else, or a call such as db(), gives
        // no types.
        if (first[1] == null && List.of("db", "rs", "sh").contains(first[0])) {
            types.add("root." + first[0]);
            if ("db".equals(first[0])) {
                types.add("database");
            }
        }
        // The loop stops once no type is left, so one step that cannot be resolved empties the
        // result.
        while (!chain.isEmpty() && !types.isEmpty()) {
            String[] segment = chain.pop();
            Set<String> next = new LinkedHashSet<>();
            for (String type : types) {
                // A call is looked up in methodCompletions; a property is followed only on
                // database, where any name is taken as a collection.
                if (segment[1] != null) {
                    Map<String, ? extends Set<String>> methods = MongoShellCompletions.methodCompletions.get(type);
                    if (methods != null && methods.containsKey(segment[0])) {
                        next.addAll(methods.get(segment[0]));
                    }
                } else if ("database".equals(type)) {
                    next.add("collection");
                }
            }
            types = next;
        }
        return types;
    }

    /**
     * Counts parentheses backward: for f(a(b)) with close at 6 the depth goes 1, 2, then 1, and
     * reaches 0 at the '(' at 1.
     */
    private static int matchingOpen(String text, int close) {
        int depth = 0;
        for (int i = close; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == ')') {
                depth++;
            } else if (c == '(' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    private static int skipSpaceBack(String text, int pos) {
        while (pos > 0 && Character.isWhitespace(text.charAt(pos - 1))) {
            pos--;
        }
        return pos;
    }

    private static boolean isIdentifierChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private static boolean isTokenChar(char c) {
        return isIdentifierChar(c) || c == '#';
    }

    /**
     * The lexer state and the open blocks at a position of the script.
     */
    private static final class Lexer {
        private final String text;
        private LexState state = LexState.Code;
        /**
         * Open brackets in order, with Comma and Colon marks among them; openings holds, at the
         * same index, each bracket's position, or -1 for a mark.
         */
        private final List<ScopeType> scopes = new ArrayList<>();
        private final List<Integer> openings = new ArrayList<>();

        Lexer(String text, int end) {
            this.text = text;
            for (int i = 0; i < end; i++) {
                char c = text.charAt(i);
                // At the last scanned character next is 0, so a '/' there never opens a comment.
                char next = i + 1 < end ? text.charAt(i + 1) : 0;
                switch (state) {
                    case SingleLineComment -> {
                        if (c == '\n') {
                            state = LexState.Code;
                        }
                    }
                    case MultiLineComment -> {
                        if (c == '*' && next == '/') {
                            state = LexState.Code;
                            i++;
                        }
                    }
                    // A backslash skips the next character, so an escaped quote stays inside; a
                    // newline does not end the string.
                    case UnterminatedSingleQuoteStringLiteral, UnterminatedDoubleQuoteStringLiteral -> {
                        char quote = state == LexState.UnterminatedSingleQuoteStringLiteral ? '\'' : '"';
                        if (c == '\\') {
                            i++;
                        } else if (c == quote) {
                            state = LexState.Code;
                        }
                    }
                    default -> {
                        code(c, next, i);
                        if (state == LexState.MultiLineComment) {
                            i++;
                        }
                    }
                }
            }
        }

        private void code(char c, char next, int i) {
            switch (c) {
                case '/' -> {
                    if (next == '/') {
                        state = LexState.SingleLineComment;
                    } else if (next == '*') {
                        state = LexState.MultiLineComment;
                    }
                }
                case '\'' -> state = LexState.UnterminatedSingleQuoteStringLiteral;
                case '"' -> state = LexState.UnterminatedDoubleQuoteStringLiteral;
                case '(' -> open(ScopeType.Parenthesis, i);
                case '[' -> open(ScopeType.Bracket, i);
                case '{' -> open(ScopeType.Brace, i);
                case ')' -> close(ScopeType.Parenthesis);
                case ']' -> close(ScopeType.Bracket);
                case '}' -> close(ScopeType.Brace);
                case ',' -> mark(ScopeType.Comma);
                case ':' -> mark(ScopeType.Colon);
                default -> {
                }
            }
        }

        private void open(ScopeType type, int position) {
            scopes.add(type);
            openings.add(position);
        }

        /**
         * Drops the last scope of the type and every scope after it: [Parenthesis, Brace, Colon]
         * becomes [Parenthesis] on '}'. A closer with nothing open is ignored.
         */
        private void close(ScopeType type) {
            int index = scopes.lastIndexOf(type);
            if (index >= 0) {
                scopes.subList(index, scopes.size()).clear();
                openings.subList(index, openings.size()).clear();
            }
        }

        /**
         * Keeps at most one mark on top: "{a:1, b:" gives [Brace, Colon], then [Brace, Comma],
         * then [Brace, Colon].
         */
        private void mark(ScopeType type) {
            while (!scopes.isEmpty() && (scopes.get(scopes.size() - 1) == ScopeType.Comma
                    || scopes.get(scopes.size() - 1) == ScopeType.Colon)) {
                scopes.remove(scopes.size() - 1);
                openings.remove(openings.size() - 1);
            }
            scopes.add(type);
            openings.add(-1);
        }

        List<ScopeType> scopeTypes() {
            return scopes;
        }

        /**
         * The collection of the call whose arguments hold the caret, such as "c" for {@code db.c.find({...}}
         * or {@code db.getCollection("c").find({...}}; null when there is none.
         */
        String queryCollection() {
            // Works from the innermost parenthesis outward, skipping those not preceded by a
            // method name after a dot; the first receiver that names a collection wins.
            for (int i = scopes.size() - 1; i >= 0; i--) {
                if (scopes.get(i) != ScopeType.Parenthesis) {
                    continue;
                }
                int open = openings.get(i);
                int methodStart = open;
                // The name must touch the '(': with "find (" the character before the space is
                // 'd', not a dot, so that parenthesis is skipped.
                while (methodStart > 0 && isIdentifierChar(text.charAt(methodStart - 1))) {
                    methodStart--;
                }
                int dot = skipSpaceBack(text, methodStart);
                if (dot == 0 || text.charAt(dot - 1) != '.') {
                    continue;
                }
                String collection = receiverCollection(text, dot - 1);
                if (collection != null) {
                    return collection;
                }
            }
            return null;
        }

        private static String receiverCollection(String text, int dot) {
            int end = skipSpaceBack(text, dot);
            if (end > 0 && text.charAt(end - 1) == ')') {
                int open = matchingOpen(text, end - 1);
                // Only a getCollection call is followed; any other call before the dot gives null.
                if (open < 0 || !text.substring(0, open).stripTrailing().endsWith("getCollection")) {
                    return null;
                }
                String arg = text.substring(open + 1, end - 1).strip();
                // The first and last characters of the stripped argument are dropped, so a quoted
                // orders gives orders; anything shorter than two characters gives null.
                return arg.length() >= 2 ? arg.substring(1, arg.length() - 1) : null;
            }
            int begin = end;
            while (begin > 0 && isIdentifierChar(text.charAt(begin - 1))) {
                begin--;
            }
            int before = skipSpaceBack(text, begin);
            // The text before the dot need only end with db, so at least three characters must
            // precede the collection name.
            boolean onDb = before >= 3 && text.charAt(before - 1) == '.'
                    && text.substring(0, before - 1).stripTrailing().endsWith("db");
            return begin < end && onDb ? text.substring(begin, end) : null;
        }
    }
}
