// Stand-in for the IM client SDK (cn.wildfirechat.model.ModifyGroupInfoType).
package cn.wildfirechat.model;

/**
 * Two kinds only here; the SDK has more, such as the group's extra.
 */
public enum ModifyGroupInfoType {
    Modify_Group_Name,
    Modify_Group_Portrait
}
