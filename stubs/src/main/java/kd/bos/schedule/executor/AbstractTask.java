/*
 * Stand-in for the host platform: a scheduled task. It keeps the progress and custom data it is
 * fed, for the host to read.
 */
package kd.bos.schedule.executor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    /** One progress report: percent, text and its custom data (may be null). */
    public record Progress(int percent, String text, Map<String, Object> customData) {
    }

    private final List<Progress> progress = new CopyOnWriteArrayList<>();
    private volatile Map<String, Object> customData;

    public abstract void execute(RequestContext rc, Map<String, Object> params) throws KDException;

    protected void feedbackProgress(int percent, String text, Map<String, Object> customData) {
        progress.add(new Progress(percent, text, customData));
    }

    protected void feedbackCustomdata(Map<String, Object> customData) {
        this.customData = customData;
    }

    /** Host side: the progress reports in order. */
    public List<Progress> getProgress() {
        return progress;
    }

    /** Host side: the last custom data fed, or null. */
    public Map<String, Object> getCustomData() {
        return customData;
    }
}
