/*
 * Drives the account tab of the home screen. Its view is built once, and on every resume gotoLogin
 * switches it between a logged-in state and a logged-out state. The logged-in state shows the
 * avatar, a masked name and mobile, income and invite figures, and logout. The logged-out state
 * shows login prompts and zeroed figures. Replies to userService and uploader calls arrive in
 * onMessage, which hands them to handleUserInfoResult, updateHeadImg and toasts. Changing the
 * avatar runs a chain of camera permission, capture into photoUri, a 480 by 480 UCrop crop and an
 * upload, linked by request codes 6, 2 and UCrop.REQUEST_CROP across onRequestPermissionsResult
 * and onActivityResult.
 */
package com.evsania.hcreditlow.activity.fragment.tab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.activity.OrderActivity;
import com.evsania.hcreditlow.activity.RegisterActivity;
import com.evsania.hcreditlow.activity.SecurityActivity;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.presenter.account.AccountContract;
import com.evsania.hcreditlow.platform.util.FileUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.utils.CameraUtils;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.UrlBuilder;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.PictureOptionsDialog;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Host activity, captured only on the first onCreateView. String lookups, dialogs and launches
     * here all go through it, so it is null before a view has been created.
     */
    private Activity mActivity;
    /**
     * Inflated once and returned again whenever the fragment's view is recreated, so the view
     * references found in initViews stay valid for the fragment's whole life.
     */
    private View mRootView;
    private TextView tvMobile;
    /**
     * Built lazily by showPermissionDialog and set back to null after its OK button is pressed, so
     * the next call builds a fresh dialog.
     */
    private AffirmCancelDialog permissionDialog;
    private TextView tvInviteFriends;
    private TextView tvIncome;
    private View layoutOnlineService;

    /**
     * File Uri that openCamera hands to the camera app before launch. onActivityResult reads it
     * back for request code 2 when the returned intent carries no data Uri.
     */
    private Uri photoUri;
    /**
     * Picture options dialog opened by tapping the avatar. It is created once, then reused on
     * later taps, and dismissed once a capture starts or when an upload reply arrives.
     */
    private PictureOptionsDialog loadingDialog;

    /**
     * Looked up in initView. uploadAvatar sends files through it, and its replies arrive as
     * messages in onMessage.
     */
    private CommonService2 uploader;
    private CircleImageView ivMeIcon;
    private TextView tvLogin, tvHello;
    /**
     * Looked up in initView. It is used for logout, profile fetch and head image sync, and
     * gotoLogin calls it on every resume while logged in.
     */
    private AccountContract userService;
    private TextView tvLoginOut;

    /**
     * 更新收益相关信息
     */
    private void updateIncomeView(double oldincome, int invitedcount, String realname, String mobile) {
        // This runs from message and network callbacks, which may arrive after the fragment has
        // been detached; the guard skips updating views then.
        if (!isAdded()) {
            return;
        }
        tvIncome.setText(TextUtils2.formatYuanCn(oldincome));
        final String tips = mActivity.getString(R.string.my_invite_friends_value);
        // String.format fills the resource template with invitedcount, so the template must hold
        // one integer placeholder.
        final String tips1 = String.format(tips, invitedcount);
        tvInviteFriends.setText(tips1);

        tvMobile.setVisibility(View.VISIBLE);
        String userName = UserContext.getUser().getRealname();
        String hiLable = mActivity.getString(R.string.my_say_hi_lable);
        // A blank realname shows the generic greeting; otherwise the greeting is the masked name.
        // The mobile is masked the same way in both branches.
        if (TextUtils2.isBlank(realname)) {
            tvHello.setText(hiLable);
            final String mobileMask = AppUiHelper.maskString(mobile, 2);
            tvMobile.setText(mobileMask);
        } else {
            tvHello.setText(AppUiHelper.maskString(realname, 1));
            final String mobileMask = AppUiHelper.maskString(mobile, 2);
            tvMobile.setText(mobileMask);
        }

    }

    private void startCrop(Uri uri) {
        if (!isAdded()) {
            return;
        }
        // Using a millisecond timestamp gives each crop its own file in the cache directory, so a
        // new crop never overwrites an earlier output.
        String destinationFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(mActivity.getCacheDir(), destinationFileName)));
        // Caps the cropped image at 480 by 480 pixels before it is uploaded.
        uCrop.withMaxResultSize(480, 480);
        // Started through the host activity, so the crop result comes back with
        // UCrop.REQUEST_CROP, which onActivityResult matches.
        uCrop.start(mActivity);
    }


    private void handleUserInfoResult(DynaCommonResult dynaCommonResult) {
        if (!isAdded()) {
            return;
        }
        ResultItem data = dynaCommonResult.data;
        // The payload is nested: the reply's data item holds a second item under the key "data"
        // with the actual fields.
        ResultItem result = (ResultItem) data.get("data");
        double oldincome = result.getDouble("totalincome");
        int invitedcount = result.getInt("invitedcount");
        String realname = result.getString("realname");
        String mobile = result.getString("mobile");
        int messagecount = result.getInt("messagecount");
        int passflag = result.getInt("passwordflag");
        int isSetPayPassword = result.getInt("changephoneflag");
        String zmxyAuthUrl = result.getString("zmxyAuthUrl");

        // Only zmxyAuthUrl, changephoneflag, passwordflag and messagecount are written to the user
        // object. Totalincome, invitedcount, realname and mobile go only to the views, so the
        // offline path in gotoLogin shows whatever the user object already held.
        if (UserContext.getUser() != null) {

            UserContext.getUser().setZmxyAuthUrl(zmxyAuthUrl);
            UserContext.getUser().setChangephoneflag(isSetPayPassword);
            UserContext.getUser().setPasswordflag(passflag);
            UserContext.getUser().setMessagecount(messagecount);

            // The UserContext.getUser() fields are updated even when the income view is hidden. The text
            // views are refreshed only while tvIncome is visible.
            if (tvIncome.getVisibility() == View.VISIBLE) {
                updateIncomeView(oldincome, invitedcount, realname, mobile);
            }
        } else {
            // With no user object, gotoLogin re-renders the tab according to the current login
            // state.
            gotoLogin();
        }

    }

    private void updateHeadImg(String id, String url, String turl) {
        if (!isAdded()) {
            return;
        }
        // The new id and url are persisted so gotoLogin can show the cached avatar on later
        // resumes without another request.
        UserContext.getUser().setHeadimgId(id);
        UserContext.getUser().setHeadimgUrl(url);
        //更新本地用户信息
        UserContext.persistUser(UserContext.getUser());
        // The image view is reloaded from the stored url only when that url is not empty.
        if (!CollectionUtils.isEmpty(UserContext.getUser().getHeadimgUrl())) {
            ImageLoader.getInstance().loadImage(mActivity, UserContext.getUser().getHeadimgUrl(), ivMeIcon);
        }
    }

    /**
     * 上传头像图片
     *
     * @param resultUri
     */
    private void uploadAvatar(Uri resultUri) {
        // The crop output Uri is a file Uri in the cache directory, so its path maps straight to
        // the file to send.
        File file = new File(resultUri.getPath());
        List<File> fileList = new ArrayList<>();
        fileList.add(file);
        showMessage(R.string.my_change_photo_upload);
        // showMessage has already put up the upload text; progress display is turned off for this
        // upload.
        setShowProgress(false);
        // The upload runs asynchronously. Progress, completion and error each come back as
        // separate message branches in onMessage.
        uploader.uploadFiles(fileList, 1, 4);
    }

    /**
     * Binds every view that updateIncomeView and gotoLogin write to. It must run before them,
     * which onCreateView makes sure of on first creation.
     */
    private void initViews() {
        ivMeIcon = mRootView.findViewById(R.id.iv_me_icon);
        ivMeIcon.setOnClickListener(this);

        tvLogin = mRootView.findViewById(R.id.tv_me_login);
        tvLogin.setOnClickListener(this);
        // 欢迎标签
        tvHello = mRootView.findViewById(R.id.tv_my_hello);
        //界面上方电话号码（作为用户唯一标示）
        tvMobile = mRootView.findViewById(R.id.tv_my_user_name);
        //收益
        tvIncome = mRootView.findViewById(R.id.tv_my_income);
        tvInviteFriends = mRootView.findViewById(R.id.tv_my_invite_friends);


        mRootView.findViewById(R.id.me_fragment_card).setOnClickListener(this);
        mRootView.findViewById(R.id.me_fragment_bill).setOnClickListener(this);
        mRootView.findViewById(R.id.me_fragment_help).setOnClickListener(this);
        mRootView.findViewById(R.id.me_fragment_safe).setOnClickListener(this);
        mRootView.findViewById(R.id.me_fragment_about).setOnClickListener(this);
        mRootView.findViewById(R.id.my_income_click).setOnClickListener(this);
        mRootView.findViewById(R.id.my_invite_click).setOnClickListener(this);
        layoutOnlineService = mRootView.findViewById(R.id.me_fragment_online_service);
        layoutOnlineService.setOnClickListener(this);

        tvLoginOut = mRootView.findViewById(R.id.tv_me_activity_login_out);
        tvLoginOut.setOnClickListener(this);

        // Each entry is shown only when its config value is exactly 1; a missing key falls back to
        // 0 and hides it.
        int showIncome = ConfigManager.getInt("show_user_income", 0);
        int showInvite = ConfigManager.getInt("show_user_invite", 0);
        if (showIncome == 1) {
            mRootView.findViewById(R.id.my_income_click).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.me_income_divider).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.my_income_click).setVisibility(View.GONE);
            mRootView.findViewById(R.id.me_income_divider).setVisibility(View.GONE);
        }

        // Both blocks set the shared me_income_divider and the invite block runs second, so it
        // decides the result. For example, show_user_income = 1 and show_user_invite = 0 leaves
        // the divider GONE.
        if (showInvite == 1) {
            mRootView.findViewById(R.id.my_invite_click).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.me_income_divider).setVisibility(View.VISIBLE);
            String iconUrl = ConfigManager.getString("show_user_invite_icon");
            // The remote icon is loaded only when the URL is not blank. bg_me_welfare
            // serves as both placeholder and error image.
            if (TextUtils2.isNotBlank(iconUrl)) {
                ImageView imageView = mRootView.findViewById(R.id.iv_my_invite_friends);
                ImageLoader.getInstance().display(mActivity, iconUrl, imageView, com.evsania.hcreditlow.R.mipmap.bg_me_welfare, com.evsania.hcreditlow.R.mipmap.bg_me_welfare);
            }
        } else {
            mRootView.findViewById(R.id.my_invite_click).setVisibility(View.GONE);
            mRootView.findViewById(R.id.me_income_divider).setVisibility(View.GONE);
        }

    }

    private void initData() {

    }

    private void startLoginOrRegister() {
        // A true value opens LoginActivity; false opens RegisterActivity.
        boolean shouldRegisterFirst = ConfigManager.getBoolean("key_register_success");
        if (shouldRegisterFirst) {
            AppUiHelper.startActivityWithBundle(mActivity, LoginActivity.class, null, false);
        } else {
            AppUiHelper.startActivityWithBundle(mActivity, RegisterActivity.class, null, false);
        }
    }


    private void dismissLoadingDialog() {
        // The field stays null until the avatar dialog is first opened, so this null check lets
        // upload replies arrive before then.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoginOutDialog() {
        if (!isAdded()) {
            return;
        }
        // A new confirmation dialog is built on every call; only its OK button triggers logout.
        final AffirmCancelDialog loginOutDialog = new AffirmCancelDialog(mActivity);
        loginOutDialog.setMessage(mActivity.getString(R.string.login_out_dialog_message));
        loginOutDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginOutDialog != null && loginOutDialog.isShowing()) {
                    loginOutDialog.dismiss();
                }

                // The dialog is dismissed before logout starts so that it does not sit over the
                // loading indicator.
                loginOut();
            }
        });
        loginOutDialog.show();
    }

    //退出登录，调用退出登录接口
    private void loginOut() {
        // The loading indicator covers the fixed wait below and is removed inside the delayed
        // task.
        showLoading("正在安全退出...");
        userService.logout();
        // The page is reset after a fixed 2000 ms (2 s) delay that starts right after
        // userService.logout() is called. Nothing here waits on its reply.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task can run after the fragment has been detached. gotoLogin then
                // returns early because of its isAdded check.
                dismissLoading();
                // Local session state is cleared before gotoLogin, so the refresh sees the session
                // as it is after logout.
                UserContext.logout();
                gotoLogin();
                AppUiHelper.sendHomeUpdateBroadcast(mActivity, 2);
            }
        }, 2000);
    }

    private void showAvatarDialog() {
        // The dialog and its camera listener are created once and kept for later taps.
        if (loadingDialog == null) {
            loadingDialog = new PictureOptionsDialog(mActivity);
            loadingDialog.setCameraListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int permissionCheck = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // Request code 6 is the one onRequestPermissionsResult matches. The grant
                        // result arrives there asynchronously, and the camera opens from that
                        // method.
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 6);
                    } else {
                        openCamera();
                    }
                }
            });
        }
        loadingDialog.show();
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take pictures. The check avoids launching
        // an intent with no handler, which would throw.
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            // The Uri must be stored in the field before launch, because onActivityResult needs it
            // to find the captured image.
            photoUri = Uri.fromFile(CameraUtils.createImageFile());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // 2: 拍照的请求码
            mActivity.startActivityForResult(takePictureIntent, 2);
            // The options dialog is closed only after the camera has been launched; when no camera
            // is found, the toast shows and the dialog stays open.
            dismissLoadingDialog();
        } else {
            showToast("没有找到相机");
        }
    }

    /**
     * Despite its name, this re-renders the whole tab by login state. It runs from onResume, from
     * the end of logout and from handleUserInfoResult, and when logged in it also requests a fresh
     * profile.
     */
    public void gotoLogin() {
        if (!isAdded()) {
            return;
        }
        if (UserContext.isLoggedIn()) {
            // The profile request is asynchronous. When its reply succeeds, handleUserInfoResult
            // fills in the figures and flags.
            userService.fetchProfile();
            tvLogin.setVisibility(View.GONE);
            tvLoginOut.setVisibility(View.VISIBLE);
            //如果有缓存的头像地址，显示缓存的头像
            if (!TextUtils2.isBlank(UserContext.getUser().getHeadimgUrl())) {
                ImageLoader.getInstance().display(mActivity, UserContext.getUser().getHeadimgUrl(), ivMeIcon,
                        R.mipmap.ic_me_avatar_blue, R.mipmap.ic_me_avatar_blue);
            } else {
                ivMeIcon.setImageResource(R.mipmap.ic_me_avatar_blue);
            }


            // Cached figures are shown only when NetworkUtils.isNetworkAvailable(mActivity) is false. Otherwise
            // income and invite count are filled in by handleUserInfoResult.
            if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                //金额信息显示
                updateIncomeView(UserContext.getUser().getTotalincome(),
                        UserContext.getUser().getInvitedcount(),
                        UserContext.getUser().getRealname(),
                        UserContext.getUser().getMobile());
            }
            // In this branch the name row, online service entry and its divider are made visible;
            // the logged-out branch hides the same three.
            mRootView.findViewById(R.id.ll_my_user_name).setVisibility(View.VISIBLE);

            String realname = UserContext.getUser().getRealname();

            String mobile = UserContext.getUser().getMobile();
            // Hi 用户：
            String hiLable = mActivity.getString(R.string.my_say_hi_lable);
            if (TextUtils2.isBlank(realname)) {
                tvHello.setText(hiLable);
                final String mobileMask = AppUiHelper.maskString(mobile, 2);
                tvMobile.setText(mobileMask);
            } else {
                tvHello.setText(AppUiHelper.maskString(realname, 1));
                final String mobileMask = AppUiHelper.maskString(mobile, 2);
                tvMobile.setText(mobileMask);
            }
            layoutOnlineService.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.view_service_online).setVisibility(View.VISIBLE);
        } else {
            // The logged-out state resets the avatar, hides account-only rows and shows zero
            // income and zero invites, so no figures from a previous session stay on screen.
            ivMeIcon.setImageResource(R.mipmap.ic_me_avatar_whi);
            tvLoginOut.setVisibility(View.GONE);
            tvLogin.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.ll_my_user_name).setVisibility(View.GONE);
            layoutOnlineService.setVisibility(View.GONE);
            mRootView.findViewById(R.id.view_service_online).setVisibility(View.GONE);
            tvIncome.setText("0.00元");

            final String tips1 = String.format(mActivity.getString(R.string.my_invite_friends_value), 0);
            tvInviteFriends.setText(tips1);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // The base handler sees every message first; this override then acts on the codes below.
        super.onMessage(msg);
        if (msg.what == 268435464) {
            // 头像文件上传完成
            DynaCommonResult dynaCommonResult = (DynaCommonResult) msg.obj;
            // Only a 200 retcode with a non-null data item updates the avatar. turl is stored
            // under "user_icon_url", and the new id is passed to userService.uploadHeadImg.
            if (dynaCommonResult.retcode == 200) {
                ResultItem item = dynaCommonResult.data;
                if (item != null) {
                    ResultItem result = (ResultItem) item.get("data");
                    String id = result.getString("id"); // 头像ID
                    String url = result.getString("url"); // 头像原图下载地址
                    String turl = result.getString("turl"); // 头像缩略图下载地址
                    updateHeadImg(id, url, turl);
                    // 保存头像缩略图地址
                    ConfigManager.put("user_icon_url", (Object) turl);
                    userService.uploadHeadImg(id); // 同步给服务器

                }
            }
            // The options dialog is dismissed whether or not the retcode was 200.
            dismissLoadingDialog();
        } else if (msg.what == 268435465) {
            // On this branch both the loading indicator and the options dialog are cleared, so
            // neither stays on screen.
            showToast(R.string.base_server_error_tip);
            dismissLoading();
            dismissLoadingDialog();
        } else if (msg.what == 268435466) {
            DynaCommonResult dynaCommonResult = (DynaCommonResult) msg.obj;
            // This branch only logs the completed size; it changes no view.
            Logger.debug(className, "--> progressInfo.completeSize-->" + dynaCommonResult.progress.completeSize);
        } else if (msg.what == 536870923) {
            // Loading is dismissed before retcode is checked, so a non-200 reply clears the
            // indicator without any toast.
            dismissLoading();
            DynaCommonResult dynaCommonResult = (DynaCommonResult) msg.obj;
            // 上传成功
            if (dynaCommonResult.retcode == 200) {
                showToast(R.string.my_change_photo_success);
            }
        } else if (msg.what == 536870924) {
            // This branch shows the change-photo error toast whatever the message carries.
            dismissLoading();
            showToast(R.string.my_change_photo_error);
        } else if (msg.what == 536870939) {
            // The indicator is cleared even when retcode is not 200, in which case the views keep
            // their current values.
            dismissLoading();
            DynaCommonResult dynaCommonResult = (DynaCommonResult) msg.obj;
            if (dynaCommonResult.retcode == 200) {

                Logger.debug(className, "获取用户信息成功");
                handleUserInfoResult(dynaCommonResult);

            }

        }
    }


    /**
     * Shown when camera permission has been permanently denied. Its OK button opens the app's
     * system settings page, since the runtime prompt can no longer be shown.
     */
    void showPermissionDialog() {
        if (!isAdded()) {
            return;
        }
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(mActivity);
            permissionDialog.setMessage(mActivity.getString(R.string.permission_camera_dialog));
            permissionDialog.setOkButton(mActivity.getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.dismiss();
                    // Clearing the field means the next denial builds a new dialog rather than
                    // reusing this one.
                    permissionDialog = null;
                    Intent intent = AppUiHelper.createAppSettingsIntent(mActivity);
                    startActivity(intent);
                }
            });
        }
        permissionDialog.show();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed here so it does not outlive the fragment.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // uploader and userService stay null until this runs. gotoLogin, loginOut, uploadAvatar
        // and onMessage all dereference them.
        uploader = ServiceRegistry.getService(CommonService2.class);
        userService = ServiceRegistry.getService(AccountContract.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: 相册选图，2: 拍照
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A successful gallery pick without an intent is ignored; otherwise the picked Uri
            // goes straight to cropping.
            if (data != null) {
                Uri resultUri = data.getData();
                startCrop(resultUri);
            }
        } else if (requestCode == 2) {
            // Camera apps given EXTRA_OUTPUT may return no intent, or an intent with no data Uri.
            // In both cases photoUri, set in openCamera before launch, is used instead. Cropping
            // starts only when FileUtils.exists accepts the resulting path.
            Uri resultUri = photoUri;
            if (data != null) {
                resultUri = data.getData();
                if (resultUri == null) {
                    resultUri = photoUri;
                }
            }
            // Whether cropping starts depends on the file existing at the chosen path; resultCode
            // is not read in this branch.
            if (resultUri != null && FileUtils.exists(resultUri.getPath())) {
                startCrop(resultUri);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK crop reaches upload, using the output file UCrop wrote into the
                // cache directory.
                final Uri resultUri = UCrop.getOutput(data);
                uploadAvatar(resultUri);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // Any other result code, such as a cancel, falls through with no action.
                Logger.debug(className, "-->图片取消裁剪");
            }
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Card, bill, security, income, invite and the avatar redirect to login or register when
        // UserContext.isLoggedIn() is false. Help, about and online service open either way. Logout is the
        // only entry with no trackClick.
        if (i == R.id.tv_me_login) {
            startLoginOrRegister();
            trackClick("AE00006");

        } else if (i == R.id.me_fragment_card) {
            if (UserContext.isLoggedIn()) {
                FragmentNavigator.startActivity(mActivity, VerifyActivity.class, 10);
            } else {
                startLoginOrRegister();
            }
            trackClick("AE00008");

        } else if (i == R.id.me_fragment_bill) {
            if (UserContext.isLoggedIn()) {
                FragmentNavigator.startActivity(mActivity, OrderActivity.class, 7);
            } else {
                startLoginOrRegister();
            }
            trackClick("AE00009");

        } else if (i == R.id.me_fragment_help) {
            Bundle params = new Bundle();
            params.putString("title", mActivity.getString(R.string.h5_help_center_title));
            // The help and online service URLs are passed straight from config, while the income
            // and invite URLs go through UrlBuilder.buildUrl first.
            params.putString("url", ConfigManager.getString("helper_center_url"));
            AppUiHelper.startActivityWithBundle(mActivity, WebActivity.class, params, false);
            trackClick("AE00012");
        } else if (i == R.id.me_fragment_safe) {
            if (UserContext.isLoggedIn()) {
                FragmentNavigator.startActivity(mActivity, SecurityActivity.class, 6);
            } else {
                startLoginOrRegister();
            }
            trackClick("AE00014");

        } else if (i == R.id.me_fragment_about) {
            // The about entry does not check login, unlike the card entry, which opens the same
            // activity.
            FragmentNavigator.startActivity(mActivity, VerifyActivity.class, 18);
            trackClick("AE00015");

        } else if (i == R.id.tv_me_activity_login_out) {
            showLoginOutDialog();

        } else if (i == R.id.iv_me_icon) {
            if (UserContext.isLoggedIn()) {
                showAvatarDialog();
            } else {
                startLoginOrRegister();
            }
            trackClick("AE00007");

        } else if (i == R.id.my_income_click) {
            if (UserContext.isLoggedIn()) {
                Bundle bundle = new Bundle();
                // The income page gets an extra "refresh" flag set to "true"; the invite page
                // below does not.
                bundle.putString("url", UrlBuilder.buildUrl(ConfigManager.getString("myincome_url")));
                bundle.putString("title", mActivity.getString(R.string.my_in_come_lable));
                bundle.putString("tag", "income");
                bundle.putString("refresh", "true");
                AppUiHelper.startActivityWithBundle(mActivity, WebActivity.class, bundle, false);
            } else {
                startLoginOrRegister();
            }

            trackClick("AE00010");
        } else if (i == R.id.my_invite_click) {
            if (UserContext.isLoggedIn()) {
                Bundle bundle = new Bundle();
                bundle.putString("url", UrlBuilder.buildUrl(ConfigManager.getString("show_user_invite_url")));
                bundle.putString("title", mActivity.getString(R.string.my_invite_friends_lable));
                bundle.putString("tag", "mychest");
                AppUiHelper.startActivityWithBundle(mActivity, WebActivity.class, bundle, false);
            } else {
                startLoginOrRegister();
            }

            trackClick("AE00011");
        } else if (i == R.id.me_fragment_online_service) {
            Bundle params = new Bundle();
            params.putString("title", mActivity.getString(R.string.h5_help_online_service_title));
            params.putString("url", ConfigManager.getString("service_on_line_url"));
            AppUiHelper.startActivityWithBundle(mActivity, WebActivity.class, params, false);
            trackClick("AE00013");

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound only on the first call; later calls reuse mRootView and
        // skip initViews and initData.
        if (mRootView == null) {
            mActivity = getActivity();
            // Inflating with no parent leaves attaching the view to the container that receives
            // the return value.
            mRootView = mActivity.getLayoutInflater().inflate(R.layout.fragment_me, null);
            initViews();
            initData();
        } else {
            // A View can have only one parent, so the cached root is detached from its old
            // container before being returned; adding it again while attached would throw.
            ViewGroup p = (ViewGroup) mRootView.getParent();
            if (p != null) {
                p.removeView(mRootView);
            }
        }

        return mRootView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 6) {
            // An empty grantResults array, as when the request is interrupted, does nothing.
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // When PermissionHelper.isPermanentlyDenied is true, the settings dialog is shown. Otherwise the
                    // camera permission is requested again with the same code.
                    if (PermissionHelper.isPermanentlyDenied(mActivity, permissions[0])) {
                        showPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.CAMERA}, 6);
                    }
                } else {
                    openCamera();
                }
            }

        } else {
            // Other request codes are left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume refreshes the tab after returning from login, register or
        // settings screens.
        gotoLogin();
    }
}
