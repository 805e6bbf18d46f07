/*
 * Stand-in for the host platform: the grid control of an entry, with its page rules.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.rule.FormRule;

public class EntryAp extends ControlAp<Object> {
    private static final long serialVersionUID = 1L;
    private List<FormRule> rules = new ArrayList<>();

    public List<FormRule> getRules() {
        return rules;
    }

    public void setRules(List<FormRule> rules) {
        this.rules = rules;
    }
}
