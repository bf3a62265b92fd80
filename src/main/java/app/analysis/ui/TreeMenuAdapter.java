/*
 * Rebuilds the result tree's context menu each time it is shown, based on the first selected node.
 * Old items are disposed, then an edit-comment entry and a separator are added. Explore entries
 * follow by node kind. Arrays get one entry plus one per element type. Other fields get
 * "containing" and "not containing" entries, plus one per type when there are several. Type nodes
 * get a single entry. Each listener receives this adapter and the node or type it acts on.
 */
package app.analysis.ui;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

import t3.analysis.model.AnalysisNode;
import t3.analysis.model.ArrayNode;
import t3.analysis.model.FieldNode;
import t3.analysis.model.TypeNode;
import app.utils.document.FieldType;
import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

class TreeMenuAdapter extends MenuAdapter
{
    final ResultPage resultPage;


    TreeMenuAdapter(ResultPage resultPage)
    {
        this.resultPage = resultPage;
    }


    @Override
    public void menuShown( MenuEvent e )
    {
        // With no result shown the method returns before disposing anything, so the menu keeps
        // whatever items it already had.
        if (resultPage.result == null)
        {
            return;
        }
        final MenuItem[] menuItems = resultPage.contextMenu.getItems();
        // Disposing every existing item first stops entries from piling up across repeated
        // openings.
        for ( int i = 0; i < menuItems.length; i++ )
        {
            menuItems[i].dispose();
        }
        final TreeItem[] selectedItems = resultPage.tree.getSelection();
        // With nothing selected, or data that is not a node, the menu stays empty, since the old
        // items are already gone.
        if ( selectedItems == null || selectedItems.length < 1 )
        {
            return;
        }
        Object data = selectedItems[0].getData();
        if ( !( data instanceof AnalysisNode ) )
        {
            return;
        }

        MenuItem item = new MenuItem( resultPage.contextMenu, SWT.NONE );
        item.setText( "Edit Comment (see right pane after clicking)" );
        item.setImage( ColorPalette.image( IconKey.Edit ) );
        item.addSelectionListener( new ModeSelectionListener( this, data ) );

        new MenuItem( resultPage.contextMenu, SWT.SEPARATOR );

        // The ArrayNode branch is tested first, so an ArrayNode never reaches the FieldNode branch
        // below.
        if ( data instanceof ArrayNode )
        {
            ArrayNode arrayNode = (ArrayNode) data;
            MenuItem item1 = new MenuItem( resultPage.contextMenu, SWT.NONE );
            item1.setText( "Explore documents with selected field of type " + FieldType.ARRAY.toString() );
            item1.setImage( ColorPalette.image( IconKey.InTableSearch ) );
            item1.addSelectionListener( new ExploreArrayListener( this, data ) );

            // Element types come from the array's element field; elements of two types, for
            // example, add two entries under the array entry.
            Collection<TypeNode> typeNodes = arrayNode.getElementField().getTypes();
            for ( final TypeNode typeNode : typeNodes )
            {
                MenuItem item2 = new MenuItem( resultPage.contextMenu, SWT.NONE );
                item2.setText( "... with elements of type " + typeNode.getFieldType().toString() );
                item2.setImage( ColorPalette.image( IconKey.Blank ) );
                item2.addSelectionListener( new ArrayElementTypeListener( this, typeNode ) );
            }
        }
        else if ( data instanceof FieldNode )
        {
            MenuItem item1 = new MenuItem( resultPage.contextMenu, SWT.NONE );
            item1.setText( "Explore documents containing selected field" );
            item1.setImage( ColorPalette.image( IconKey.InTableSearch ) );
            item1.addSelectionListener( new ExploreFieldListener( this, data ) );

            ColorMenuItem item2 = new ColorMenuItem( resultPage.contextMenu, SWT.NONE );
            item2.setText( "Explore documents not containing selected field" );

            item2.setImage( ColorPalette.image( IconKey.InTableSearch ) );
            item2.applyDefaults();
            item2.addSelectionListener( new ItemSelectionListener( this, data ) );

            Collection<TypeNode> typeNodes = ( (FieldNode) data ).getTypes();
            // Per-type entries appear only with more than one type; for a single type, the two
            // entries above already cover it.
            if ( typeNodes.size() > 1 )
            {
                for ( final TypeNode typeNode : typeNodes )
                {
                    MenuItem item3 = new MenuItem( resultPage.contextMenu, SWT.NONE );
                    item3.setText( "... of type " + typeNode.getFieldType().toString() );
                    item3.setImage( ColorPalette.image( IconKey.Blank ) );
                    item3.addSelectionListener( new FieldTypeListener( this, typeNode ) );
                }
            }
        }
        else if ( data instanceof TypeNode )
        {
            TypeNode typeNode = (TypeNode) data;
            MenuItem item1 = new MenuItem( resultPage.contextMenu, SWT.NONE );
            item1.setText( "Explore documents with selected field of type " + typeNode.getFieldType().toString() );
            item1.setImage( ColorPalette.image( IconKey.Blank ) );
            item1.addSelectionListener( new TypeExploreListener( this, typeNode ) );
        }
    }
}
