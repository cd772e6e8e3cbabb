/*
 * Carries the details shown when sharing a receipt: an id, title and subtitle, address, phone,
 * bank name, account number, remark and a QR code bitmap. No field is null-checked, so any of them
 * may be null and readers must allow for that. Most fields have setters and can change after
 * construction. Bank name and account number can only be set through the constructor.
 */
package i.t.d.l.e.model;

import android.graphics.Bitmap;

public final class ReceiptShareInfo {
    public Bitmap qrCode;
    public String address;
    public String accountNo;
    public String id;
    public String title;
    public String phone;
    public String remark;
    public String subtitle;
    public String bankName;
    /**
     * Arguments are stored as given. The bitmap is kept by reference, so later changes to it show
     * through getQrCode.
     */
    public ReceiptShareInfo(String id, String title, String subtitle, String address, String phone, String bankName, String accountNo, String remark, Bitmap qrCode) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.address = address;
        this.phone = phone;
        this.bankName = bankName;
        this.accountNo = accountNo;
        this.remark = remark;
        this.qrCode = qrCode;
    }
    public final String getSubtitle() {
        return this.subtitle;
    }
    public final Bitmap getQrCode() {
        return this.qrCode;
    }
    public final String getTitle() {
        return this.title;
    }
    public final String getId() {
        return this.id;
    }
    public final String getAddress() {
        return this.address;
    }
    public final String getRemark() {
        return this.remark;
    }
    public final String getAccountNo() {
        return this.accountNo;
    }
    public final String getBankName() {
        return this.bankName;
    }
    public final String getPhone() {
        return this.phone;
    }
    public final void setSubtitle(String str) {
        this.subtitle = str;
    }
    public final void setQrCode(Bitmap bitmap) {
        this.qrCode = bitmap;
    }
    public final void setTitle(String str) {
        this.title = str;
    }
    public final void setId(String str) {
        this.id = str;
    }
    public final void setAddress(String str) {
        this.address = str;
    }
    public final void setRemark(String str) {
        this.remark = str;
    }
    public final void setPhone(String str) {
        this.phone = str;
    }
}
