package t3.utils.grammar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Pair;
import org.antlr.v4.runtime.tree.ErrorNodeImpl;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

import t3.utils.script.grammar.tree.ScriptContext;

/**
 * Parses shell script text (JavaScript) into a parse tree of source elements, statements and expressions.
 * <p>
 * A statement it cannot read (such as the shell's "use db" or "show dbs") is kept as error nodes up to the next
 * ';' or line end outside brackets, and parsing goes on with the next statement.
 */
public class ScriptParser {

    static final int NAME = 1, NUMBER = 2, STRING = 3, TEMPLATE = 4, REGEX = 5, PUNCT = 6;

    private static final String[] PUNCTUATION = { ">>>=", "...", "===", "!==", "**=", "<<=", ">>=", ">>>", "=>",
            "==", "!=", "<=", ">=", "&&", "||", "??", "?.", "++", "--", "+=", "-=", "*=", "/=", "%=", "&=", "|=",
            "^=", "<<", ">>", "**", "{", "}", "(", ")", "[", "]", ";", ",", "<", ">", "+", "-", "*", "/", "%", "&",
            "|", "^", "!", "~", "?", ":", "=", "." };

    private static final Set<String> ASSIGN = Set.of("=", "+=", "-=", "*=", "/=", "%=", "**=", "<<=", ">>=",
            ">>>=", "&=", "|=", "^=");

    private static final List<Set<String>> BINARY = List.of(Set.of("??"), Set.of("||"), Set.of("&&"), Set.of("|"),
            Set.of("^"), Set.of("&"), Set.of("==", "!=", "===", "!=="),
            Set.of("<", ">", "<=", ">=", "instanceof", "in"), Set.of("<<", ">>", ">>>"), Set.of("+", "-"),
            Set.of("*", "/", "%"), Set.of("**"));

    private static final Set<String> UNARY = Set.of("!", "-", "+", "~", "++", "--", "typeof", "void", "delete",
            "await");

    private static final Set<String> LITERALS = Set.of("true", "false", "null");

    private final List<Token> tokens = new ArrayList<>();
    private final List<Boolean> lineBreakBefore = new ArrayList<>();
    private int pos;

    private ScriptParser(String text) {
        lex(CharStreams.fromString(text));
    }

    /**
     * The parse tree of a script.
     */
    public static ScriptContext parse(String text) {
        ScriptParser parser = new ScriptParser(text);
        ScriptContext script = new ScriptContext();
        script.start = parser.peek();
        while (!parser.atEnd()) {
            parser.add(script, parser.sourceElement());
        }
        script.addChild(new TerminalNodeImpl(parser.peek()));
        script.stop = parser.peek();
        return script;
    }

    /**
     * Thrown where the text does not follow the grammar; the statement is then read as error nodes.
     */
    private static final class SyntaxError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        SyntaxError() {
            super(null, null, false, false);
        }
    }

    // ---- lexer

    private void lex(CharStream input) {
        String s = input.toString();
        int i = 0;
        boolean newline = false;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\n') {
                newline = true;
                i++;
                continue;
            }
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (s.startsWith("//", i)) {
                i = s.indexOf('\n', i) < 0 ? s.length() : s.indexOf('\n', i);
                continue;
            }
            if (s.startsWith("/*", i)) {
                int end = s.indexOf("*/", i + 2);
                end = end < 0 ? s.length() : end + 2;
                newline |= s.substring(i, end).indexOf('\n') >= 0;
                i = end;
                continue;
            }
            int start = i;
            int type;
            if (Character.isJavaIdentifierStart(c)) {
                while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i))) {
                    i++;
                }
                type = NAME;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.' || s.charAt(i) == '_'
                        || ((s.charAt(i) == '+' || s.charAt(i) == '-') && "eE".indexOf(s.charAt(i - 1)) >= 0
                                && !s.substring(start, i).startsWith("0x")))) {
                    i++;
                }
                type = NUMBER;
            } else if (c == '"' || c == '\'' || c == '`') {
                i++;
                while (i < s.length() && s.charAt(i) != c) {
                    i += s.charAt(i) == '\\' ? 2 : 1;
                }
                i = Math.min(i + 1, s.length());
                type = c == '`' ? TEMPLATE : STRING;
            } else if (c == '/' && regexAllowed()) {
                boolean inClass = false;
                i++;
                while (i < s.length() && s.charAt(i) != '\n' && (inClass || s.charAt(i) != '/')) {
                    inClass = s.charAt(i) == '[' || (inClass && s.charAt(i) != ']');
                    i += s.charAt(i) == '\\' ? 2 : 1;
                }
                i = Math.min(i + 1, s.length());
                while (i < s.length() && Character.isLetter(s.charAt(i))) {
                    i++;
                }
                type = REGEX;
            } else {
                String p = "";
                for (String candidate : PUNCTUATION) {
                    if (s.startsWith(candidate, i)) {
                        p = candidate;
                        break;
                    }
                }
                i += Math.max(1, p.length());
                type = PUNCT;
            }
            addToken(input, type, start, i - 1, newline);
            newline = false;
        }
        addToken(input, Token.EOF, s.length(), s.length() - 1, true);
    }

    private void addToken(CharStream input, int type, int start, int stop, boolean newline) {
        CommonToken token = new CommonToken(new Pair<>(null, input), type, Token.DEFAULT_CHANNEL, start, stop);
        token.setTokenIndex(tokens.size());
        tokens.add(token);
        lineBreakBefore.add(newline);
    }

    /**
     * A '/' starts a regular expression unless it follows a value (a name, literal or closing bracket).
     */
    private boolean regexAllowed() {
        if (tokens.isEmpty()) {
            return true;
        }
        Token last = tokens.get(tokens.size() - 1);
        String text = last.getText();
        if (last.getType() == NAME) {
            return Set.of("return", "typeof", "case", "do", "else", "in", "instanceof", "new", "delete", "void",
                    "throw").contains(text);
        }
        return last.getType() == PUNCT && !text.equals(")") && !text.equals("]") && !text.equals("}");
    }

    // ---- token helpers

    private Token peek() {
        return tokens.get(pos);
    }

    private Token peek(int ahead) {
        return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    private boolean atEnd() {
        return peek().getType() == Token.EOF;
    }

    private boolean is(String text) {
        return !atEnd() && (peek().getType() == PUNCT || peek().getType() == NAME) && peek().getText().equals(text);
    }

    private void expect(ParserRuleContext ctx, String text) {
        if (!is(text)) {
            throw new SyntaxError();
        }
        take(ctx);
    }

    private Token take(ParserRuleContext ctx) {
        if (atEnd()) {
            throw new SyntaxError();
        }
        Token token = tokens.get(pos++);
        ctx.addChild(new TerminalNodeImpl(token));
        return token;
    }

    private <T extends ParserRuleContext> T add(ParserRuleContext parent, T child) {
        parent.addChild(child);
        child.setParent(parent);
        return child;
    }

    private <T extends ParserRuleContext> T begin(T ctx) {
        ctx.start = peek();
        return ctx;
    }

    private <T extends ParserRuleContext> T end(T ctx) {
        ctx.stop = tokens.get(Math.max(0, pos - 1));
        return ctx;
    }

    /**
     * Wraps a finished node as the first child of a new one (the object of a member, the callee of a call).
     */
    private <T extends ParserRuleContext> T wrap(T ctx, ParserRuleContext first) {
        add(ctx, first);
        ctx.start = first.start;
        return ctx;
    }

    // ---- statements

    private ExpressionContext sourceElement() {
        ExpressionContext element = begin(new ExpressionContext());
        add(element, statement());
        return end(element);
    }

    private Statement statement() {
        if (atEnd()) {
            throw new SyntaxError();
        }
        int start = pos;
        Statement statement = begin(new Statement());
        try {
            statementBody(statement);
        } catch (SyntaxError e) {
            pos = start;
            statement = begin(new Statement());
            skipStatement(statement);
        }
        return end(statement);
    }

    private void statementBody(Statement statement) {
        String word = peek().getType() == NAME || peek().getType() == PUNCT ? peek().getText() : "";
        switch (word) {
        case "{":
            take(statement);
            while (!is("}")) {
                add(statement, statement());
            }
            take(statement);
            return;
        case ";":
            take(statement);
            return;
        case "var":
        case "let":
        case "const":
            take(statement);
            add(statement, expressionList());
            break;
        case "function":
            add(statement, function());
            return;
        case "if":
        case "while":
            take(statement);
            parenthesised(statement);
            add(statement, statement());
            if (word.equals("if") && is("else")) {
                take(statement);
                add(statement, statement());
            }
            return;
        case "for":
            take(statement);
            balanced(statement, "(", ")");
            add(statement, statement());
            return;
        case "return":
        case "throw":
            take(statement);
            if (!is(";") && !is("}") && !atEnd() && !lineBreakBefore.get(pos)) {
                add(statement, expressionList());
            }
            break;
        case "break":
        case "continue":
            take(statement);
            if (peek().getType() == NAME && !lineBreakBefore.get(pos)) {
                take(statement);
            }
            break;
        default:
            if (Set.of("do", "try", "switch", "class", "import", "export").contains(word)) {
                throw new SyntaxError();
            }
            ExpressionStatement expressionStatement = begin(new ExpressionStatement());
            add(expressionStatement, expressionList());
            add(statement, end(expressionStatement));
        }
        endOfStatement(statement);
    }

    /**
     * A statement ends at ';', '}', the end of the text or a line break.
     */
    private void endOfStatement(Statement statement) {
        if (is(";")) {
            take(statement);
        } else if (!is("}") && !atEnd() && !lineBreakBefore.get(pos)) {
            throw new SyntaxError();
        }
    }

    /**
     * Reads an unreadable statement as error nodes: up to a ';' or a line break outside brackets.
     */
    private void skipStatement(Statement statement) {
        int depth = 0;
        do {
            String text = peek().getType() == PUNCT ? peek().getText() : "";
            depth += "([{".contains(text) && !text.isEmpty() ? 1 : ")]}".contains(text) && !text.isEmpty() ? -1 : 0;
            statement.addErrorNode(new ErrorNodeImpl(tokens.get(pos++)));
            if (depth <= 0 && text.equals(";")) {
                break;
            }
        } while (!atEnd() && (depth > 0 || !lineBreakBefore.get(pos)));
    }

    private void parenthesised(ParserRuleContext ctx) {
        expect(ctx, "(");
        add(ctx, expressionList());
        expect(ctx, ")");
    }

    /**
     * Takes tokens from an opening bracket to its closing one as they are.
     */
    private void balanced(ParserRuleContext ctx, String open, String close) {
        expect(ctx, open);
        int depth = 1;
        while (depth > 0) {
            depth += is(open) ? 1 : is(close) ? -1 : 0;
            take(ctx);
        }
    }

    // ---- expressions

    private ExpressionList expressionList() {
        ExpressionList list = begin(new ExpressionList());
        add(list, assignment());
        while (is(",")) {
            take(list);
            add(list, assignment());
        }
        return end(list);
    }

    private Expression assignment() {
        if (peek().getType() == NAME && peek(1).getText().equals("=>") || is("(") && arrowAhead()) {
            return arrowFunction();
        }
        Expression left = conditional();
        if (peek().getType() == PUNCT && ASSIGN.contains(peek().getText())) {
            Expression assignment = wrap(new Expression(), left);
            take(assignment);
            add(assignment, assignment());
            return end(assignment);
        }
        return left;
    }

    /**
     * Whether the parenthesis here closes before "=>".
     */
    private boolean arrowAhead() {
        int depth = 0;
        for (int i = pos; i < tokens.size() - 1; i++) {
            String text = tokens.get(i).getType() == PUNCT ? tokens.get(i).getText() : "";
            depth += text.equals("(") ? 1 : text.equals(")") ? -1 : 0;
            if (depth == 0) {
                return tokens.get(i + 1).getText().equals("=>");
            }
        }
        return false;
    }

    private Expression arrowFunction() {
        Expression arrow = begin(new Expression());
        if (is("(")) {
            balanced(arrow, "(", ")");
        } else {
            take(arrow);
        }
        expect(arrow, "=>");
        if (is("{")) {
            functionBody(arrow);
        } else {
            add(arrow, assignment());
        }
        return end(arrow);
    }

    private Expression conditional() {
        Expression condition = binary(0);
        if (!is("?")) {
            return condition;
        }
        Expression conditional = wrap(new Expression(), condition);
        take(conditional);
        add(conditional, assignment());
        expect(conditional, ":");
        add(conditional, assignment());
        return end(conditional);
    }

    private Expression binary(int level) {
        if (level == BINARY.size()) {
            return unary();
        }
        Expression left = binary(level + 1);
        while (!atEnd() && BINARY.get(level).contains(peek().getText()) && peek().getType() != STRING) {
            Expression operation = wrap(level == 9 ? new AdditiveExpr() : new Expression(), left);
            while (!atEnd() && BINARY.get(level).contains(peek().getText())) {
                take(operation);
                add(operation, binary(level + 1));
                if (level != 9) {
                    break;
                }
            }
            left = end(operation);
        }
        return left;
    }

    private Expression unary() {
        if ((peek().getType() == PUNCT || peek().getType() == NAME) && UNARY.contains(peek().getText())) {
            Expression unary = begin(new Expression());
            take(unary);
            add(unary, unary());
            return end(unary);
        }
        Expression operand = callOrMember();
        if ((is("++") || is("--")) && !lineBreakBefore.get(pos)) {
            Expression postfix = wrap(new Expression(), operand);
            take(postfix);
            return end(postfix);
        }
        return operand;
    }

    private Expression callOrMember() {
        Expression expression;
        if (is("new")) {
            expression = begin(new Expression());
            take(expression);
            add(expression, callOrMember());
            end(expression);
        } else {
            expression = primary();
        }
        while (true) {
            if (is(".") || is("?.") && peek(1).getType() == NAME) {
                MemberAccess member = wrap(new MemberAccess(), expression);
                take(member);
                if (peek().getType() != NAME) {
                    throw new SyntaxError();
                }
                MemberName name = begin(new MemberName());
                take(name);
                add(member, end(name));
                expression = end(member);
            } else if (is("[") || is("?.") && peek(1).getText().equals("[")) {
                IndexAccess index = wrap(new IndexAccess(), expression);
                if (is("?.")) {
                    take(index);
                }
                take(index);
                add(index, expressionList());
                expect(index, "]");
                expression = end(index);
            } else if (is("(") || is("?.") && peek(1).getText().equals("(")) {
                MethodCall call = wrap(new MethodCall(), expression);
                if (is("?.")) {
                    take(call);
                }
                add(call, arguments());
                expression = end(call);
            } else if (peek().getType() == TEMPLATE) {
                Expression tagged = wrap(new Expression(), expression);
                add(tagged, primary());
                expression = end(tagged);
            } else {
                return expression;
            }
        }
    }

    private Arguments arguments() {
        Arguments arguments = begin(new Arguments());
        expect(arguments, "(");
        while (!is(")")) {
            Argument argument = begin(new Argument());
            if (is("...")) {
                take(argument);
            }
            add(argument, assignment());
            add(arguments, end(argument));
            if (!is(")")) {
                expect(arguments, ",");
            }
        }
        take(arguments);
        return end(arguments);
    }

    private Expression primary() {
        Token token = peek();
        int type = token.getType();
        String text = token.getText();
        if (type == NUMBER || type == STRING || type == TEMPLATE || type == REGEX || type == NAME && LITERALS.contains(text)) {
            LiteralExpr literal = begin(new LiteralExpr());
            take(literal);
            return end(literal);
        }
        if (type == NAME && text.equals("function")) {
            return function();
        }
        if (type == NAME) {
            IdentifierRef identifier = begin(new IdentifierRef());
            take(identifier);
            return end(identifier);
        }
        Expression expression = begin(new Expression());
        if (is("(")) {
            parenthesised(expression);
        } else if (is("[")) {
            take(expression);
            while (!is("]")) {
                if (is(",")) {
                    take(expression);
                    continue;
                }
                if (is("...")) {
                    take(expression);
                }
                add(expression, assignment());
                if (!is("]")) {
                    expect(expression, ",");
                }
            }
            take(expression);
        } else if (is("{")) {
            objectLiteral(expression);
        } else {
            throw new SyntaxError();
        }
        return end(expression);
    }

    private void objectLiteral(Expression object) {
        take(object);
        while (!is("}")) {
            if (is("...")) {
                take(object);
                add(object, assignment());
            } else {
                if (is("[")) {
                    take(object);
                    add(object, assignment());
                    expect(object, "]");
                } else if (peek().getType() == NAME || peek().getType() == STRING || peek().getType() == NUMBER) {
                    take(object);
                } else {
                    throw new SyntaxError();
                }
                if (is(":")) {
                    take(object);
                    add(object, assignment());
                } else if (is("(")) {
                    balanced(object, "(", ")");
                    functionBody(object);
                }
            }
            if (!is("}")) {
                expect(object, ",");
            }
        }
        take(object);
    }

    private Expression function() {
        Expression function = begin(new Expression());
        take(function);
        if (is("*")) {
            take(function);
        }
        if (peek().getType() == NAME) {
            take(function);
        }
        balanced(function, "(", ")");
        functionBody(function);
        return end(function);
    }

    /**
     * A function body: its statements are source elements of their own.
     */
    private void functionBody(ParserRuleContext function) {
        expect(function, "{");
        while (!is("}")) {
            if (atEnd()) {
                throw new SyntaxError();
            }
            add(function, sourceElement());
        }
        take(function);
    }
}
