/*
 * Sends account operations to the server as DynaRequest calls: registration, login and logout,
 * password and phone changes, SMS and image code checks, profile fetch and avatar update. Each
 * request is built with a URL from ApiUrls and named form parameters. Every method except logout
 * attaches a listener that, once the event is finished, posts the result under a per-operation
 * success code or an empty message under the matching failure code; logout's listener ignores its
 * response. Password inputs pass through AppUiHelper.hashWithSalt before they are added, while SMS
 * codes, image codes and ID-card values are sent as given.
 */
package com.evsania.hcreditlow.presenter.account;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.platform.base.messaging.BaseSender;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.utils.AppUiHelper;

public class AccountPresenter extends BaseSender implements AccountContract {

    public AccountPresenter(Context context) {
        super(context);
    }

    /**
     * 注册账号
     */
    @Override
    public void registerAccount(String mobile, String password, String authCode, String deviceFingerprint) {

        // Each call builds a new request object with its own anonymous listener, and this class
        // holds no fields, so separate calls share no state here.
        final DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {

            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                // Non-finished events are skipped. A finished event that is not SUCCESS, whatever
                // its kind, is reported only as the empty failure message, so receivers get no
                // result object on failure.
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870921, result);
                    } else {
                        sendEmptyMessage(536870922);
                    }
                }

            }
        });

        request.setUrl(ApiUrls.getInstance().registerByCodeUrl());

        request.addParam("username",mobile);
        // Only the hashed form of the password goes into the request; the raw string is never
        // added.
        request.addParam("password", AppUiHelper.hashWithSalt(password));
        request.addParam("code", authCode);
        // The device fingerprint is sent under the key devicefingeid, the same key login uses.
        request.addParam("devicefingeid",deviceFingerprint);

        request.send();
    }

    /**
     * 修改手机号
     */
    @Override
    public void changeMobile(String mobile, String oldValidateCode, String newMobile, String newMobileCode) {
        final DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {

            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870919, result);
                    } else {
                        sendEmptyMessage(536870920);
                    }
                }

            }
        });

        // The keys are sent exactly as written here (oldmodile, newmodile); renaming them changes
        // what the server receives.
        request.setUrl(ApiUrls.getInstance().modifyMobileUrl());

        request.addParam("oldmodile",mobile);
        request.addParam("oldcode", oldValidateCode);
        request.addParam("newmodile",newMobile);
        request.addParam("newcode",newMobileCode);

        request.send();

    }

    /**
     * 修改账号信息
     */
    @Override
    public void submitRegistration(String mobile, String password, String authCode, int findType, String idcardEnd) {
        final DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {

            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870917, result);
                    } else {
                        sendEmptyMessage(536870918);
                    }
                }

            }
        });

        // Posts to findPassByCodeUrl with the mobile as username, the hashed password and the SMS
        // code.
        request.setUrl(ApiUrls.getInstance().findPassByCodeUrl());

        request.addParam("username",mobile);
        request.addParam("password",AppUiHelper.hashWithSalt(password));
        request.addParam("code",authCode);
        // idcardEnd is added only when findType is 1. For any other value, such as 0 or 2, the
        // request carries just username, password and code.
        if(findType==1) {
            request.addParam("idcardEnd",idcardEnd);
        }
        request.send();
    }

    /*
     * 登陆
     * */
    @Override
    public void login(String username, String key, int loginType, String deviceFinger) {
        final DynaRequest request = new DynaRequest(this,new ResponseListener<DynaCommonResult>(){
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870913, result);
                    } else {
                        sendEmptyMessage(536870914);
                    }
                }
            }
        });

        // A loginType of 1 treats key as a password, hashes it and posts it to loginByPassUrl. Any
        // other value (0, 2, ...) treats key as an SMS code and sends it unhashed to
        // loginByCodeUrl.
        if(loginType==1) {
            request.setUrl(ApiUrls.getInstance().loginByPassUrl());
            request.addParam("username",username);
            request.addParam("password",AppUiHelper.hashWithSalt(key));
        } else {
            request.setUrl(ApiUrls.getInstance().loginByCodeUrl());
            request.addParam("username",username);
            request.addParam("code",key);
        }

        // This is added after the branch so that both login modes carry the device fingerprint.
        request.addParam("devicefingeid",deviceFinger);
        request.send();
    }

    /*
     * 退出登陆
     * */
    @Override
    public void logout() {
        // The listener is empty, so logout posts no message on success or failure; callers cannot
        // wait for a logout result through this presenter.
        final DynaRequest request = new DynaRequest(this,new ResponseListener<DynaCommonResult>(){
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {

            }
        });

        // No parameters are added; the request carries only the logout URL.
        request.setUrl(ApiUrls.getInstance().logoutUrl());
        request.send();
    }

    /*
     * 申请验证码
     * */
    @Override
    public void requestSmsCode(String username, String picCode) {
        final DynaRequest request = new DynaRequest(this,new ResponseListener<DynaCommonResult>(){
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870937, result);
                    } else {
                        sendEmptyMessage(536870938);
                    }
                }
            }
        });

        // The username and image code go to checkImageCodeUrl, and a success there is reported
        // under this method's success code.
        request.setUrl(ApiUrls.getInstance().checkImageCodeUrl());
        request.addParam("username",username);
        request.addParam("imgcode",picCode);

        request.send();
    }

    /*
     * 修改提现密码
     * */
    @Override
    public void resetCashPassword(String cashPassword, String code, String idCard6End) {
        final DynaRequest request = new DynaRequest(this,new ResponseListener<DynaCommonResult>(){
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870927, result);
                    } else {
                        sendEmptyMessage(536870928);
                    }
                }
            }
        });

        request.setUrl(ApiUrls.getInstance().modifyCashPassByCodeUrl());
        // The new cash password is hashed; the SMS code and the idcard6end value are sent as
        // typed.
        request.addParam("cashpassword",AppUiHelper.hashWithSalt(cashPassword));
        request.addParam("smscode",code);
        request.addParam("idcard6end",idCard6End);
        request.send();
    }

    /*
     * 修改登陆密码
     * */
    @Override
    public void resetLoginPassword(String username, String newPassword, String code, String idCardEnd) {
        final DynaRequest request = new DynaRequest(this,new ResponseListener<DynaCommonResult>(){
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870915, result);
                    } else {
                        sendEmptyMessage(536870916);
                    }
                }
            }
        });

        request.setUrl(ApiUrls.getInstance().modifyPassByCodeUrl());
        request.addParam("username",username);
        // The new password is hashed and sent under the key newpassword, while registration and
        // login send theirs under password.
        request.addParam("newpassword",AppUiHelper.hashWithSalt(newPassword));
        request.addParam("code",code);
        // Unlike submitRegistration, idcardEnd is always added here, with no type check.
        request.addParam("idcardEnd",idCardEnd);
        request.send();
    }

    /**
     * 获取用户信息
     */
    @Override
    public void fetchProfile() {
        final DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {

            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870939, result);
                    } else {
                        sendEmptyMessage(536870940);
                    }
                }
            }
        });
        // The request sends no parameters of its own; the profile comes back in the success
        // message.
        request.setUrl(ApiUrls.getInstance().getUserInfoUrl());
        request.send();
    }

    /*
     * 上传头像
     * */
    @Override
    public void uploadHeadImg(String headimgId) {
        final DynaRequest request = new DynaRequest(this,new ResponseListener<DynaCommonResult>(){
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870923, result);
                    } else {
                        sendEmptyMessage(536870924);
                    }
                }
            }
        });

        // Only the headimgId string is sent; this request carries no image bytes.
        request.setUrl(ApiUrls.getInstance().updateHeadImgIdUrl());
        request.addParam("headimgId",headimgId);
        request.send();
    }

    /*
     * 设置提现密码
     * */
    @Override
    public void setCashPassword(String cashpassword, String loginpassword, String idcard6end) {
        final DynaRequest request = new DynaRequest(this,new ResponseListener<DynaCommonResult>(){

            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870925, result);
                    } else {
                        sendEmptyMessage(536870926);
                    }
                }
            }
        });

        request.setUrl(ApiUrls.getInstance().setCashPassUrl());
        // Both the new cash password and the current login password are hashed with the same
        // helper, so they arrive in the same form the other password requests use.
        request.addParam("cashpassword", AppUiHelper.hashWithSalt(cashpassword));
        request.addParam("loginpassword",AppUiHelper.hashWithSalt(loginpassword));
        request.addParam("idcard6end",idcard6end);
        request.send();
    }

    /*
     * 校验短信验证码
     * */
    @Override
    public void changePhone(String oldmodile, String oldcode) {
        final DynaRequest request = new DynaRequest(this,new ResponseListener<DynaCommonResult>(){

            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // This success code differs from the one changeMobile uses, so receivers
                        // can tell this step apart from the full change.
                        sendMessage(536870983, result);
                    } else {
                        sendEmptyMessage(536870984);
                    }
                }
            }
        });

        // Sends only the old mobile and its SMS code to modifyMobileOnStep1Url, a subset of what
        // changeMobile sends to modifyMobileUrl.
        request.setUrl(ApiUrls.getInstance().modifyMobileOnStep1Url());
        request.addParam("oldmodile",oldmodile);
        request.addParam("oldcode",oldcode);
        request.send();
    }
}
