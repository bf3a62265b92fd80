/*
 * Tree node for the export dialog, holding a current name that can be renamed alongside the name
 * it was created with, a check state, and a list of source paths. Equality and hashing use the
 * original name, parent and runtime class, so a node keeps its identity in sets and maps after
 * setName. toExportTarget turns the current names and the first source into an ExportTarget.
 */
package t3.utils.export.dialogs;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import app.utils.TriState;
import t3.utils.export.ExportTarget;

/**
 *
 * 	Superclass for exported databases and collections
 *
 */
class ExportNode
{
	private final ExportNode parent;

	private final String originalName;
	private String name;

	private TriState checkState;
	private final List<Path> sources = new ArrayList<>();

	protected ExportNode( final String name, final TriState checkState, final ExportNode parent )
	{
		this.originalName = name;
		this.name = name;

		this.checkState = checkState;
		this.parent = parent;
	}

	protected ExportNode( final String name, final TriState checkState )
	{
		this( name, checkState, null );
	}

	public ExportNode getParent()
	{
		return this.parent;
	}

	/**
	 * @return		returns an ExportTarget created with name and path information of the export node.
	 */
	public ExportTarget toExportTarget()
	{
		final Path source = getSource();
		if ( this.parent == null )
		{
			return new ExportTarget( getName(), null, source );
		}
		// Child nodes use the parent's current name as the database; for example, collection
		// orders renamed to sales under shop yields ExportTarget(shop, sales, first source).
		return new ExportTarget( this.parent.getName(), getName(), source );
	}

	public String getOriginalName()
	{
		return this.originalName;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName( final String name )
	{
		this.name = name;
	}

	public boolean isUnchanged()
	{
		return getName().equals( getOriginalName() );
	}

	public boolean allChildrenUnchanged() {
		// A node without children yields true, since allMatch on the empty default list is true.
		return getChildren().stream().allMatch( ExportNode::isUnchanged );
	}
	
	public void setCheckState( final TriState state )
	{
		this.checkState = state;
	}

	public TriState getCheckState()
	{
		return this.checkState;
	}

	public void addSource( final Path path )
	{
		// Null paths are dropped, so sources never contains null.
		if ( path == null )
		{
			return;
		}
		this.sources.add( path );
	}

	public List<Path> getSources()
	{
		// Returns a copy, so callers cannot change this node's source list.
		return new ArrayList<>( this.sources );
	}

	/**
	 * @return	returns 1st entry of sources
	 */
	@Deprecated
	public Path getSource()
	{
		if ( this.sources.size() > 1 )
		{
			Logger.error( "Multiple sources found, only the FIRST will be used" );
		}

		// Null when no source was added; with several, the error is logged and only the first is
		// returned.
		return this.sources.stream().findFirst().orElse( null );
	}

	/**
	 * @return	an empty list; subclasses that have child nodes override this.
	 */
	public List<ExportNode> getChildren()
	{
		return Collections.emptyList();
	}

	public boolean hasChildren()
	{
		return !getChildren().isEmpty();
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * The hash and equality both use the original name and parent, so they stay stable across
	 * renames.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash( getOriginalName(), getParent(), getClass() );
	}

	@Override
	public boolean equals( final Object object )
	{
		if ( object == null || !getClass().equals( object.getClass() ) )
		{
			return false;
		}

		final ExportNode other = (ExportNode) object;

		return Objects.equals( getOriginalName(), other.getOriginalName() )
				&& Objects.equals( getParent(), other.getParent() );
	}
}
