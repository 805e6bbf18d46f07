/*
 * Stand-in for the host platform: the grid of an entry. clickRow plays a user's row click.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.form.FormView;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends AbstractGrid {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();
    private final Map<String, Object> columnProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        dataBindListeners.add(listener);
    }

    /** Selects the rows; the first one becomes the focus row and the entry's current row. */
    public void selectRows(int... rows) {
        model().setSelectedRows(getKey(), rows);
        model().setEntryCurrentRowIndex(getKey(), rows.length == 0 ? -1 : rows[0]);
    }

    /** User action: selects the row, then calls the row-click listeners. */
    public void clickRow(int row) {
        selectRows(row);
        ((FormView) getView()).userAction(() -> new ArrayList<>(rowClickListeners)
                .forEach(listener -> listener.entryRowClick(new RowClickEvent(this, row))));
    }

    /** The grid shows its rows again (IFormView.updateView(entryKey)): calls the data-bind listeners. */
    public void bindData() {
        for (EntryGridBindDataListener listener : new ArrayList<>(dataBindListeners)) {
            listener.entryGridBindData(new EntryGridBindDataEvent(this));
        }
    }

    public void setColumnProperty(String column, String property, Object value) {
        columnProperties.put(column + "." + property, value);
    }

    public Object getColumnProperty(String column, String property) {
        return columnProperties.get(column + "." + property);
    }
}
