/*
 * Stand-in for the host platform: the parameter of openform.
 */
package kd.bos.metadata.entity.operation;

public class OpenFormParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String form;
    private String modelType;
    private String showType;
    private String targetKey;

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
