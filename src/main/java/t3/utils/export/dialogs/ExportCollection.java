package t3.utils.export.dialogs;

import java.nio.file.Path;

import app.utils.TriState;

/**
 *
 * 	ExportNode subclass representing a collection export. Each instance
 * 	registers itself in the node registry of its parent as it is constructed.
 *
 */
public class ExportCollection extends ExportNode
{
	private boolean included = false;

	/**
	 * The registry is also the parent node, and this collection is registered in it during
	 * construction. Passing null for included throws on unboxing.
	 */
	public ExportCollection(final String name, final NodeRegistry exportNodeRegistry, final Path source, final
	TriState checkState, final Boolean included )
	{
		super( name, checkState, exportNodeRegistry );

		this.included = included;
		addSource( source );

		exportNodeRegistry.register( this );
	}

	public boolean isIncluded()
	{
		return this.included;
	}

	@Override
	public String toString()
	{
		// Needs a parent; it is always set through the constructor.
		return getParent().getName() + "." + getName();
	}

	public CollectionMapping toFormatOptions()
	{
		// Order is original database, original collection, then the new database and collection
		// names.
		return new CollectionMapping(
				getParent().getOriginalName(),
				getOriginalName(),
				getParent().getName(),
				getName() );
	}
}
