package t3.utils.shell.help;

/**
 * This enum represents the lexer's current state.
 */
public enum LexState {
    /**
     * Constant order fixes ordinal() and compareTo; reordering changes both.
     */
    Unknown, Code, SingleLineComment, MultiLineComment,
    TerminatedSingleQuoteStringLiteral, UnterminatedSingleQuoteStringLiteral,
    TerminatedDoubleQuoteStringLiteral, UnterminatedDoubleQuoteStringLiteral,
}
