/*
 * Stand-in for the host platform: opens pages and keeps the open ones by page id. A page's view
 * is the classpath file forms/<formId>.json:
 *   {"plugins": [class names], "fields": {key: default}, "entries": {entryKey: {fieldKey: default}},
 *    "controls": {key: "TreeView" | "Tab" | "Search" | "ComboEdit" | "CodeEdit" | ...}}
 * A form without a file opens with an empty view.
 */
package kd.bos.form;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.utils.StringUtils;

public final class FormRuntime {
    private static final Map<String, FormView> VIEWS = new ConcurrentHashMap<>();

    private FormRuntime() {
    }

    /** Opens a top-level page: initialize, registerListener, afterCreateNewData, afterBindData. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** An open page by its page id, or null. */
    public static FormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    static FormView open(FormShowParameter parameter, FormView parent) {
        if (StringUtils.isBlank(parameter.getPageId())) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        FormView view = new FormView(parameter, parent);
        VIEWS.put(parameter.getPageId(), view);
        view.start();
        return view;
    }

    static void closed(FormView view) {
        VIEWS.remove(view.getPageId());
    }
}
