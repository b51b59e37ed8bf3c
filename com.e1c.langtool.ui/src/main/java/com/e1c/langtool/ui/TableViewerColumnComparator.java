package com.e1c.langtool.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Sorts rows by a list of columns in priority order, each with its own direction; a later column
 * only decides rows that tie on every earlier one.
 */
public class TableViewerColumnComparator extends ViewerComparator {

	private static final boolean DISABLE_FIX_FOR_364735 = 
			Boolean.getBoolean("eclipse.disable.fix.for.bug364735"); //$NON-NLS-1$

	/**
	 * Every column listed here has an entry in directions; compare and getDirection unbox that
	 * entry and need it present.
	 */
	private int[] sortOrder;
	private final Map<Integer, Integer> directions = new HashMap<Integer, Integer>();
	private static final int DESCENDING = 1;
	private static final int ASCENDING = 0;

	/**
	 * Creates a new TableViewerColumnComparator, which will use the first 
	 * column in TableViewer.
	 */
	public TableViewerColumnComparator() {
		this.sortOrder = new int[1];
		directions.put(0, ASCENDING);
	}

	/**
	 * Returns the sort direction for the specified column.
	 * 
	 * @param column column index 
	 * @return <code>SWT.DOWN</code> for a descending column, otherwise <code>SWT.UP</code>
	 */
	public int getDirection(int column) {
		// Only columns in the current sort have an entry, so column must be one of them for this
		// unboxing.
		int direction = directions.get(column);
		return direction == DESCENDING ? SWT.DOWN : SWT.UP; 
	}

	/**
	 * Switch between sort directions, the specified column will be the new sort column.
	 * 
	 * @param column column index
	 */
	public void setColumn(int column) {
		if (directions.containsKey(column)) {
			// 1 - d turns ASCENDING (0) into DESCENDING (1) and back, so the two constants must
			// stay 0 and 1.
			int direction = 1 - directions.get(column); // swap direction
			setColumn(column, direction);
		} else {
			setColumn(column, ASCENDING);
		}
	}

	/**
	 * Specifies the sort direction for the specified column.
	 * The specified column will be the new sort column
	 * 
	 * @param column column index
	 * @param direction one of ASCENDING or DESCENDING
	 */
	public void setColumn(int column, int direction) {
		// Clearing drops every other column's direction, so the sort restarts with this single
		// column.
		directions.clear();
		// Any other direction value falls back to ascending.
		if (direction == ASCENDING || direction == DESCENDING) {
			directions.put(column, direction);
		} else {
			directions.put(column, ASCENDING);
		}
		this.sortOrder = new int[] { column };
	}

	/**
	 * Swaps the sort direction of the specified column if it is already sorted,
	 * otherwise adds it to the end of the sorting in ascending direction.
	 * 
	 * @param column column index
	 */
	public void addColumn(int column) {
		if (directions.containsKey(column)) {
			// An already sorted column keeps its place in the order and only flips direction.
			int direction = 1 - directions.get(column);
			directions.put(column, direction);
		} else {
			addColumn(column, ASCENDING);
		}
	}

	/**
	 * Adds the specified column to the end of the sorting as in the specified direction.
	 * 
	 * @param column column index
	 * @param direction one of ASCENDING or DESCENDING
	 */
	public void addColumn(int column, int direction) {
		if (direction == ASCENDING || direction == DESCENDING) {
			directions.put(column, direction);
		} else {
			directions.put(column, ASCENDING);
		}

		// Grows the order by one at the end, e.g. {2, 0} plus column 5 gives {2, 0, 5}.
		int[] old = sortOrder.clone();
		this.sortOrder = new int[old.length + 1];
		System.arraycopy(old, 0, sortOrder, 0, old.length);
		sortOrder[old.length] = column;

	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) 
	{
		int cat1 = category(e1);
		int cat2 = category(e2);

		// Categories rank before any column, so rows in different categories never reach the label
		// comparison.
		if (cat1 != cat2) {
			return cat1 - cat2;
		}

		int rc = 0;
		for (int i = 0; i < sortOrder.length; i++) {
			int column = sortOrder[i];
			String name1 = getLabel(viewer, e1, column);
			String name2 = getLabel(viewer, e2, column);
			
			rc = getComparator().compare(name1, name2);
			int direction = directions.get(column);
			if (direction == DESCENDING) {
				rc = -rc;
			}
			if (rc != 0) {
				// Returns only if columns are not same, otherwise check the next columns
				return rc;
			}
		}

		// Reaching here means every sorted column tied, so rc is 0.
		return rc;
	}

	private String getLabel(Viewer viewer, Object e1, int column) {
		String name1;
		if (viewer == null || !(viewer instanceof ContentViewer)) {
			name1 = e1.toString();
		} else {
			IBaseLabelProvider prov = ((ContentViewer)viewer).getLabelProvider();
			// ITableLabelProvider is checked first, so a provider that also implements
			// ILabelProvider still gives each column its own text.
			if (prov instanceof ITableLabelProvider) {
				name1 = ((ITableLabelProvider) prov).getColumnText(e1, column);
			} else if (prov instanceof ILabelProvider) {
				ILabelProvider lprov = (ILabelProvider) prov;
				if ((lprov instanceof DecoratingLabelProvider) && !DISABLE_FIX_FOR_364735) {
					// prefer undecorated label
					DecoratingLabelProvider dprov = (DecoratingLabelProvider) lprov;
					lprov = dprov.getLabelProvider();
				}
				name1 = lprov.getText(e1);
			} else {
				name1 = e1.toString();
			}
		}
		
		// A null label becomes empty so the comparator never receives null.
		if (name1 == null) {
			name1 = ""; //$NON-NLS-1$
		}
		
		return name1;
	}

}
