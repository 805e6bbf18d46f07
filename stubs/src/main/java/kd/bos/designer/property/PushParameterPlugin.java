/*
 * Stand-in for the host platform: the plugin of the push parameter page (forms/ide_pushpara.json,
 * fields "target" and "rule", which OperationParameterPlugin fills). It refuses a blank conversion
 * rule, and hands over the target bill and rule as a PushAndSaveParameter.
 */
package kd.bos.designer.property;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.operation.AbstractOpParameterPlugin;
import kd.bos.metadata.entity.operation.PushAndSaveParameter;

public class PushParameterPlugin extends AbstractOpParameterPlugin<PushAndSaveParameter> {

    @Override
    public boolean check(StringBuilder message) {
        if (StringUtils.isBlank(getModel().getValue("rule"))) {
            message.append("Choose the conversion rule.");
            return false;
        }
        return true;
    }

    @Override
    public PushAndSaveParameter get() {
        PushAndSaveParameter parameter = new PushAndSaveParameter();
        parameter.setTargetBill((String) getModel().getValue("target"));
        parameter.setRuleId((String) getModel().getValue("rule"));
        return parameter;
    }
}
