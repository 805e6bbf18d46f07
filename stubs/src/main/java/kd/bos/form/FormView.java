/*
 * Stand-in for the host platform: an open page. Besides what plugins call, it offers the user's
 * actions (click, itemClick, invokeOperation, answerConfirm, returnDataToParent + close) and
 * records what the page showed (enable/visible state, notifications, child pages) for its caller.
 * A disabled key takes no click, and a plug-in's KDBizException during a user's action is shown as
 * an error notification.
 */
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.container.Tab;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

public class FormView implements IFormView {
    /** A message the page showed: type is tip, success, error or confirm. */
    public static final class Notification {
        private final String type;
        private final String text;

        Notification(String type, String text) {
            this.type = type;
            this.text = text;
        }

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return type + ": " + text;
        }
    }

    private final FormShowParameter parameter;
    private final FormView parent;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final FormDataModel model;
    private final Map<String, Control> controls = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Boolean> enabled = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Boolean> visible = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Notification> notifications = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };
    private ConfirmCallBackListener pendingConfirm;
    private Object returnData;
    private boolean closed;

    @SuppressWarnings("unchecked")
    FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        Map<String, Object> def = readView(parameter.getFormId());
        for (String className : (List<String>) def.getOrDefault("plugins", new ArrayList<>())) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plugin " + className, e);
            }
        }
        Map<String, Map<String, Object>> entries = (Map<String, Map<String, Object>>) def.getOrDefault("entries",
                new LinkedHashMap<>());
        model = new FormDataModel((Map<String, Object>) def.getOrDefault("fields", new LinkedHashMap<>()), entries,
                plugins);
        entries.keySet().forEach(key -> addControl(key, new EntryGrid()));
        ((Map<String, String>) def.getOrDefault("controls", new LinkedHashMap<>()))
                .forEach((key, type) -> addControl(key, newControl(type)));
        if (parent != null) {
            parent.children.add(this);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readView(String formId) {
        try (InputStream in = FormRuntime.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
            if (in == null) {
                return new LinkedHashMap<>();
            }
            return SerializationUtils.fromJsonString(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Control newControl(String type) {
        switch (type) {
            case "TreeView":
                return new TreeView();
            case "Tab":
                return new Tab();
            case "Search":
                return new Search();
            case "ComboEdit":
                return new ComboEdit();
            case "CodeEdit":
                return new CodeEdit();
            default:
                return new Control();
        }
    }

    private Control addControl(String key, Control control) {
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
        return control;
    }

    void start() {
        for (IFormPlugin plugin : plugins) {
            plugin.initialize();
        }
        for (IFormPlugin plugin : plugins) {
            plugin.registerListener(new EventObject(this));
        }
        model.createNewData();
        updateView();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        return (T) (control != null ? control : addControl(key, new Control()));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    @Override
    public void updateView(String key) {
        Control control = controls.get(key);
        if (control instanceof EntryGrid) {
            ((EntryGrid) control).bindData();
        }
    }

    @Override
    public void updateView() {
        for (IFormPlugin plugin : plugins) {
            plugin.afterBindData(new EventObject(this));
        }
    }

    @Override
    public void showForm(FormShowParameter child) {
        FormRuntime.open(child, this);
    }

    @Override
    public IFormView getView(String pageId) {
        return FormRuntime.getView(pageId);
    }

    /** Closes the page; a CloseCallBack's plugin gets closedCallBack with the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        FormRuntime.closed(this);
        if (parent != null) {
            parent.children.remove(this);
        }
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    /**
     * The body is empty in this stub, so nothing reaches a client. On the platform, this pushes
     * the given view's pending actions, such as changes made to a parent page, to the browser.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void showTipNotification(String text) {
        notifications.add(new Notification("tip", text));
    }

    @Override
    public void showSuccessNotification(String text) {
        notifications.add(new Notification("success", text));
    }

    @Override
    public void showErrorNotification(String text) {
        notifications.add(new Notification("error", text));
    }

    /**
     * This stub ignores the options argument. The platform uses it to choose which buttons the
     * message box shows.
     */
    @Override
    public void showConfirm(String text, MessageBoxOptions options, ConfirmCallBackListener listener) {
        notifications.add(new Notification("confirm", text));
        pendingConfirm = listener;
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type == IDataModel.class) {
            return type.cast(model);
        }
        if (type == FormViewPluginProxy.class) {
            return type.cast(new FormViewPluginProxy(plugins));
        }
        return null;
    }

    /**
     * The body is empty in this stub, so the metadata is dropped. The platform applies it to the
     * control on the client.
     */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
    }

    /**
     * The body is empty in this stub. The platform stores the current show parameter so that
     * changes made to it last into later requests.
     */
    @Override
    public void cacheFormShowParameter() {
    }

    // ---- host side: the user's actions and what the page showed ----

    /** A click on a button or field: the control's click listeners get click(EventObject); none when disabled. */
    public void click(String key) {
        if (isEnabled(key)) {
            userAction(getControl(key)::click);
        }
    }

    /** A click on a toolbar item: the toolbar's item-click listeners get itemClick; none when disabled. */
    public void itemClick(String toolbarKey, String itemKey) {
        if (isEnabled(toolbarKey) && isEnabled(itemKey)) {
            userAction(() -> getControl(toolbarKey).itemClick(itemKey));
        }
    }

    /** Runs a user's action; a plug-in's KDBizException is shown as the page's error notification. */
    public void userAction(Runnable action) {
        try {
            action.run();
        } catch (KDBizException e) {
            showErrorNotification(e.getMessage());
        }
    }

    /** An operation of the page ran: afterDoOperation on the page's plugins. */
    public void invokeOperation(String operateKey) {
        userAction(() -> plugins.forEach(
                plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey))));
    }

    /** Answers the open confirm: confirmCallBack on the page's plugins. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        userAction(() -> plugins.forEach(
                plugin -> plugin.confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result))));
    }

    /** Data handed to the opener's closedCallBack when this page closes. */
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public List<FormView> getChildViews() {
        return new ArrayList<>(children);
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    /** Enabled unless setEnable turned the key off (default true). */
    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    /** Enabled unless setEnable turned the key off for that row (default true). */
    public boolean isEnabled(String key, int row) {
        return enabled.getOrDefault(key + "#" + row, Boolean.TRUE);
    }

    /** Visible unless setVisible hid the key (default true). */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }
}
