package com.tcs.jie.signer;

import javax.swing.JTable;

/**
 * ReadOnlyTable : A sublass of JTable which disables the table cells.
 * <p>
 * <B>Description:</B><br>
 * This is a class switch off the cell edit mode of the table.
 */

class ReadOnlyTable extends JTable {
  private static final long serialVersionUID = 1L;
  final CertificateDetailsDialog owner;
  ReadOnlyTable(CertificateDetailsDialog owner, Object[][] rowData,
      Object[] columnNames) {
    super(rowData, columnNames);
    this.owner = owner;
  }

  /**
   * Overrides JTable's default.
   */
  @Override
  public boolean isCellEditable(int row, int column) {
    // Always false, so no cell can be edited. Rows can still be selected.
    return false;// make cellselectable
  }
}
