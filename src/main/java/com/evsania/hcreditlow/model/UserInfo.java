/*
 * Holds a user's session token and profile fields. An instance comes from the chained Builder,
 * then can be changed through the public setters. build() passes the builder to a private
 * constructor that copies its 28 fields once, so later builder calls leave already built users
 * untouched and one builder can produce several users. No serialVersionUID is declared, so Java
 * derives one from the class shape, and adding or renaming fields makes earlier serialized copies
 * unreadable.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * Nothing in this class compares tokenExpire with the current time or fixes its unit; expiry
     * handling lies with callers.
     */
    private String token;
    private long tokenExpire;

    /**
     * Returns the stored reference; since String is immutable, callers cannot alter the token
     * through it.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String val) {
        this.token = val;
    }

    public long getTokenExpire() {
        return tokenExpire;
    }

    public void setTokenExpire(long val) {
        this.tokenExpire = val;
    }

    /**
     * The only field the Builder cannot set, so a built instance holds 0 here until
     * setTimeChangeBankNum is called.
     */
    private long timeChangeBankNum;

    public long getTimeChangeBankNum() {
        return timeChangeBankNum;
    }

    public void setTimeChangeBankNum(long timeChangeBankNum) {
        this.timeChangeBankNum = timeChangeBankNum;
    }

    /**
     * id : 用户ID
     * username : 用户名称
     * nickname : 昵称
     * realname : 真实姓名
     * mobile : 手机号
     * createtime : 创建时间
     * remark : 备注
     * sex : 性别
     * status : 状态
     * updatetime : 修改日期
     * usertype : 用户类型
     * headimgId : 头像ID
     * headimgUrl : 头像地址
     * headimgThumbnailUrl : 头像缩略图
     * passwordflag : 是否设置过登录密码
     * cashpassflag : 是否设置过现金密码
     * messagecount : 消息数目
     * totalincome : 总收益
     * invitedcount ：受邀人数
     */

    private String id;
    private String accountId;//三方ID 如微博
    private String city;
    private String createtime;
    private String idcard;
    private String username;
    private String nickname;
    private String realname;
    private String mobile;
    private String remark;
    private String headimgId;
    private String headimgUrl;
    private String headimgThumbnailUrl;
    private String videoId;
    private String carriercode;
    private String zmxyAuthUrl;//芝麻授权，地址

    /**
     * The int flags and counts below take any int; no setter checks range or sign, so negative
     * counts or unexpected codes pass straight through.
     */
    private int sex;
    private int status;
    private String updatetime;
    private int usertype;
    private int passwordflag;
    private int cashpassflag;
    private int messagecount;
    /**
     * A double total carries binary rounding, so adding 0.1 and 0.2 stores 0.30000000000000004;
     * format before display.
     */
    private double totalincome;
    private int invitedcount;

    /**
     * 更改绑定手机号标识
     */
    private int changephoneflag;


    /**
     * Private, so outside code cannot call it directly and goes through Builder; reflection can
     * still reach it.
     */
    private UserInfo() {
    }

    /**
     * Copies each Builder field into the new instance; timeChangeBankNum is not among them and
     * stays 0. A new field must be added here, in Builder and as a Builder setter, or built
     * instances silently keep its default.
     */
    private UserInfo(Builder builder) {
        token = builder.token;
        tokenExpire = builder.tokenExpire;
        zmxyAuthUrl = builder.zmxyAuthUrl;

        id = builder.id;

        accountId = builder.accountId;
        city = builder.city;
        createtime = builder.createtime;
        idcard = builder.idcard;
        username = builder.username;
        nickname = builder.nickname;
        realname = builder.realname;
        mobile = builder.mobile;
        remark = builder.remark;
        headimgId = builder.headimgId;
        headimgUrl = builder.headimgUrl;
        headimgThumbnailUrl = builder.headimgThumbnailUrl;
        videoId = builder.videoId;
        carriercode = builder.carriercode;

        sex = builder.sex;
        status = builder.status;
        updatetime = builder.updatetime;
        usertype = builder.usertype;
        passwordflag = builder.passwordflag;
        cashpassflag = builder.cashpassflag;
        messagecount = builder.messagecount;
        totalincome = builder.totalincome;
        invitedcount = builder.invitedcount;

        changephoneflag = builder.changephoneflag;
    }

    public String getId() {
        return id;
    }

    /**
     * Like every setter in this class, it stores the value as given, null included, with no
     * validation.
     */
    public void setId(String val) {
        this.id = val;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHeadimgId() {
        return headimgId;
    }

    public void setHeadimgId(String headimgId) {
        this.headimgId = headimgId;
    }

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public String getHeadimgThumbnailUrl() {
        return headimgThumbnailUrl;
    }

    public void setHeadimgThumbnailUrl(String headimgThumbnailUrl) {
        this.headimgThumbnailUrl = headimgThumbnailUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public int getPasswordflag() {
        return passwordflag;
    }

    public void setPasswordflag(int passwordflag) {
        this.passwordflag = passwordflag;
    }

    public int getCashpassflag() {
        return cashpassflag;
    }

    public void setCashpassflag(int cashpassflag) {
        this.cashpassflag = cashpassflag;
    }

    public int getMessagecount() {
        return messagecount;
    }

    public void setMessagecount(int messagecount) {
        this.messagecount = messagecount;
    }

    public double getTotalincome() {
        return totalincome;
    }

    public void setTotalincome(double totalincome) {
        this.totalincome = totalincome;
    }

    public int getInvitedcount() {
        return invitedcount;
    }

    public void setInvitedcount(int invitedcount) {
        this.invitedcount = invitedcount;
    }

    public int getChangephoneflag() {
        return changephoneflag;
    }

    public void setChangephoneflag(int changephoneflag) {
        this.changephoneflag = changephoneflag;
    }

    public String getCarriercode() {
        return carriercode;
    }

    public void setCarriercode(String carriercode) {
        this.carriercode = carriercode;
    }

    public String getZmxyAuthUrl() {
        return zmxyAuthUrl;
    }

    public void setZmxyAuthUrl(String zmxyAuthUrl) {
        this.zmxyAuthUrl = zmxyAuthUrl;
    }

    /**
     * Static nested class, so it may call the private UserInfo(Builder) constructor. Its setters
     * end in 2 and return this for chaining, as in new Builder().setToken2(t).setId2(i).build().
     */
    public static class Builder {
        /**
         * Builder fields start null, 0 or 0.0, and any field left unset reaches the built instance
         * with that default.
         */
        private String token;
        private long tokenExpire;
        private String id;
        private String accountId;//三方ID 如微博
        private String city;
        private String createtime;
        private String idcard;
        private String username;
        private String nickname;
        private String realname;
        private String mobile;
        private String remark;
        private String headimgId;
        private String headimgUrl;
        private String headimgThumbnailUrl;
        private String videoId;
        private String carriercode;
        private String zmxyAuthUrl;

        private int sex;
        private int status;
        /**
         * No setter in this builder writes updatetime, so it stays null and every built instance
         * gets null until setUpdatetime is called on it.
         */
        private String updatetime;
        private int usertype;
        private int passwordflag;
        private int cashpassflag;
        private int messagecount;
        private double totalincome;
        private int invitedcount;
        private int changephoneflag;

        /**
         * Each call makes a fresh UserInfo from the current values; calling it twice gives two
         * separate objects with equal fields.
         */
        public UserInfo build() {
            return new UserInfo(this);
        }

        /**
         * The last call wins: setToken2(a) followed by setToken2(b) leaves b for the next build().
         */
        public Builder setToken2(String val) {
            token = val;
            return this;
        }

        public Builder setTokenExpire2(long val) {
            tokenExpire = val;
            return this;
        }

        public Builder setId2(String val) {
            id = val;
            return this;
        }

        public Builder setStatus2(int val) {
            status = val;
            return this;
        }

        public Builder setAccountId2(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setCity2(String city) {
            this.city = city;
            return this;
        }

        public Builder setCreatetime2(String createtime) {
            this.createtime = createtime;
            return this;
        }

        public Builder setIdcard2(String idcard) {
            this.idcard = idcard;
            return this;
        }

        public Builder setUsername2(String username) {
            this.username = username;
            return this;
        }

        public Builder setNickname2(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setRealname2(String realname) {
            this.realname = realname;
            return this;
        }

        public Builder setMobile2(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setRemark2(String remark) {
            this.remark = remark;
            return this;
        }

        public Builder setHeadimgId2(String headimgId) {
            this.headimgId = headimgId;
            return this;
        }

        public Builder setHeadimgUrl2(String headimgUrl) {
            this.headimgUrl = headimgUrl;
            return this;
        }

        public Builder setHeadimgThumbnailUrl2(String headimgThumbnailUrl) {
            this.headimgThumbnailUrl = headimgThumbnailUrl;
            return this;
        }

        public Builder setVideoId2(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder setSex2(int sex) {
            this.sex = sex;
            return this;
        }

        public Builder setUsertype2(int usertype) {
            this.usertype = usertype;
            return this;
        }

        public Builder setPasswordflag2(int passwordflag) {
            this.passwordflag = passwordflag;
            return this;
        }

        public Builder setCashpassflag2(int cashpassflag) {
            this.cashpassflag = cashpassflag;
            return this;
        }

        public Builder setMessagecount2(int messagecount) {
            this.messagecount = messagecount;
            return this;
        }

        /**
         * Stored as a double, with the same rounding behaviour as the totalincome field it feeds.
         */
        public Builder setTotalincome2(double totalincome) {
            this.totalincome = totalincome;
            return this;
        }

        public Builder setInvitedcount2(int invitedcount) {
            this.invitedcount = invitedcount;
            return this;
        }

        public Builder setChangephoneflag2(int changephoneflag) {
            this.changephoneflag = changephoneflag;
            return this;
        }

        public Builder setCarriercode2(String carriercode) {
            this.carriercode = carriercode;
            return this;
        }

        public Builder setZmxyAuthUrl2(String zmxyAuthUrl) {
            this.zmxyAuthUrl = zmxyAuthUrl;
            return this;
        }
    }

}
