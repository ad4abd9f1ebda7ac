/*
 * Mutable holder for the signed-in user, created empty and filled field by field through setters.
 * name, phone and phoneActive have setters but no getters here, so they can be stored but not read
 * back through this class.
 */
package com.bc.lmsp.model;

/**
 * The signed-in user, filled by ConfigService from the stored "user" JSON. Type 2 is a guest.
 */
public class UserDto {
    /**
     * A long, unlike the int ids of the other models; it stays 0 until setId is called.
     */
    private long id;
    private String name;
    private String nickName;
    private String phone;
    private String headImg;
    private int phoneActive;
    private int type;           //2 游客
    private String inviteCode;  //邀请码

    public UserDto() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setPhoneActive(int phoneActive) {
        this.phoneActive = phoneActive;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
