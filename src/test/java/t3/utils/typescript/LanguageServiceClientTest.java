/*
 * Uses the shared language service client to check syntax diagnostics, formatting and completions
 * on small in-memory JavaScript files.
 */
package t3.utils.typescript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

class LanguageServiceClientTest {

    @Test
    void reportsSyntaxErrorsAndFormats() throws Exception {
        LanguageServiceClient client = LanguageServiceClient.getInstance();
        // The call's closing brace is missing, so at least one error diagnostic is expected.
        client.addFile("/bad.js", "db.c.find({a: 1)");
        List<?> errors = client.getSyntacticDiagnostics("/bad.js");
        assertFalse(errors.isEmpty());
        assertEquals(DiagnosticCategory.ERROR, ((Diagnostic) errors.get(0)).getCategory());

        client.addFile("/ok.js", "var x={a:1}");
        // 11 is the length of "var x={a:1}", so the whole file is formatted; the second value, 16,
        // is the length of the formatted text "var x = { a: 1 }".
        Pair<?, ?> formatted = client.getFormattingEdits("/ok.js", 11, 4);
        assertEquals("var x = { a: 1 }", formatted.getFirst());
        assertEquals(16, formatted.getSecond());
        // Offset 11 is the end of the file, where the declared x must be offered.
        assertTrue(client.getCompletionsAtPosition("/ok.js", 11).getEntries().stream()
                .anyMatch(e -> "x".equals(((CompletionEntry) e).getName())));
    }
}
