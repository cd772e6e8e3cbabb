// Stand-in for the IM client SDK (cn.wildfirechat.model.ModifyMyInfoType).
package cn.wildfirechat.model;

/**
 * Two kinds only here; the SDK also has gender, mobile and email.
 */
public enum ModifyMyInfoType {
    Modify_DisplayName,
    Modify_Portrait
}
