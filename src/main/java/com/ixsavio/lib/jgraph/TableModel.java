package com.ixsavio.lib.jgraph;

/**
 * Interface defines table model contract in order to decouple
 * table handling and usage from the actual implementation.
 */
public interface TableModel {

	/**
	 * Return number of rows in the table.
	 */
	public int getRowCount();

	/**
	 * Return number of columns in the table.
	 */
	public int getColumnCount();

	/**
	 * Return column name.
	 * @param columnIndex index of column 0..getColumnCount()-1.
	 */
	public String getColumnName(int columnIndex);

	/**
	 * Return value for cell specified.
	 * @param rowIndex
	 * @param columnIndex
	 */
	public Object getValueAt(int rowIndex, int columnIndex);

	/**
	 * Set cell value to specified object.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex);

	/**
	 * Check if cell is editable.
	 * @param rowIndex
	 * @param columnIndex
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex);

	/**
	 * Get column class for sorting specified.
	 * @param columnIndex 0..n.
	 */
	public Class<?> getColumnClass(int columnIndex);

}
