/*
 * Builds a tool bar and a two-column table in which each colorable gets one row showing its
 * current color option. The editing support and tool bar listeners change these ColorRow objects
 * in place and then refresh the viewer; getValues reads them back as a map. The enabled flag
 * starts false and both label providers read it, so setEnabled(true) must be called before rows
 * show their colors. Copy sources are set separately and are read only when the "Copy colors from"
 * menu opens.
 */
package t3.utils.gui.colorscheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import utils.docsview.FileTableViewer;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;

public class ColorSchemeEditor {

	private final ColorScheme defaultScheme;
	final Image colorPickerIcon = ColorPalette.getImage(IconKey.ColorPicker);
	/**
	 * The viewer displays these same ColorRow objects, because its input array is built from this
	 * list.
	 */
	private List rows;
	TableViewer viewer;
	/**
	 * List of ColorSource entries offered by the copy menu; it stays null until setCopySources is
	 * called.
	 */
	List copySources;
	private ToolBar toolBar;
	boolean enabled;
	/**
	 * Grey used for all table text while the editor is disabled.
	 */
	Color foregroundColor = ThemeColors.getColor(new RGB(94, 93, 94));
	Image disabledIcon = ColorPalette.getImage(IconKey.ColorDisabled);

	public ColorSchemeEditor(final Composite parent, List colorables,
	                         ColorScheme defaultScheme, ColorScheme initialValue, boolean canCopy) {
		this.defaultScheme = defaultScheme;

		// The tool bar is created before the table, so it sits above the table in the parent.
		initLayout(parent, colorables, initialValue, canCopy);
	}

	private void initLayout(Composite parent, List colorables, ColorScheme initialValue, boolean canCopySources) {
		createToolBar(parent, canCopySources);
		createTable(parent, colorables, initialValue);
	}

	private void createToolBar(Composite parent, boolean canCopySources) {
		Composite toolBarHolder = new Composite(parent, SWT.NONE);
		toolBarHolder.setLayout(GridLayoutBuilder.create().build());
		toolBarHolder.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		toolBar = (ToolBar) TextFactory.TOOL_BAR.create(toolBarHolder);
		// icon key of each tool item, used to repaint the icons on Linux
		Map itemColorMap = new HashMap<>();
		ToolItem setAllNone = new ToolItem(toolBar, SWT.PUSH);
		setAllNone.setText("Set all to none");
		setAllNone.setImage(ColorPalette.getImage(IconKey.ColorSetToNone));
		setAllNone.addSelectionListener(new ResetNoneListener(this));
		itemColorMap.put(setAllNone, IconKey.ColorSetToNone);

		ToolItem setAllDefault = new ToolItem(toolBar, SWT.PUSH);
		setAllDefault.setText("Reset to default");
		setAllDefault.setImage(ColorPalette.getImage(IconKey.ColorResetToDefault));
		setAllDefault.addSelectionListener(new ResetDefaultListener(this));
		itemColorMap.put(setAllDefault, IconKey.ColorResetToDefault);

		// The drop-down item exists only when copying is allowed; without it, copySources is never
		// read.
		if (canCopySources) {
			ToolItem copyFrom = new ToolItem(toolBar, SWT.DROP_DOWN);
			copyFrom.setImage(ColorPalette.getImage(IconKey.ColorSameColorsAs));
			copyFrom.setText("Copy colors from");
			copyFrom.addSelectionListener(new CopyFromMenuListener(this, toolBarHolder));
			itemColorMap.put(copyFrom, IconKey.ColorSameColorsAs);
		}

		// On Linux a paint listener resets each item's icon on every paint and greys it while the
		// tool bar is disabled.
		if (Platform.isLinux()) {
			toolBar.addPaintListener(new ToolItemPaintListener(this, itemColorMap));
		}
	}

	/**
	 * Uses getOption, not getEffectiveOption, so the source's enabled flag is ignored; any
	 * colorable missing from the source becomes NONE.
	 */
	final void applyScheme(ColorScheme copySource) {
		for (ColorRow row : (List<ColorRow>) rows) {
			row.setOption(copySource.getOption(row.getColorable()));
		}
		viewer.refresh();
	}

	final void resetAllToNone() {
		for (ColorRow row : (List<ColorRow>) rows) {
			row.setOption(ColorPreset.NONE);
		}
		viewer.refresh();
	}

	/**
	 * Works like applyScheme, using the scheme passed to the constructor.
	 */
	public void resetAllToDefault() {
		for (ColorRow row : (List<ColorRow>) rows) {
			row.setOption(defaultScheme.getOption(row.getColorable()));
		}
		viewer.refresh();
	}

	private void createTable(Composite parent, List colorables, ColorScheme initialValue) {
		Composite tableComposite = new Composite(parent, SWT.NONE);
		tableComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		Table table = (Table) TextFactory.TABLE.create(tableComposite);
		TableColumn typeColumn = new TableColumn(table, SWT.NONE);
		typeColumn.setText("Data Type");
		typeColumn.setResizable(false);
		TableColumn colorColumn = new TableColumn(table, SWT.NONE);
		colorColumn.setText("Color");

		// Equal weights of 1 split the table width evenly, and the user cannot resize either
		// column.
		TableColumnLayout layout = new TableColumnLayout();
		layout.setColumnData(typeColumn, new ColumnWeightData(1));
		layout.setColumnData(colorColumn, new ColumnWeightData(1));
		colorColumn.setResizable(false);
		tableComposite.setLayout(layout);

		viewer = new FileTableViewer(table);
		new TableViewerColumn(viewer, typeColumn)
				.setLabelProvider(new DelegatingStyledCellLabelProvider(new ColorableLabelProvider(this)));

		TableViewerColumn colorOptionColumn = new TableViewerColumn(viewer, colorColumn);
		colorOptionColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new ColorOptionLabelProvider(this)));
		colorOptionColumn.setEditingSupport(new ColorEditingSupport(this, viewer, tableComposite));

		// The input is the array passed to setInput below, returned unchanged as the elements to
		// display.
		viewer.setContentProvider((IStructuredContentProvider) input -> (Object[]) input);
		rows = new ArrayList<>();
		for (Colorable fieldType : (List<Colorable>) colorables) {
			// Colorables missing from the initial scheme start as NONE.
			ColorOption value = initialValue.getOption(fieldType);
			rows.add(new ColorRow(fieldType, value));
		}
		// The array is a snapshot of the list but holds the same rows, so later setOption calls
		// show after a refresh; rows added to the list afterwards would not.
		viewer.setInput(rows.toArray());
	}

	public void setCopySources(List copySources) {
		this.copySources = copySources;
	}

	/**
	 * Returns a new map from colorable to chosen option on each call; the enabled flag is not part
	 * of it.
	 */
	public Map getValues() {
		Map values = new HashMap<>();
		for (ColorRow row : (List<ColorRow>) rows) {
			values.put(row.getColorable(), row.getOption());
		}
		return values;
	}

	/**
	 * The refresh makes both label providers repaint with the new flag, switching between colored
	 * and grey rendering.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		toolBar.setEnabled(enabled);
		viewer.getTable().setEnabled(enabled);
		viewer.refresh();
	}
}
