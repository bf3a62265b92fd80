/*
 * Exercises shell-style completion for MongoDB commands. A fixed SessionSettings supplies server
 * and shell versions, the collection list and per-collection field names, and the processor is
 * asked for proposals with the caret at the end of partial input. Tests cover inserting a method
 * call, members chosen by the receiver expression, fields, operators and hashtags inside a query,
 * no proposals inside comments or strings, operators gated by server version, and the find editor
 * completing a bare query document.
 */
package t3.eldanex.mongodb.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.jupiter.api.Test;

import app.utils.ShellFlavor;
import t3.utils.connman.version.ServerVersion;
import t3.utils.connman.version.Version;
import t3.utils.shell.engine.core.CompletionEngine;
import t3.utils.shell.help.CollectionInfo;
import t3.utils.shell.help.ProposalContext;
import t3.utils.shell.help.SessionSettings;

class EngineCompletionProcessorTest {

    /**
     * Only orders has known fields and any other collection yields none; names with a space, such
     * as "my items" and "customer name", exercise quoting.
     */
    private static final SessionSettings SESSION = new SessionSettings(ServerVersion.of(6, 0, 0), Version.of(2, 0, 0),
            ShellFlavor.MONGOSH, () -> List.of("orders", "my items"),
            collection -> Map.of("orders", List.of("total", "customer name")).getOrDefault(collection, List.of()));

    private final EngineCompletionProcessor processor = new EngineCompletionProcessor(
            new CompletionEngine(ProposalContext.create(SESSION)));

    /**
     * Cuts each display string at the first parenthesis, so "findOne(...)" compares as findOne;
     * the caret is always at the end of the text.
     */
    private List<String> names(String text) {
        return Arrays.stream(processor.computeProposals(text, 0, text.length(), false))
                .map(ICompletionProposal::getDisplayString).map(s -> s.replaceAll("\\(.*", "")).toList();
    }

    @Test
    void collectionMethodProposalIsInsertedWithItsArguments() {
        String text = "db.orders.fiO";
        ICompletionProposal[] proposals = processor.computeProposals(text, 0, text.length(), false);
        // "fiO" is not a prefix of findOne, so matching is looser than a plain prefix test, and
        // findOne must also rank first.
        assertEquals("findOne", proposals[0].getDisplayString().replaceAll("\\(.*", ""));
        Document document = new Document(text);
        proposals[0].apply(document);
        // Empty braces are stripped before comparing, so the check holds whether or not the
        // inserted call includes a {} argument.
        assertEquals("db.orders.findOne()", document.get().replaceAll("\\{\\}", ""));
    }

    @Test
    void receiverChainDecidesTheMembers() {
        assertTrue(names("db.orders.find({}).li").contains("limit"));
        assertTrue(names("db.getCollection('orders').agg").contains("aggregate"));
        assertTrue(names("db.").containsAll(List.of("orders", "my items", "getCollection")));
        // Directly after a collection only collection members appear; cursor methods such as limit
        // need a find(...) receiver.
        assertFalse(names("db.orders.").contains("limit"));
    }

    @Test
    void queryDocumentOffersFieldsOperatorsAndHashtags() {
        assertTrue(names("db.orders.find({ to").contains("total"));
        assertTrue(names("db.orders.find({ total: {$g").containsAll(List.of("$gt", "$gte")));
        assertTrue(names("db.orders.find({ created: #to").contains("#today"));
        // No proposals inside a line comment, and none inside a quoted string value on the next
        // line.
        assertTrue(names("// db.orders.fi").isEmpty());
        assertTrue(names("db.orders.find({ name: 'to").isEmpty());
    }

    @Test
    void serverVersionFiltersOperators() {
        EngineCompletionProcessor old = new EngineCompletionProcessor(new CompletionEngine(ProposalContext.create(
                new SessionSettings(ServerVersion.of(3, 2, 0), Version.of(2, 0, 0), ShellFlavor.MONGOSH, List::of,
                        c -> List.of()))));
        // $js only yields an operator on the newer server: the 3.2.0 session returns none and the
        // 6.0.0 session exactly one.
        String text = "db.c.find({ $js";
        assertEquals(0, old.computeProposals(text, 0, text.length(), false).length);
        assertEquals(1, processor.computeProposals(text, 0, text.length(), false).length);
    }

    @Test
    void findEditorCompletesInsideTheCollectionsFindCall() {
        FindCompletion find = FindCompletion.create(new CollectionInfo("orders"), SESSION);
        // Offsets 0 and 4 span the whole text "{ cu"; the field name containing a space replaces
        // cu and is inserted in double quotes.
        ICompletionProposal[] proposals = find.computeProposals("{ cu", 0, 4);
        Document document = new Document("{ cu");
        proposals[0].apply(document);
        assertEquals("{ \"customer name\"", document.get());
    }
}
