/*
 * Stand-in for the host platform: the data model of an open page. Keys match case-insensitively;
 * a key the view does not declare is a header field. Each entry has a current row and selected
 * rows, which its grid shows as focus and selection.
 */
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.IFormPlugin;

public class FormDataModel implements IDataModel {
    private final Map<String, Object> fieldDefaults;
    private final Map<String, Map<String, Object>> entryDefaults = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> names = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> fieldEntry = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, EntryData> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<IFormPlugin> plugins;
    private DynamicObject header = new DynamicObject();
    private boolean initializing;

    private static final class EntryData {
        final DynamicObjectCollection rows = new DynamicObjectCollection();
        int current = -1;
        int[] selected = new int[0];
    }

    /** fields: header key -> default; entries: entry key -> (field key -> default). */
    public FormDataModel(Map<String, Object> fields, Map<String, Map<String, Object>> entries,
                         List<IFormPlugin> plugins) {
        this.fieldDefaults = fields;
        this.entryDefaults.putAll(entries);
        this.plugins = plugins;
        fields.keySet().forEach(key -> names.put(key, key));
        entries.forEach((entryKey, entryFields) -> {
            names.put(entryKey, entryKey);
            entryFields.keySet().forEach(key -> {
                names.put(key, key);
                fieldEntry.put(key, entryKey);
            });
        });
    }

    private EntryData entry(String entryKey) {
        return entries.computeIfAbsent(entryKey, key -> new EntryData());
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        String entryKey = fieldEntry.get(key);
        if (entryKey == null) {
            return header.get(key);
        }
        EntryData entry = entry(entryKey);
        int index = row < 0 ? entry.current : row;
        return index < 0 ? null : entry.rows.get(index).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entryKey = fieldEntry.get(key);
        DynamicObject target = header;
        if (entryKey != null) {
            EntryData entry = entry(entryKey);
            target = entry.rows.get(row < 0 ? entry.current : row);
        }
        Object old = target.get(key);
        target.set(key, value);
        if (!initializing && !Objects.equals(old, value)) {
            String name = names.getOrDefault(key, key);
            PropertyChangedArgs args = new PropertyChangedArgs(() -> name,
                    new ChangeData[] { new ChangeData(target, value) });
            for (IFormPlugin plugin : plugins) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        EntryData entry = entry(entryKey);
        DynamicObject row = new DynamicObject();
        Map<String, Object> defaults = entryDefaults.get(entryKey);
        if (defaults != null) {
            defaults.forEach(row::set);
        }
        entry.rows.add(row);
        row.set("seq", entry.rows.size());
        // The first row of an entry without a current row becomes the current row.
        if (entry.current < 0) {
            entry.current = entry.rows.size() - 1;
        }
        return entry.rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[] { row });
    }

    /**
     * Rows may come in any order; negative ones are skipped. The selection is cleared, and a
     * deleted current row passes to the row above it (the first row when row 0 went).
     */
    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        EntryData entry = entry(entryKey);
        int[] sorted = Arrays.stream(rows).filter(r -> r >= 0).distinct().sorted().toArray();
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.rows.remove(sorted[i]);
        }
        int current = entry.current;
        if (current >= 0) {
            int before = (int) Arrays.stream(sorted).filter(r -> r < current).count();
            boolean removed = Arrays.binarySearch(sorted, current) >= 0;
            entry.current = Math.max(current - before - (removed ? 1 : 0), 0);
        }
        if (entry.rows.isEmpty()) {
            entry.current = -1;
        }
        entry.selected = new int[0];
        for (int i = 0; i < entry.rows.size(); i++) {
            entry.rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        EntryData entry = entry(entryKey);
        entry.rows.clear();
        entry.current = -1;
        entry.selected = new int[0];
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return entry(entryKey).rows;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return entry(entryKey).rows.size();
    }

    @Override
    public int getFilterEntryRowCount(String entryKey) {
        return getEntryRowCount(entryKey);
    }

    @Override
    public DynamicObject[] getFilterEntryRows(String entryKey, int start, int count) {
        return entry(entryKey).rows.subList(start, start + count).toArray(new DynamicObject[0]);
    }

    /** Declared keys, and undeclared header keys that hold a value, have a property; others null. */
    @Override
    public IDataEntityProperty getProperty(String key) {
        String name = names.get(key);
        if (name == null && header.get(key) != null) {
            name = key;
        }
        if (name == null) {
            return null;
        }
        String propertyName = name;
        return () -> propertyName;
    }

    @Override
    public void putContextVariable(String key, Object value) {
    }

    @Override
    public void createNewData() {
        header = new DynamicObject();
        fieldDefaults.forEach(header::set);
        entries.clear();
        entryDefaults.keySet().forEach(this::entry);
        for (IFormPlugin plugin : plugins) {
            plugin.afterCreateNewData(new EventObject(this));
        }
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return entry(entryKey).current;
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        entry(entryKey).current = row;
    }

    public int[] getSelectedRows(String entryKey) {
        return entry(entryKey).selected.clone();
    }

    public void setSelectedRows(String entryKey, int[] rows) {
        entry(entryKey).selected = rows.clone();
    }
}
