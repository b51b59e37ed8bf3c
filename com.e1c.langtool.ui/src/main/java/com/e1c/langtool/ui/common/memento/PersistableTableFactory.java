/*
 * Saves and restores an SWT table's column layout in dialog settings, covering only the attributes
 * listed in the table's PersistantTable annotation. Column order is stored as one string array and
 * widths as one integer per column, all under keys prefixed with the annotation id. The factory
 * creates the wrapper; callers then drive it through initState on startup and saveState on
 * shutdown. Order and widths are independent, so they may be processed in any sequence.
 */
package com.e1c.langtool.ui.common.memento;

import com.e1c.langtool.ui.common.memento.annotation.PersistantTable;
import com.e1c.langtool.ui.common.memento.annotation.PersistantTable.TableAttribute;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Table;

public class PersistableTableFactory implements IPersistableComponentFactory<PersistantTable, Table> {

    public static class TablePersistableComponent implements IPersistableComponent {

        private final PersistantTable annotation;
        private final Table table;
        /**
         * The set drops duplicate attribute entries, so each attribute is handled once; its
         * iteration order is unspecified, which does not matter here.
         */
        private final Set<TableAttribute> attrs;

        public TablePersistableComponent(PersistantTable annotation, Table table) {
            this.annotation = annotation;
            this.table = table;
            this.attrs = new HashSet<>(Arrays.asList(annotation.attrs()));
        }

        @Override
        public void initState(IDialogSettings settings) {
            for (TableAttribute type : attrs) {
                if (type == TableAttribute.COLUMN_ORDER) {
                    initColumnOrder(settings);
                } else if (type == TableAttribute.COLUMN_WIDTH) {
                    initColumnWidth(settings);
                }
            }
        }

        @Override
        public void saveState(IDialogSettings settings) {
            for (TableAttribute type : attrs) {
                if (type == TableAttribute.COLUMN_ORDER) {
                    saveColumnOrder(settings);
                } else if (type == TableAttribute.COLUMN_WIDTH) {
                    saveColumnWidth(settings);
                }
            }
        }

        private void saveColumnOrder(IDialogSettings settings) {
            // getColumnOrder lists creation indexes in display order; [2,0,1] is stored as the
            // strings "2", "0", "1".
            String[] order = Arrays.stream(table.getColumnOrder())
                    .mapToObj(String::valueOf)
                    .toArray(String[]::new);

            settings.put(getColumnOrderKey(), order);
        }

        private void initColumnOrder(IDialogSettings settings) {
            String[] order = settings.getArray(getColumnOrderKey());
            // Null means nothing was saved yet, so the table keeps its default order.
            if (order != null) {
                int[] columnOrder = Stream.of(order)
                        .mapToInt(Integer::parseInt)
                        .toArray();
                // The restored array must have one entry per current column, because
                // setColumnOrder rejects any other length.
                table.setColumnOrder(columnOrder);
            }
        }

        private void saveColumnWidth(IDialogSettings settings) {
            // Widths are keyed by creation index, not display position, so they stay correct even
            // when the order changes.
            for (int i = 0; i < table.getColumnCount(); i++) {
                settings.put(getColumnWidthKey(i), table.getColumn(i).getWidth());
            }
        }

        private void initColumnWidth(IDialogSettings settings) {
            for (int i = 0; i < table.getColumnCount(); i++) {
                try {
                    // getInt throws NumberFormatException for a missing or malformed value. That
                    // column keeps its current width while the remaining columns are still
                    // restored.
                    table.getColumn(i).setWidth(settings.getInt(getColumnWidthKey(i)));
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        }

        private String getColumnOrderKey() {
            // With id "main", the key is "main_column_order".
            return annotation.id() + "_column_order";
        }

        private String getColumnWidthKey(int column) {
            // With id "main", column 1 uses the key "main_column_1_width".
            return annotation.id() + "_column_" + column + "_width";
        }
    }

    @Override
    public IPersistableComponent create(PersistantTable annotation, Table component) {
        return new TablePersistableComponent(annotation, component);
    }
}
