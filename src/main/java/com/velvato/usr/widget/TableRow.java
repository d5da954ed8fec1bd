/*
 * A null array gives an empty row; getCellValue throws for an index outside 0 to getSize() - 1.
 */
package com.velvato.usr.widget;

/**
 * TableRowView 的一行数据：按顺序保存的若干 TableCell。
 */
public class TableRow {
	private TableCell[] cells;

	public TableRow(TableCell[] cells) {
		this.cells = cells == null ? new TableCell[0] : cells;
	}

	public int getSize() {
		return cells.length;
	}

	public TableCell getCellValue(int index) {
		return cells[index];
	}
}
