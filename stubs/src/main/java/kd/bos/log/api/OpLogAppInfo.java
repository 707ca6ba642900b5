package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * Stand-in for the platform's operation-log entry. toString gives the entry as one line.
 */
public class OpLogAppInfo {
    private String bizAppID;
    private String bizObjID;
    private String opKey;
    private MultiLangEnumBridge opName;
    private String opDesc;
    private String modifyContent;
    private String modifyContentTag;

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        this.opKey = opKey;
        this.opName = opName;
    }

    public void setModifyContent(String modifyContent) {
        this.modifyContent = modifyContent;
    }

    public void setModifyContentTag(String modifyContentTag) {
        this.modifyContentTag = modifyContentTag;
    }

    /**
     * The description's text formatted with args.
     */
    public void setOpDesc(MultiLangEnumBridge opDesc, String... args) {
        this.opDesc = String.format(opDesc.loadKDString(), (Object[]) args);
    }

    @Override
    public String toString() {
        return bizAppID + " " + bizObjID + " " + opKey + " " + (opName == null ? null : opName.loadKDString())
                + " " + opDesc + (modifyContent == null ? "" : " " + modifyContent);
    }
}
