/*
 * Stand-in for the host platform: a page (client) rule.
 */
package kd.bos.metadata.form.rule;

import kd.bos.metadata.entity.rule.BizRule;

public class FormRule extends BizRule {
    private static final long serialVersionUID = 1L;
}
