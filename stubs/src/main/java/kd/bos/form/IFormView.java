/*
 * Stand-in for the host platform: an open page as its plugins see it.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    String getPageId();

    IDataModel getModel();

    IPageCache getPageCache();

    /** The control of that key (case-insensitive); an undeclared key gives a plain Control. */
    <T extends Control> T getControl(String key);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    /** Shows a control again; for an entry's grid, calls the grid's data-bind listeners. */
    void updateView(String key);

    /** Shows the whole page again: calls afterBindData on the page's plugins. */
    void updateView();

    /** Opens a child page and gives the parameter its page id. */
    void showForm(FormShowParameter parameter);

    /** An open page by its page id, or null. */
    IFormView getView(String pageId);

    void close();

    void sendFormAction(IFormView view);

    void showTipNotification(String text);

    void showSuccessNotification(String text);

    void showErrorNotification(String text);

    void showConfirm(String text, MessageBoxOptions options, ConfirmCallBackListener listener);

    /** IDataModel.class gives the model, FormViewPluginProxy.class the plugins; others null. */
    <T> T getService(Class<T> type);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void cacheFormShowParameter();
}
