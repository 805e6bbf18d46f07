/*
 * Stand-in for the host platform: an entity (main or entry) with its table and business rules.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.rule.BizRule;

public abstract class Entity<T> extends EntityItem<T> {
    private static final long serialVersionUID = 1L;
    private String tableName;
    private List<BizRule> rules = new ArrayList<>();

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<BizRule> getRules() {
        return rules;
    }

    public void setRules(List<BizRule> rules) {
        this.rules = rules;
    }
}
