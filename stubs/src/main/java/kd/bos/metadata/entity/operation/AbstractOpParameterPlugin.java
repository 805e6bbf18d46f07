/*
 * Stand-in for the host platform: the plugin of an operation's parameter page that checks and
 * hands over the parameter (used for push and pushandsave).
 */
package kd.bos.metadata.entity.operation;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractOpParameterPlugin<T> extends AbstractFormPlugin {

    /** False when the parameter is not valid; the reason is appended to message. */
    public abstract boolean check(StringBuilder message);

    public abstract T get();
}
