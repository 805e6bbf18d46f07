/*
 * Stand-in for the host platform: writes an object as a map. "_Type_" is the class simple name;
 * every field with a public getter becomes an entry under its capitalised name (the field isv as
 * "IsvFlag"), nulls left out. Texts in a language are written as their text, enums by name,
 * lists and maps entry by entry, any other object as a map again.
 */
package kd.bos.dataentity.serialization;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class DcJsonSerializer {
    public DcJsonSerializer(ListDcxmlBinder binder) {
    }

    public Map<String, Object> serializeToMap(Object value, Object context) {
        return toMap(value);
    }

    private static Map<String, Object> toMap(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("_Type_", value.getClass().getSimpleName());
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> type = value.getClass(); type != Object.class; type = type.getSuperclass()) {
            classes.add(0, type);
        }
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                String name = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
                Method getter = getter(value.getClass(), name);
                if (Modifier.isStatic(field.getModifiers()) || getter == null) {
                    continue;
                }
                Object entry;
                try {
                    entry = toValue(getter.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                if (entry != null) {
                    map.put("isv".equals(field.getName()) ? "IsvFlag" : name, entry);
                }
            }
        }
        return map;
    }

    private static Method getter(Class<?> type, String name) {
        for (String prefix : new String[] { "get", "is" }) {
            try {
                return type.getMethod(prefix + name);
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        return null;
    }

    private static Object toValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(toValue(element));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            }
            return map;
        }
        return toMap(value);
    }
}
