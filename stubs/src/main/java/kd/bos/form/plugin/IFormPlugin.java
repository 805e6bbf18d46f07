/*
 * Stand-in for the host platform: a page plugin and the page events it receives.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

public interface IFormPlugin {
    void setView(IFormView view);

    void initialize();

    void registerListener(EventObject e);

    void afterCreateNewData(EventObject e);

    void afterBindData(EventObject e);

    void propertyChanged(PropertyChangedArgs e);

    void click(EventObject evt);

    void itemClick(ItemClickEvent evt);

    void closedCallBack(ClosedCallBackEvent evt);

    void confirmCallBack(MessageBoxClosedEvent evt);

    void afterDoOperation(AfterDoOperationEventArgs e);
}
