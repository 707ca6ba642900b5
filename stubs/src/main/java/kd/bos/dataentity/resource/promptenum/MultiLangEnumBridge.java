package kd.bos.dataentity.resource.promptenum;

import kd.bos.dataentity.resource.ResManager;

/**
 * Stand-in for the platform's multi-language text: holds a text with its resource id and domain.
 */
public class MultiLangEnumBridge {
    private final String text;
    private final String id;
    private final String domain;

    public MultiLangEnumBridge(String text, String id, String domain) {
        this.text = text;
        this.id = id;
        this.domain = domain;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, id, domain);
    }
}
