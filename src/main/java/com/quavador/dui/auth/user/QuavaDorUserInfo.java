/*
 * Holds one user's account profile as a plain mutable record. Gson fills it from the "info" object
 * of the account-info response, and it is then handed to UserListener.onUserResult. No field
 * carries @SerializedName, so each JSON key must match a field name exactly. A key absent from the
 * body leaves its field at the Java default: 0 for the ints, 0L for the longs and null for the
 * Strings. No getter or setter checks or converts its value, so callers must allow for those
 * defaults themselves.
 */
package com.quavador.dui.auth.user;

public class QuavaDorUserInfo {
    private static final String TAG = "QuavaDorUserInfo";

    /**
     * Read as a 64-bit number, like userId, so ids beyond the int range survive parsing.
     */
    private long accountId;
    /**
     * This and the other int fields (contactMobileFlag, identityType, isInternal, passwordInited,
     * verified) keep whatever number the server sent. An absent key also gives 0, so a 0 cannot
     * tell "sent as 0" from "not sent".
     */
    private int active;
    private String address;
    private String avatar;
    private String cardId;
    private int companyId;
    private String contactEmail;
    private String contactMobile;
    private int contactMobileFlag;
    /**
     * Both timestamps are kept as the text the server sent and are never parsed here, so callers
     * that compare or sort them must parse them first.
     */
    private String createTime;
    private String department;
    private String identifier;
    private int identityType;
    private String industry;
    private int isInternal;
    private String nickName;
    private int passwordInited;
    private String position;
    private String registerIp;
    private String updateTime;
    private long userId;
    private int verified;

    public long getAccountId() {
        return accountId;
    }

    public int getActive() {
        return active;
    }

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCardId() {
        return cardId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public int getContactMobileFlag() {
        return contactMobileFlag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDepartment() {
        return department;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getIdentityType() {
        return identityType;
    }

    public String getIndustry() {
        return industry;
    }

    public int getIsInternal() {
        return isInternal;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPasswordInited() {
        return passwordInited;
    }

    public String getPosition() {
        return position;
    }

    public String getRegisterIp() {
        return registerIp;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }

    public int getVerified() {
        return verified;
    }

    /**
     * Gson writes the fields directly through reflection and does not call these setters, so logic
     * added to a setter would not run on parsed objects.
     */
    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public void setContactMobileFlag(int contactMobileFlag) {
        this.contactMobileFlag = contactMobileFlag;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setIsInternal(int isInternal) {
        this.isInternal = isInternal;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPasswordInited(int passwordInited) {
        this.passwordInited = passwordInited;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRegisterIp(String registerIp) {
        this.registerIp = registerIp;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

}
