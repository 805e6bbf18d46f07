/*
 * Stand-in for the host platform: the root control of a form, with its page rules and plugins.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.Plugin;
import kd.bos.metadata.form.rule.FormRule;

public abstract class FormAp<T> extends ControlAp<T> {
    private static final long serialVersionUID = 1L;
    private String pkId;
    private List<FormRule> rules = new ArrayList<>();
    private List<Plugin> plugins = new ArrayList<>();

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public List<FormRule> getRules() {
        return rules;
    }

    public void setRules(List<FormRule> rules) {
        this.rules = rules;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<Plugin> plugins) {
        this.plugins = plugins;
    }
}
