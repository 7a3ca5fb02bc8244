package com.evsania.hcreditlow.presenter.account;

import com.evsania.hcreditlow.platform.base.messaging.Messenger;

/**
 * 描述：访问Account相关的Server请求
 */
public interface AccountContract extends Messenger {

    /**
     * 注册账号
     */
    void registerAccount(String mobile, String password, String authCode, String deviceFingerprint);

    /**
     * 手机号,旧手机号验证码,新手机号,新手机号验证码
     * */
    void changeMobile(String mobile, String oldValidateCode, String newmodile, String newMobileCode);

    /**
     * 修改账号信息
     */
    void submitRegistration(String mobile, String password, String authCode, int findType, String idcardEnd);

    /*
     * 登陆
     * */
    void login(String username,String key,int loginType,String deviceFinger);

    /*
     * 退出登陆
     * */
    void logout();

    /*
     * 申请图片验证码
     * */
    void requestSmsCode(String username,String picCode);

    /*
     * 修改提现密码
     * */
    void resetCashPassword(String newPassword,String code,String idCard6End);

    /*
     * 修改登陆密码
     * */
    void resetLoginPassword(String username,String newPassword,String code,String idCardEnd);

    /*
     *  获取用户信息
     * */
    void fetchProfile();

    /*
     * 上传头像媒体ID
     * */
    void uploadHeadImg(String headimgId);

    /*
     * 设置提现密码
     * */
    void setCashPassword(String cashpassword,String loginpassword,String idcard6end);

    /*
     * 校验短信验证码
     * */
    void changePhone(String oldmodile,String oldcode);
}
