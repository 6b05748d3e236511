/*
 * A read-only JTable that chooses a renderer and an editor per cell. A column's own renderer or
 * editor is used first; otherwise a column typed as Object falls back to the runtime class of that
 * cell's value, so mixed-type columns display each value by its own type.
 */
package com.tcs.jie.signer;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

final class RendererEditorTable extends JTable {
	private static final long serialVersionUID = 1L;
	final CertificateSelectionDialog owner;

	RendererEditorTable(final CertificateSelectionDialog owner,
			final TableModel tableModel) {
		super(tableModel);
		this.owner = owner;
	}

	@Override
	public TableCellRenderer getCellRenderer(final int row, final int col) {
		TableCellRenderer renderer = null;
		final TableCellRenderer columnRenderer = getColumnModel().getColumn(col)
				.getCellRenderer();
		if (columnRenderer != null) {
			renderer = columnRenderer;
		} else {
			Class c = getColumnClass(col);
			// A null cell keeps Object.class. For example, an Object column holding a Date gets
			// the default renderer registered for Date.
			if (c.equals(Object.class) && getValueAt(row, col) != null) {
				c = getValueAt(row, col).getClass();
			}
			renderer = getDefaultRenderer(c);
		}
		return renderer;
	}

	@Override
	public TableCellEditor getCellEditor(final int row, final int col) {
		TableCellEditor editor = null;
		final TableCellEditor columnEditor = getColumnModel().getColumn(col)
				.getCellEditor();
		if (columnEditor != null) {
			editor = columnEditor;
		} else {
			// This mirrors the renderer lookup, but because isCellEditable returns false, JTable
			// never starts editing with the editor chosen here.
			Class c = getColumnClass(col);
			if (c.equals(Object.class) && getValueAt(row, col) != null) {
				c = getValueAt(row, col).getClass();
			}
			editor = getDefaultEditor(c);
		}
		return editor;
	}

	@Override
	public boolean isCellEditable(final int row, final int col) {
		// Every cell is reported read-only, whatever the model says.
		return false;
	}
}
