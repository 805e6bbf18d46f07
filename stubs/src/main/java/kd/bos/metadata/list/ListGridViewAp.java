/*
 * Stand-in for the host platform: the grid of a list form, with its client rules.
 */
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.rule.FormRule;

public class ListGridViewAp extends ControlAp<Object> {
    private static final long serialVersionUID = 1L;
    private List<FormRule> clientRules = new ArrayList<>();

    public List<FormRule> getClientRules() {
        return clientRules;
    }

    public void setClientRules(List<FormRule> clientRules) {
        this.clientRules = clientRules;
    }
}
