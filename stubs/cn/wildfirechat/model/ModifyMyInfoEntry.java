// Stand-in for the IM client SDK (cn.wildfirechat.model.ModifyMyInfoEntry): one change to the current user's profile.
package cn.wildfirechat.model;

public class ModifyMyInfoEntry {
    public ModifyMyInfoType type;
    public String value;

    public ModifyMyInfoEntry(ModifyMyInfoType type, String value) {
        this.type = type;
        this.value = value;
    }
}
