/*
 * Stand-in for the host platform: the row template of a card entry, with its client rules.
 */
package kd.bos.metadata.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.rule.FormRule;

public class CardEntryRowAp extends ControlAp<Object> {
    private static final long serialVersionUID = 1L;
    private List<FormRule> clientRules = new ArrayList<>();

    public List<FormRule> getClientRules() {
        return clientRules;
    }

    public void setClientRules(List<FormRule> clientRules) {
        this.clientRules = clientRules;
    }
}
