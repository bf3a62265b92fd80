package t3.utils.shell.help;

import java.util.List;
import java.util.function.Supplier;

import app.utils.ShellFlavor;

/**
 * The completion tables as a pipeline stage editor sees them: no server is known there, so every entry is offered,
 * the only collection name is the pipeline's own and no field names are known.
 */
public class AggregateContext extends ProposalContext {

    public AggregateContext(Supplier<?> pipelineSupplier, Supplier<?> databaseSupplier, Supplier<?> collectionSupplier) {
        super(new SessionSettings(null, null, ShellFlavor.MONGOSH, () -> List.of((String) collectionSupplier.get()),
                collection -> List.of()));
    }
}
