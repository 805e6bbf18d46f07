/*
 * Stand-in for the host platform: the data of a page, header fields and entries of rows.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {
    /** A header field, or an entry field of that entry's current row. */
    Object getValue(String key);

    /** An entry field of the given row (0-based); a header field ignores the row. */
    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    void beginInit();

    void endInit();

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryRows(String entryKey, int[] rows);

    void deleteEntryData(String entryKey);

    /** The live rows of an entry; each row holds its 1-based "seq". */
    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    int getFilterEntryRowCount(String entryKey);

    DynamicObject[] getFilterEntryRows(String entryKey, int start, int count);

    IDataEntityProperty getProperty(String key);

    void putContextVariable(String key, Object value);

    /** Resets every field and entry to the view's defaults, then calls afterCreateNewData. */
    void createNewData();
}
