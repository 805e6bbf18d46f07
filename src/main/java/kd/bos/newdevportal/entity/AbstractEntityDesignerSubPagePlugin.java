/*
 * Base for the entity designer's tab pages. Each page finds its entity through the entityId custom
 * parameter and reads that entity's entity and form metadata from MetadataDao on every call.
 * handleDesignerEvent routes the four designer event types to overridable hooks. The merge hook
 * unpacks the designer content, finds the root entity's serialized item and passes it to
 * mergeModel, turning an errors entry in the result into a cancel of the event.
 */
package kd.bos.newdevportal.entity;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.newdevportal.designer.DesignerTabReLoadEvent;
import kd.bos.newdevportal.designer.DesignerTabRefreshEvent;
import kd.bos.newdevportal.designer.MergeDesignerTabDataEvent;
import kd.bos.newdevportal.designer.SwitchDesignerTabEvent;

/**
 * Base of the entity designer's tab pages. The page gets the id of the designed entity as custom
 * parameter entityId; the designer hands it its events through {@link #handleDesignerEvent}.
 */
public abstract class AbstractEntityDesignerSubPagePlugin extends AbstractFormPlugin {
    private static final String ENTITY_ID = "entityId";
    private static final String KEY_ITEMS = "Items";

    /**
     * Reads the metadata on each call; nothing is cached between events.
     */
    protected EntityMetadata getEntityMetadata() {
        return (EntityMetadata) MetadataDao.readMeta(getEntityId(), MetaCategory.Entity);
    }

    protected FormMetadata getFormMetadata() {
        return (FormMetadata) MetadataDao.readMeta(getEntityId(), MetaCategory.Form);
    }

    private String getEntityId() {
        return (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
    }

    /**
     * Writes the tab's data into the root entity's map and the entity meta; a result holding
     * "errors" cancels the merge.
     */
    public abstract Map<String, Object> mergeModel(IDataModel model, Map<String, Object> mainEntityContext,
                                                   Map<String, Object> entityMeta);

    /**
     * Override this overload to use the form meta as well; by default it drops formMeta and calls
     * the three-argument form.
     */
    public Map<String, Object> mergeModel(IDataModel model, Map<String, Object> mainEntityContext,
                                          Map<String, Object> entityMeta, Map<String, Object> formMeta) {
        return mergeModel(model, mainEntityContext, entityMeta);
    }

    /**
     * Shows the designed metadata again after it changed.
     */
    public abstract boolean entityMetadataChanged();

    /**
     * The designer hands the page its tab events here.
     */
    public void handleDesignerEvent(EventObject e) {
        // Any other event type is ignored.
        if (e instanceof DesignerTabRefreshEvent) {
            fireRefreshTabEvent((DesignerTabRefreshEvent) e);
        } else if (e instanceof DesignerTabReLoadEvent) {
            fireTabReloadEvent((DesignerTabReLoadEvent) e);
        } else if (e instanceof MergeDesignerTabDataEvent) {
            fireMergeTabDataEvent((MergeDesignerTabDataEvent) e);
        } else if (e instanceof SwitchDesignerTabEvent) {
            fireSwitchTabEvent((SwitchDesignerTabEvent) e);
        }
    }

    protected void fireRefreshTabEvent(DesignerTabRefreshEvent e) {
        entityMetadataChanged();
    }

    /**
     * Rebuilds the model's data, then pushes it to the view.
     */
    protected void fireTabReloadEvent(DesignerTabReLoadEvent e) {
        getModel().createNewData();
        getView().updateView();
    }

    @SuppressWarnings("unchecked")
    protected void fireMergeTabDataEvent(MergeDesignerTabDataEvent e) {
        // Content is nested by designer meta type, then meta type:
        // content["formmeta"]["entitymeta"] and content["formmeta"]["formmeta"].
        Map<String, Object> designerMeta = (Map<String, Object>) e.getProDesignerContent().get("formmeta");
        Map<String, Object> entityMeta = (Map<String, Object>) designerMeta.get("entitymeta");
        Map<String, Object> formMeta = (Map<String, Object>) designerMeta.get("formmeta");
        // The root entity's id from saved metadata selects the item whose "Id" matches; mergeModel
        // gets null when no such item exists.
        Map<String, Object> mainEntityContext = findItem(entityMeta, getEntityMetadata().getRootEntity().getId());
        Map<String, Object> result = mergeModel(getModel(), mainEntityContext, entityMeta, formMeta);
        // Only a non-null errors value cancels; its toString becomes the cancel message, and a
        // null result lets the save go on.
        if (result != null && result.get("errors") != null) {
            e.setCancel(true, result.get("errors").toString());
        }
    }

    /**
     * Does nothing by default; pages that hold changes override it to add set-property actions or
     * cancel.
     */
    protected void fireSwitchTabEvent(SwitchDesignerTabEvent e) {
    }

    /**
     * Applies each action {designerMetaTypeId, metaType, itemId, propertyName, value} to the item of
     * that Id in the designer's content.
     */
    @SuppressWarnings("unchecked")
    protected void mergeFormMeta(Map<String, Object> content, List<Map<String, Object>> propActions) {
        // For example the action {designerMetaTypeId formmeta, metaType entitymeta, itemId
        // order01, propertyName NetworkControl, value v} puts v under NetworkControl in the root
        // item's map; actions whose item is not found are dropped.
        for (Map<String, Object> action : propActions) {
            Map<String, Object> designerMeta = (Map<String, Object>) content.get(action.get("designerMetaTypeId"));
            Map<String, Object> meta = (Map<String, Object>) designerMeta.get(action.get("metaType"));
            Map<String, Object> item = findItem(meta, (String) action.get("itemId"));
            if (item != null) {
                item.put((String) action.get("propertyName"), action.get("value"));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> findItem(Map<String, Object> meta, String itemId) {
        // Linear scan of the Items list; the first map whose Id equals itemId wins, and itemId
        // must not be null since equals is called on it.
        for (Map<String, Object> item : (List<Map<String, Object>>) meta.get(KEY_ITEMS)) {
            if (itemId.equals(item.get("Id"))) {
                return item;
            }
        }
        return null;
    }
}
