/*
 * Table for the certificate selection dialog that picks renderers and editors per cell rather than
 * per column, and allows no edits.
 */
package com.tcs.jie.signer;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class CertificateListTable extends JTable {
	private static final long serialVersionUID = 1L;
	final CertificateSelectionDialog dialog;
	
	CertificateListTable(CertificateSelectionDialog dialog, TableModel dm) {
		super(dm);
		this.dialog = dialog;
	}

    public javax.swing.table.TableCellRenderer getCellRenderer(int row,
			int column) {
    	javax.swing.table.TableCellRenderer tmpRend = getColumnModel()
				.getColumn(column).getCellRenderer();
		// A renderer set on the column always wins; otherwise an Object column with a non-null
		// value picks the default by the value's own class, so a Boolean cell gets the Boolean
		// renderer. getCellEditor below applies the same rule to editors.
		if (tmpRend == null) {
			Class columnClass = getColumnClass(column);
			if (columnClass.equals(Object.class)
					&& getValueAt(row, column) != null)
				columnClass = getValueAt(row, column).getClass();
			tmpRend = getDefaultRenderer(columnClass);
		}
		return tmpRend;
	}
	public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
		javax.swing.table.TableCellEditor tmpEdit = getColumnModel().getColumn(
				column).getCellEditor();
		if (tmpEdit == null) {
			Class columnClass = getColumnClass(column);
			if (columnClass.equals(Object.class)
					&& getValueAt(row, column) != null)
				columnClass = getValueAt(row, column).getClass();
			tmpEdit = getDefaultEditor(columnClass);
		}
		return tmpEdit;
	}
	
	
	/**
	 * Cells are never editable, whatever editor getCellEditor returns.
	 */
	public boolean isCellEditable(int rowIndex, int vColIndex) {
		return false;
	}
}
