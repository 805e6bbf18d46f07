/*
 * Stand-in for the host platform: a text with its resource key; its text is the default text.
 */
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {
    private final String text;
    private final String key;
    private final String project;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
        this.key = key;
        this.project = project;
    }

    @Override
    public String toString() {
        return text;
    }
}
