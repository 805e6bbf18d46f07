/*
 * Stand-in for the host platform: the parameter of runscript.
 */
package kd.bos.metadata.entity.operation;

public class JsParameter extends OperationParameter {
    private static final long serialVersionUID = 1L;
    private String jsCode;

    public String getJsCode() {
        return jsCode;
    }

    public void setJsCode(String jsCode) {
        this.jsCode = jsCode;
    }
}
