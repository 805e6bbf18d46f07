/*
 * Stand-in for the host platform: a text with its resource key and project; its text is the default
 * text, and only that is kept.
 */
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {
    private final String text;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
