/*
 * Stand-in for the host platform: a grid showing one entry of the data model (its key is the
 * entry key). Its focus row is the entry's current row.
 */
package kd.bos.form.control;

import kd.bos.entity.datamodel.FormDataModel;

public abstract class AbstractGrid extends Control {
    public static class EntryState {
        private final int focusRow;
        private final int[] selectedRows;

        public EntryState(int focusRow, int[] selectedRows) {
            this.focusRow = focusRow;
            this.selectedRows = selectedRows;
        }

        public int getFocusRow() {
            return focusRow;
        }

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }

    public String getEntryKey() {
        return getKey();
    }

    protected FormDataModel model() {
        return (FormDataModel) getView().getModel();
    }

    public EntryState getEntryState() {
        return new EntryState(model().getEntryCurrentRowIndex(getKey()), model().getSelectedRows(getKey()));
    }
}
