/*
 * Runs the real-name identity step: the user photographs both sides of an ID card, enters a name
 * and ID number, completes a face liveness capture, and the fragment uploads these and stores the
 * outcome per account. Clicks go through a camera-permission check to the capture or liveness
 * screens. onResume then reads ConfigStore flags for new pictures or a liveness result and starts
 * uploads. Server replies come back as Messages in onMessage, which store the returned image IDs
 * and URLs and, while pendingSubmit is set, call submitIdentity again so it moves on to the next
 * missing piece. Card paths are shared through ConfigStore keys, so the image refresh methods read
 * from there rather than from the fields. A successful final reply saves IDCardUserRecord and
 * LivingBodyUserRecord, sets the finish flags and closes the activity.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalin.liveness.sample.idcard_captor.SampleIdcardCaptorActivity;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.activity.LivenessModelActivity;
import com.evsania.hcreditlow.activity.SecurityActivity;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.idcard.data.IDCardResult;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.presenter.card.CardUploadContract;
import com.evsania.hcreditlow.dao.IDCardUserRecord;
import com.evsania.hcreditlow.dao.LivingBodyUserRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.ErrorInfoCache;
import com.evsania.hcreditlow.helper.IllegalCharWatcher;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.model.BinaryResult;
import com.evsania.hcreditlow.model.CardInfo;
import com.evsania.hcreditlow.model.DurationEvent;
import com.evsania.hcreditlow.model.ErrorDetailInfo;
import com.evsania.hcreditlow.model.ErrorInfo;
import com.evsania.hcreditlow.model.IDCardInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.FileUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.ClearEditText;
import com.evsania.hcreditlow.view.LoadRoundImage;
import com.evsania.hcreditlow.view.OpenAccountFlagLinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 实名认证
 */
public class IdentityAuthFragment extends BasicFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private Activity activity;

    /**
     * Inflated only once and kept across view recreation. On later onCreateView calls it is
     * detached from its old parent instead of being inflated again, so field values and loaded
     * images survive.
     */
    private View rootView;

    /**
     * Step-progress view. Its from value (taken from the intent extra "from", default 2) and the
     * status of step 0 decide how exit, success and back navigation behave.
     */
    private OpenAccountFlagLinearLayout flagLayout;

    /**是否保存修改状态**/
    private boolean isModify = false;

    /**是否保存图片修改**/
    private boolean isModifyImages = false;

    //正面
    private ImageView frontBg;
    /**
     * The view tag holds 6 while the front picture is marked as failed and -1 otherwise.
     * submitIdentity refuses to submit while it is 6.
     */
    private ImageView frontTag;
    private TextView frontDemo;
    /**
     * Switches between take and retake text, or gray finish text when the record forbids image
     * changes.
     */
    private TextView frontTake;     //上传
    private LoadRoundImage frontImage;
    /**
     * Overlay that is shown only in the uploaded state; the empty state leaves it untouched.
     */
    private View frontMask;

    //反面
    private ImageView backBg;
    /**
     * The view tag holds 7 while the back picture is marked as failed and -1 otherwise.
     * submitIdentity checks for 7.
     */
    private ImageView backTag;
    private TextView backDemo;
    private TextView backTake;
    private LoadRoundImage backImage;
    private View backMask;

    // 活体
    private ImageView shootFaceStatus;
    private TextView shootFaceHint;


    //输入框
    private EditText nameEdit;
    private ClearEditText idEdit;

    //提交
    private TextView errorTips;

    /**
     * Snapshot of the values loaded from the stored record, compared by isIdentityChanged. The
     * fields start as empty strings when no record exists.
     */
    private String savedName = "";
    private String savedCardNo = "";
    private String savedPosImageId = "";
    private String savedOppImageId = "";

    /**
     * Holds either a local file path or an http URL. The refresh methods pick loadUrl or loadLocal
     * by whether the text contains "http". The same value is mirrored in ConfigStore under
     * ID_CARD_FRONT_FILE_PATH (and backPath under ID_CARD_BACK_FILE_PATH).
     */
    private String frontPath;
    private String backPath;

    /** 姓名**/
    private String cardName;

    /**身份证号**/
    private String cardNo;

    /** 身份证正面 ID **/
    private String posImageId;

    /** 身份证反面 ID **/
    private String oppImageId;

    /**操作开始时间，客户端时间**/
    private String startTime;

    /** 是否已经完成活体检测 **/
    private boolean livenessFinished = false;

    /** 身份证采集类型 **/
    private int captureType = 1;

    /**
     * First stored record for the current account, or null when none exists. On success an
     * existing record is updated; otherwise a new one is saved.
     */
    private IDCardUserRecord idCardRecord;
    /**
     * Filled in asynchronously by setLivenessFinished. When it is null at success time, a new
     * liveness record is saved.
     */
    private LivingBodyUserRecord livingBodyRecord;

    /**
     * Used for file uploads with captype 1 (front), 2 (back) and 3 (liveness file), and for step
     * statistics.
     */
    private CommonService2 idCardUploader;
    private CardUploadContract cardSubmitter;

    /** 待处理的拍照请求：1=正面，2=反面，4=人脸 **/
    private int pendingCapture = -1;
    /**
     * Created lazily and reused. onResume dismisses it once the camera is granted, and onDestroy
     * dismisses it.
     */
    private AffirmCancelDialog permissionDialog;

    /** 错误状态：-1=默认, 8=都错误, 6=正面错误, 7=反面错误 **/
    private int errorState = -1;

    /** 是否有待提交的请求 **/
    private boolean pendingSubmit = false;

    /** 记步开始时间 **/
    private long livingStartTime;

    /** 拍照上传时间 **/
    private long recordTime;

    /** 媒资ID**/
    private String mediaId;

    /** 产品类型 **/
    private String capType = "1";

    private TextView changeMobile;

    private TextView tipsView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call: record the start time (sent later as starttime), inflate, look up the
        // views, then fill from the intent or record and restore liveness. The order matters,
        // because the last two calls use the views that initViews finds.
        if (rootView == null) {
            startTime = String.valueOf(System.currentTimeMillis());
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_identity_auth, null);
            initViews();
            initFromIntent();
            restoreLiveness();
        } else {
            // The cached view may still be attached to the previous container. Adding a view that
            // already has a parent throws an IllegalStateException, so it is removed first.
            ViewGroup vg = (ViewGroup)rootView.getParent();
            if(vg!=null){
                vg.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    protected void initView() {
        // uploadIdImage, reportStep, submitIdentity and submitCardInfo all call through these two
        // services, so they must be set before any upload or submit.
        idCardUploader = ServiceRegistry.getService(CommonService2.class);
        cardSubmitter = ServiceRegistry.getService(CardUploadContract.class);
    }

    private void initViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(IdentityAuthFragment.this);
        TextView header_title = (TextView) rootView.findViewById(R.id.header_title);
        header_title.setText(R.string.identity_auto_title);


        flagLayout = (OpenAccountFlagLinearLayout) rootView.findViewById(R.id.open_flag_view);

        //正面
        frontBg = (ImageView) rootView.findViewById(R.id.iv_bg_id_front);
        backBg = (ImageView) rootView.findViewById(R.id.iv_bg_id_back);

        frontDemo = (TextView) rootView.findViewById(R.id.tv_bg_id_front_demo);
        frontDemo.setOnClickListener(this);

        backDemo = (TextView) rootView.findViewById(R.id.iv_bg_id_back_demo);
        backDemo.setOnClickListener(this);

        frontImage = (LoadRoundImage) rootView.findViewById(R.id.real_name_fragment_id_front);
        backImage = (LoadRoundImage)rootView.findViewById(R.id.real_name_fragment_id_back);


        frontMask = rootView.findViewById(R.id.view_frone_mask_laye_bg);
        backMask = rootView.findViewById(R.id.view_back_mask_laye_bg);

        frontTag = (ImageView)rootView.findViewById(R.id.real_name_fragment_id_front_tag);
        backTag = (ImageView)rootView.findViewById(R.id.real_name_fragment_id_back_tag);

        frontTake = (TextView) rootView.findViewById(R.id.real_name_fragment_id_front_take);
        backTake = (TextView) rootView.findViewById(R.id.real_name_fragment_id_back_take);
        frontTake.setOnClickListener(this);
        backTake.setOnClickListener(this);

        nameEdit = (EditText) rootView.findViewById(R.id.real_name_fragment_name);
        // The watcher is given 15, the same number submitIdentity uses as the upper limit for name
        // length.
        nameEdit.addTextChangedListener(new IllegalCharWatcher(nameEdit, 15));
        nameEdit.setOnFocusChangeListener(this);
        // The tag is a Boolean read in onResume. True (set after a scan filled in a name) makes
        // the field take focus once. onResume casts the tag, so it must be set here.
        nameEdit.setTag(false);

        idEdit = (ClearEditText) rootView.findViewById(R.id.real_name_fragment_id);
        idEdit.setClearEditTextFocusListener(new FocusListener());

        rootView.findViewById(R.id.real_name_fragment_save).setOnClickListener(this);

        rootView.findViewById(R.id.rl_identity_auto_shoot_face_item).setOnClickListener(this);
        shootFaceHint = (TextView) rootView.findViewById(R.id.tv_identity_auto_shoot_face_hint);
        shootFaceStatus = (ImageView) rootView.findViewById(R.id.iv_identity_auto_shoot_status);

        errorTips = (TextView) rootView.findViewById(R.id.real_name_fragment_error_tips);
        errorTips.setVisibility(View.GONE);
        // The tag records which error text is shown: -1 none, 0 set by showErrorTip, 5 for the
        // cached slot-5 error alone, 99 when that message was appended to a tip already shown.
        // onResume casts it to Integer.
        errorTips.setTag(-1);

        changeMobile = (TextView) rootView.findViewById(R.id.tv_focus_change_mobile);
        changeMobile.setOnClickListener(this);

        tipsView = (TextView) rootView.findViewById(R.id.identity_auto_tips_view);
        // The configured text replaces the layout's tip only when it is not blank.
        String text = ConfigManager.getString("idcard_username_same");
        if (TextUtils2.isNotBlank(text)) {
            tipsView.setText(text);
        }
    }

    /**
     * Redraws both card previews from the paths stored in ConfigStore; gotoLogin handles the front
     * side.
     */
    private void refreshImages() {
        gotoLogin();
        refreshBackImage();
    }

    private void initFromIntent() {
        if (activity.getIntent() != null) {
            // A missing extra gives 2, which later suppresses opening TemplateActivity in
            // finishAndNavigate.
            int from = activity.getIntent().getIntExtra("from", 2);
            flagLayout.setFrom(from);

            ArrayList<Integer> list = activity.getIntent().getIntegerArrayListExtra("statusList");
            // The status list is applied only when it has exactly five entries; any other size is
            // ignored.
            if (list != null && list.size() == 5) {
                flagLayout.setStatusList(list, 0);
            }
            // Looks up the stored record by the current account ID. If several match, only the
            // first is used.
            List<IDCardUserRecord> records = IDCardUserRecord.find(
                    IDCardUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());

            if (records.size() != 0) {
                idCardRecord = records.get(0);
                nameEdit.setText(idCardRecord.cardname);
                idEdit.setText(idCardRecord.cardno);

                savedName = idCardRecord.cardname;
                savedCardNo = idCardRecord.cardno;
                // The stored image IDs become current, so a submit with unchanged pictures can
                // skip the image uploads.
                posImageId = idCardRecord.posimageid;
                oppImageId = idCardRecord.oppimageid;

                savedPosImageId = posImageId;
                savedOppImageId = oppImageId;

                frontPath = idCardRecord.posimagethumurl;
                backPath = idCardRecord.oppimagethumurl;

                // Thumbnail URLs are pushed into ConfigStore because gotoLogin, refreshBackImage
                // and showErrorTip read paths from there, not from these fields.
                ConfigStore.getInstance().put(
                        "ID_CARD_FRONT_FILE_PATH", frontPath);
                ConfigStore.getInstance().put(
                        "ID_CARD_BACK_FILE_PATH", backPath);

                // loadErrorInfos draws the images, either in error state or through refreshImages.
                // updateUploadState then locks fields according to the record's flags.
                loadErrorInfos();

                updateUploadState(idCardRecord.isModify, idCardRecord.isModifyImages);
            } else {
                // With no record, paths left from an earlier session are removed, so refreshImages
                // shows both sides empty.
                ConfigStore.getInstance().remove("ID_CARD_FRONT_FILE_PATH");
                ConfigStore.getInstance().remove("ID_CARD_BACK_FILE_PATH");
                refreshImages();
            }
        } else {
            // With no intent, setFrom is never called, so the check below sees whatever value the
            // layout already holds.
            showFrontEmpty();
            showBackEmpty();

            if (flagLayout.getFrom() == 4) {
                flagLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 保存采集的byte[]为文件.
     *
     * @param datas 待保存图片数据
     * @return 保存的文件名
     */
    public String saveBytesToFile(byte[] datas) {
        // The target name comes from createLivingBodyFile, a timestamped path in the liveness
        // directory. The result is null when the data has fewer than 3 bytes or writing throws. In
        // that case submitIdentity skips the liveness upload and goes on without it.
        String mFileName = createLivingBodyFile().getPath();
        if (datas.length >= 3 && !mFileName.equals("")) {
            OutputStream mFos = null;
            try {
                mFos = new FileOutputStream(new File(mFileName));
                mFos.write(datas, 0, datas.length);
                // On success the stream is closed here. If write throws, the catch closes it again
                // and drops the name.
                mFos.close();
            } catch (Exception e) {
                e.printStackTrace();
                mFileName = null;
                if (mFos != null) {
                    try {
                        mFos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            mFileName = null;
        }
        return mFileName;
    }

    public static File createLivingBodyFile() {
        // Returns null only when the directory is missing and cannot be created. The name follows
        // LIVING_BODY_IMG_yyyyMMdd_HHmmss.txt, so two calls within the same second produce the
        // same path.
        File dir = new File(AppSettings.StoragePaths.livingDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        String str = "_";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd" + str + "HHmmss", Locale.CHINESE);
        String photoName = "LIVING_BODY_IMG_" + formatter.format(new Date()) + ".txt";
        File livingBodyImgFile = new File(dir.getPath() + File.separator + photoName);
        return livingBodyImgFile;
    }

    void refreshBackImage() {
        // Any non-empty path switches to the uploaded, no-error state, which resets the back tag
        // to -1. A refresh therefore clears an earlier failure mark.
        backPath = ConfigStore.getInstance().getString("ID_CARD_BACK_FILE_PATH");
        if (!CollectionUtils.isEmpty(backPath)) {
            if (backPath.indexOf("http") != -1) {
                ImageLoader.getInstance().loadUrl(activity, backPath, backImage,
                        R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
            } else {
                ImageLoader.getInstance().loadLocal(activity, backPath, backImage,
                        R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
            }
            showBackUploadState(false);
        } else {
            showBackEmpty();
        }
    }

    void gotoLogin() {
        // Mirror of refreshBackImage for the front side. A non-empty path resets the front tag to
        // -1 through showFrontUploadState(false).
        frontPath = ConfigStore.getInstance().getString("ID_CARD_FRONT_FILE_PATH");
        if (!CollectionUtils.isEmpty(frontPath)) {
            if (frontPath.indexOf("http") != -1) {
                ImageLoader.getInstance().loadUrl(activity, frontPath, frontImage,
                        R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
            } else {
                ImageLoader.getInstance().loadLocal(activity, frontPath, frontImage,
                        R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
            }
            showFrontUploadState(false);
        } else {
            showFrontEmpty();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Each branch handles one msg.what value and casts msg.obj to the result type it expects.
        // Here, retcode 200 is success; anything else shows the server message and stops the
        // loading.
        if (msg.what == 805306369) {
            DynaCommonResult obj = (DynaCommonResult) msg.obj;
            if (obj.retcode != 200) {
                dismissLoading();
                showToast(obj.msg);
            } else {
                // Defaults are true when there is no record, otherwise the record's flags. A
                // server data item overrides both, and each missing key again defaults to true.
                boolean isSaveData = true;
                boolean isSaveImages = true;

                if (idCardRecord != null) {
                    isSaveData = idCardRecord.isModify;
                    isSaveImages = idCardRecord.isModifyImages;
                }

                if (obj.data != null) {
                    try {
                        // getString on "data" serves only as a not-blank check before the same
                        // entry is cast to ResultItem. A parsing exception is logged and the
                        // values chosen above are kept.
                        if (!TextUtils2.isBlank(obj.data.getString("data"))) {
                            ResultItem dataItem = (ResultItem) obj.data.get("data");
                            if (dataItem != null) {
                                isSaveData = dataItem.getBoolean("isModify", true);
                                isSaveImages = dataItem.getBoolean("isModifyImages", true);
                                isModifyImages = isSaveImages;
                                isModify = isSaveData;
                                // A missing captype keeps the current value ("1" initially). The
                                // result is also written to ConfigManager under loan_product_type.
                                capType = dataItem.getString("captype", capType);
                                ConfigManager.put("loan_product_type", capType);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(className, "解析身份证返回信息错误");
                        e.printStackTrace();
                    }

                }
                // Name and number are read again from the inputs at this point, not from cardName
                // and cardNo.
                String cardName = nameEdit.getText().toString().trim();
                String cardNo = idEdit.getText().toString().trim();

                // The full-size and thumbnail URL columns both receive the same path. A new record
                // also stores captureType: 1, or 2 after a scan filled the fields.
                if (idCardRecord != null) {
                    idCardRecord.cardno = cardNo;
                    idCardRecord.cardname = cardName;
                    idCardRecord.oppimageid = oppImageId;
                    idCardRecord.posimageid = posImageId;
                    idCardRecord.posimageurl = frontPath;
                    idCardRecord.oppimageurl = backPath;
                    idCardRecord.posimagethumurl = frontPath;
                    idCardRecord.oppimagethumurl = backPath;
                    idCardRecord.isModify = isSaveData;
                    idCardRecord.isModifyImages = isSaveImages;
                    idCardRecord.captype = capType;
                    idCardRecord.update();
                } else {
                    IDCardUserRecord record = new IDCardUserRecord(
                            UserContext.getUser().getAccountId(), cardNo, cardName, captureType, posImageId, oppImageId);
                    record.posimageurl = frontPath;
                    record.oppimageurl = backPath;
                    record.posimagethumurl = frontPath;
                    record.oppimagethumurl = backPath;
                    record.isModify = isSaveData;
                    record.isModifyImages = isSaveImages;
                    record.captype = capType;

                    IDCardUserRecord.save(record);
                }

                // The liveness record stores the mediaId obtained from the liveness upload, or the
                // one restored from the stored record.
                if (livingBodyRecord != null) {
                    livingBodyRecord.mediaid = mediaId;
                    livingBodyRecord.update();
                } else {
                    LivingBodyUserRecord.save(new LivingBodyUserRecord(mediaId, UserContext.getUser().getAccountId()));
                }

                // finishSuccess writes the finish flags and clears the card paths before
                // finishAndNavigate reads ConfigStore and closes the activity.
                finishSuccess();
                finishAndNavigate();
            }
        } else if (msg.what == 805306370) {
            dismissLoading();
            showToast(R.string.base_not_connect_notwork);
        } else if (msg.what == 268435538) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                ResultItem dataItem = result.data;
                if (dataItem != null) {
                    ResultItem item = (ResultItem) dataItem.get("data");
                    String id = item.getString("id");
                    String turl = item.getString("turl");
                    Logger.info(this.className, "-->反面上传成功，开始face ++ 获取...，图片ID = " + id);
                    oppImageId = id;
                    backPath = turl;

                    ConfigStore.getInstance().put("ID_CARD_BACK_FILE_PATH", backPath);
                    if (pendingSubmit) {
                        pendingSubmit = false;
                        submitIdentity();
                    } else {
                        dismissLoading();
                    }
                }
            } else {
                showToast(result.msg);
                dismissLoading();
            }
        } else if (msg.what == 268435537) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                ResultItem dataItem = result.data;
                if (dataItem != null) {
                    ResultItem item = (ResultItem) dataItem.get("data");
                    String id = item.getString("id");
                    String turl = item.getString("turl");
                    Logger.info(this.className, "-->正面上传成功，开始face ++ 获取...，图片ID = " + id);
                    posImageId = id;
                    frontPath = turl;
                    ConfigStore.getInstance().put("ID_CARD_FRONT_FILE_PATH", frontPath);
                    if(!isModify && !pendingSubmit) {
                        uploadFaceId(posImageId);
                    }
                    if (pendingSubmit) {
                        pendingSubmit = false;
                        submitIdentity();
                    }
                }
            } else {
                showToast(result.msg);
                dismissLoading();
            }
        } else if (msg.what == 268435539) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                ResultItem dataItem = result.data;
                if (dataItem != null) {
                    mediaId = ((ResultItem)dataItem.get("data")).getString("id");
                    submitCardInfo();
                }
            } else {
                showToast(result.msg);
                dismissLoading();
            }
        } else if (msg.what == 268435465) {
            showToast(R.string.base_server_error_tip);
            dismissLoading();
        } else if (msg.what == 1610612753) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                if (isModify) {
                    finishSuccess();
                    finishAndNavigate();
                } else {
                    submitCardInfo();
                }
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 1610612754) {
            dismissLoading();
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 805306371) {
            IDCardResult scanResult = (IDCardResult) msg.obj;
            IDCardInfo idCardInfo = null;
            if (scanResult != null && scanResult.idCardInfo != null) {
                idCardInfo = scanResult.idCardInfo;
            }
            showIdCardInfo(idCardInfo);
            if (idCardInfo != null && TextUtils2.isNotBlank(idCardInfo.cardName)) {
                nameEdit.requestFocus();
                nameEdit.setTag(true);
                AppUiHelper.moveCursorToEnd(nameEdit);
            }
        } else if (msg.what == 805306372) {
        }
    }

    /** 显示识别到的身份证信息（姓名、身份证号） */
    void showIdCardInfo(IDCardInfo idCardInfo) {
        // Null leaves the fields untouched. Otherwise captureType becomes 2, which is written into
        // a newly created record on success.
        if (idCardInfo != null) {
            nameEdit.setText(idCardInfo.cardName);
            idEdit.setText(idCardInfo.cardNo);

            captureType = 2;
        }
    }

    /** 应用拍照结果：保存图片ID */
    void applyOcrResult(String frontId, String backId, IDCardInfo info) {
        // A blank ID never replaces a stored one. The info argument is not used here.
        if (!TextUtils2.isBlank(frontId)) {
            posImageId = frontId;
        }
        if (!TextUtils2.isBlank(backId)) {
            oppImageId = backId;
        }
    }

    /** 根据修改状态更新界面上传状态 */
    void updateUploadState(boolean isModifyData, boolean isModifyImg) {
        // The flags mean "may modify". When images may not change, both take buttons show gray
        // finish text and are disabled, and isModifyImages is set true. Example: a record with
        // both flags false sets isModify and isModifyImages to true, so submitIdentity finishes
        // without calling the server.
        if (!isModifyImg) {
            isModifyImages = true;

            frontTake.setText(R.string.identity_auto_shoot_face_finish);
            frontTake.setTextColor(getResources().getColor(R.color.color_gray));
            frontTake.setSelected(false);

            backTake.setText(R.string.identity_auto_shoot_face_finish);
            backTake.setTextColor(getResources().getColor(R.color.color_gray));
            backTake.setSelected(false);

            frontTag.setBackgroundResource(R.mipmap.bg_video_auth);
            backTag.setBackgroundResource(R.mipmap.bg_video_auth);
        }

        frontTake.setEnabled(isModifyImg);
        backTake.setEnabled(isModifyImg);

        // Locked data: gray text, change-mobile link and tip hidden, split view shown. The inputs
        // are disabled just below.
        if (!isModifyData) {
            isModify = true;
            nameEdit.setTextColor(getResources().getColor(R.color.gray_general_desc));
            idEdit.setTextColor(getResources().getColor(R.color.gray_general_desc));
            changeMobile.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            rootView.findViewById(R.id.identity_auto_tips_split_view).setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.identity_auto_tips_split_view).setVisibility(View.GONE);
        }

        nameEdit.setEnabled(isModifyData);
        idEdit.setEnabled(isModifyData);


    }

    /** 显示正面上传成功的UI状态 */
    void showFrontUploadState(boolean hasError) {
        // hasError picks the not-pass badge with tag 6; otherwise the submitted badge with tag -1.
        // submitIdentity checks this tag.
        frontImage.setVisibility(View.VISIBLE);
        frontTag.setVisibility(View.VISIBLE);
        if (hasError) {
            frontTag.setBackgroundResource(R.mipmap.bg_video_not_pass);
            frontTag.setTag(6);
        } else {
            frontTag.setBackgroundResource(R.mipmap.bg_video_submited);
            frontTag.setTag(-1);
        }
        frontTake.setText(R.string.idcard_retake_text);
        frontTake.setSelected(true);
        frontTake.setTextColor(getResources().getColor(R.color.white));

        frontBg.setVisibility(View.GONE);
        frontDemo.setVisibility(View.GONE);
        frontTake.setVisibility(View.VISIBLE);
        frontMask.setVisibility(View.VISIBLE);
    }

    /** 显示反面上传成功的UI状态 */
    void showBackUploadState(boolean hasError) {
        // Back counterpart of showFrontUploadState, with tag 7 marking the error.
        backImage.setVisibility(View.VISIBLE);
        backTag.setVisibility(View.VISIBLE);
        if (hasError) {
            backTag.setBackgroundResource(R.mipmap.bg_video_not_pass);
            backTag.setTag(7);
        } else {
            backTag.setBackgroundResource(R.mipmap.bg_video_submited);
            backTag.setTag(-1);
        }
        backTake.setText(R.string.idcard_retake_text);
        backTake.setSelected(true);
        backTake.setTextColor(getResources().getColor(R.color.white));

        backBg.setVisibility(View.GONE);
        backDemo.setVisibility(View.GONE);
        backTake.setVisibility(View.VISIBLE);
        backMask.setVisibility(View.VISIBLE);
    }

    /** 显示正面空状态 */
    void showFrontEmpty() {
        // Hides the take button and shows the background and demo views, whose clicks start the
        // capture. The mask is not changed.
        frontImage.setVisibility(View.GONE);
        frontTag.setVisibility(View.GONE);
        frontTake.setText(R.string.idcard_take_text);
        frontTake.setSelected(true);

        frontBg.setVisibility(View.VISIBLE);
        frontDemo.setVisibility(View.VISIBLE);
        frontTake.setVisibility(View.GONE);
    }

    /** 显示反面空状态 */
    void showBackEmpty() {
        backImage.setVisibility(View.GONE);
        backTag.setVisibility(View.GONE);
        backTake.setText(R.string.idcard_take_text);
        backTake.setSelected(true);

        backBg.setVisibility(View.VISIBLE);
        backDemo.setVisibility(View.VISIBLE);
        backTake.setVisibility(View.GONE);
    }

    /** 设置活体检测完成状态 */
    void setLivenessFinished(boolean finished) {
        // Updates only the field and the hint UI. IS_LIVE_BODY_FINISH in ConfigStore is written by
        // finishSuccess, not here.
        livenessFinished = finished;
        if (finished) {
            shootFaceHint.setText(R.string.identity_auto_shoot_face_finish);
            shootFaceHint.setTextColor(getResources().getColor(R.color.black_general_label));
            shootFaceStatus.setImageResource(R.mipmap.ic_t_right);
        } else {
            shootFaceHint.setText(R.string.identity_auto_shoot_face_hint);
            shootFaceHint.setTextColor(getResources().getColor(R.color.gray_general_hint));
            shootFaceStatus.setImageResource(R.mipmap.ic_right_arrow);
        }
        // The record lookup runs off the main thread on every call. Its result is posted to the UI
        // thread, so livingBodyRecord and mediaId are written only there. The stored mediaid is
        // taken only when no mediaId has been set yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LivingBodyUserRecord> records = LivingBodyUserRecord.find(
                        LivingBodyUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());

                if (records.size() != 0) {
                    final LivingBodyUserRecord record = records.get(0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            livingBodyRecord = record;
                            if (mediaId == null) {
                                mediaId = record.mediaid;
                            }
                        }
                    });
                }
            }
        }).start();
    }

    void restoreLiveness() {
        // Uses false when the key has never been stored.
        livenessFinished = ConfigStore.getInstance().getBooleanOrDefault("IS_LIVE_BODY_FINISH", false);
        setLivenessFinished(livenessFinished);
    }

    void clearIdCardCache() {
        ConfigStore.getInstance().remove("ID_CARD_FRONT_FILE_PATH");
        ConfigStore.getInstance().remove("ID_CARD_BACK_FILE_PATH");
    }

    //show detailed error info
    void loadErrorInfos() {
        // Error slot 0 holds per-side details: code "1" marks both sides, "6" the front, "7" the
        // back, and these are combined into errorState. Example: details 6 then 7 give errorState
        // 6 and then 8.
        ErrorInfo error = ErrorInfoCache.getInstance().getError(0);
        if(error != null && error.errorDetails != null && error.errorDetails.size() > 0) {
            for(ErrorDetailInfo entry : error.errorDetails) {
                if("1".equals(entry.code)) {
                    showErrorTip(entry.desc, 3);
                    errorState = 8;
                } else if("6".equals(entry.code)) {
                    showErrorTip(entry.desc, 1);
                    if (errorState == 7) {
                        errorState = 8;
                    } else {
                        errorState = 6;
                    }
                } else if("7".equals(entry.code)) {
                    showErrorTip(entry.desc, 2);
                    if (errorState == 6) {
                        errorState = 8;
                    } else {
                        errorState = 7;
                    }
                }
            }

            // In the 6-then-7 example, the second showErrorTip call resets the front badge to no
            // error. This redraws both sides in error state again so both tags end up as 6 and 7.
            if (errorState == 8) {
                showFrontUploadState(true);
                showBackUploadState(true);
            }
        } else {
            // Without details, the images are drawn from the stored paths in the normal uploaded
            // or empty state.
            refreshImages();
        }

        // The slot-5 message is appended after any tip already shown, joined by "、", using the
        // first detail's desc when details exist. The tag becomes 5 if the tip was hidden, or 99
        // if it was already visible.
        error = ErrorInfoCache.getInstance().getError(5);
        if (error != null && !TextUtils2.isBlank(error.errorMsg)) {
            if (errorTips.getVisibility() != View.VISIBLE) {
                errorTips.setTag(5);
                errorTips.setVisibility(View.VISIBLE);
            } else {
                errorTips.setTag(99);
            }
            String oldMsg = errorTips.getText().toString();
            if (!TextUtils2.isBlank(oldMsg)) {
                String msg = error.errorMsg;
                if (error.errorDetails != null && error.errorDetails.size() > 0) {
                    msg = error.errorDetails.get(0).desc;
                }
                errorTips.setText(oldMsg + "、" + msg);
            } else {
                errorTips.setText(error.errorMsg);
            }
        }
    }

    /**
     * 上传人脸ID获取
     *
     * @param faceId
     */
    private void uploadFaceId(String faceId) {
        // Passes the image ID straight to cardSubmitter. The reply arrives in onMessage.
        cardSubmitter.uploadIdCard(faceId);
    }

    /**
     * 上传正反面图片提交服务器
     *
     * @param isFace
     */
    private void uploadIdImage(boolean isFace) {
        File file;
        int captype;
        // 正面
        if (isFace) {
            // The stored path is used as a local file. After an earlier upload, the path may hold
            // the returned thumbnail URL instead.
            file = new File(frontPath);
            captype = 1;
        } else {
            file = new File(backPath);
            captype = 2;
        }
        List<File> files = new ArrayList<>();
        files.add(file);
        // The second argument is 0 for card images; the liveness upload in submitIdentity passes 1
        // with captype 3.
        idCardUploader.uploadFiles(files, 0, captype);
    }

    /**
     * 记录一步
     *
     * @param eventId
     */
    private void reportStep(int eventId) {
        // Statistics are sent only when AppSettings.maxItems is non-zero. onResume passes eventId
        // 1 for the front, 2 for the back and 4 for liveness, with livingStartTime as start and
        // recordTime as end.
        if (AppSettings.maxItems != 0) {
            DurationEvent durationEvent = new DurationEvent(livingStartTime, recordTime, eventId);
            idCardUploader.loadStatistics(durationEvent);
        }
    }

    /**
     * 获取身份证错误信息，显示到界面
     *
     * @param error
     */
    void showErrorTip(String error, int step) {
        // Paths are read again from ConfigStore and always loaded as URLs, with no local-file
        // branch. Step 3 marks both sides, 1 the front, 2 the back; any other step leaves the
        // badges as they are.
        frontPath = ConfigStore.getInstance().getString("ID_CARD_FRONT_FILE_PATH");
        backPath = ConfigStore.getInstance().getString("ID_CARD_BACK_FILE_PATH");
        if (!CollectionUtils.isEmpty(frontPath)) {
            ImageLoader.getInstance().loadUrl(activity, frontPath, frontImage,
                    R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
        } else {
            showFrontEmpty();
        }

        if (!CollectionUtils.isEmpty(backPath)) {
            ImageLoader.getInstance().loadUrl(activity, backPath, backImage,
                    R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
        } else {
            showBackEmpty();
        }

        if (step == 3) {
            showFrontUploadState(true);
            showBackUploadState(true);
        } else if (step == 1) {
            showFrontUploadState(true);
            showBackUploadState(false);
        } else if (step == 2) {
            showFrontUploadState(false);
            showBackUploadState(true);
        }

        // Tag 0 tells onResume that this text came from showErrorTip, so a retake may hide it.
        errorTips.setTag(0);
        errorTips.setVisibility(View.VISIBLE);
        errorTips.setText(error);
    }

    void takeBackImage(boolean isForcedShow) {
        // pendingCapture is set before the check, so a later permission grant resumes the back
        // capture. With isForcedShow set and no front image ID, a hint is shown instead of the
        // camera.
        pendingCapture = 2;
        if (isForcedShow && TextUtils2.isBlank(posImageId)) {
            showToast(R.string.idcard_take_back_tips);
            return;
        } else {
            this.startIdCardCapture();
        }
    }

    /**
     * 判断用户是否在本页面输入过任何信息
     *
     * @return
     */
    boolean hasUnsavedInput() {
        // Returns false only when both paths, name and number are blank and liveness is not
        // finished. As a side effect it stores the trimmed name and number in cardName and cardNo
        // when those checks are reached.
        if (TextUtils2.isBlank(frontPath) && TextUtils2.isBlank(backPath)) {
            cardName = nameEdit.getText().toString().trim();
            if (TextUtils2.isBlank(cardName)) {
                cardNo = idEdit.getText().toString().trim();
                if (TextUtils2.isBlank(cardNo)) {
                    if (!livenessFinished) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    void showExitDialog() {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessage(getString(R.string.identity_auto_dialog_message));
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // TemplateActivity (code 14) is opened only when from is 3 or a later step
                        // is finished, and from is neither 2 nor 4. Example: from 3 opens it; from
                        // 2 with a later step finished does not.
                        if (flagLayout.getFrom() == 3
                                || flagLayout.hasFinishedAfter(0)) {
                            if (flagLayout.getFrom() == 2
                                    || flagLayout.getFrom() == 4) {
                            } else {
                                FragmentNavigator.startActivity(activity, TemplateActivity.class,
                                        14);
                            }
                        }

                        // Before finishing, the temporary files, stored card paths and liveness
                        // result are all dropped, so nothing carries over into the next visit.
                        clearCache();
                        clearIdCardCache();

                        ConfigStore.getInstance().remove("LIVENESS_INFO");
                        activity.finish();
                    }
        });
        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
        });

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 提交姓名和身份证号
     */

    void submitCardInfo() {
        // Sends the cardName and cardNo stored by the latest submitIdentity, the current image IDs
        // and mediaId. starttime is the fragment creation time and endtime is now, both as
        // millisecond strings.
        String endTime = String.valueOf(System.currentTimeMillis());
        CardInfo cardInfo = new CardInfo(cardName, cardNo, posImageId, oppImageId, 1);
        cardInfo.starttime = startTime;
        cardInfo.endtime = endTime;
        cardSubmitter.uploadCardInfo(cardInfo, mediaId);
    }

    void startFrontCapture() {
        pendingCapture = 1;
        startIdCardCapture();
    }

    void startLiveness() {
        // Request code 355 is handled in onActivityResult only to read the liveness start time.
        Intent intent = new Intent(activity, LivenessModelActivity.class);
        startActivityForResult(intent, 355);
    }

    void startIdCardCapture() {
        Intent intent = new Intent(activity, SampleIdcardCaptorActivity.class);
        // card_type is 272 when pendingCapture is 1; any other value gives 273.
        if (pendingCapture == 1) {
            intent.putExtra("card_type", 272);
        } else {
            intent.putExtra("card_type", 273);
        }
        intent.putExtra("capture_mode", 0);

        // Started without a result request, so no onActivityResult arrives for it. onResume
        // instead checks ConfigStore flags for a new front or back picture.
        startActivity(intent);
        // This capture start time is what reportStep sends as the start of the step.
        livingStartTime = System.currentTimeMillis();
    }


    private class FocusListener implements ClearEditText.FocusListener {
        @Override
        public void onFocusChanged(View v, boolean hasFocus) {
            if (!hasFocus) {
                String cardNo = idEdit.getText().toString().trim();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back handling runs before the click is tracked.
            case R.id.header_back:
                onBackPressed();
                trackClick("AE00066");
                break;

            case R.id.rl_identity_auto_shoot_face_item:
                // pendingCapture remembers which action to resume after the permission prompt.
                // Request code 6 matches the case in onRequestPermissionsResult.
                pendingCapture = 4;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    startLiveness();
                }
                trackClick("AE00070");
                break;

            case R.id.real_name_fragment_id_front_take:
            case R.id.tv_bg_id_front_demo:
                pendingCapture = 1;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    startFrontCapture();
                }
                trackClick("AE00068");
                break;

            case R.id.real_name_fragment_id_back_take:
            case R.id.iv_bg_id_back_demo:
                pendingCapture = 2;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    // true makes the back capture require a front image ID first.
                    takeBackImage(true);
                }
                trackClick("AE00069");
                break;

            case R.id.real_name_fragment_save: {
                // submitIdentity runs its checks and may start an upload chain; the click is
                // tracked whatever the outcome.
                submitIdentity();
                trackClick("AE00067");
            }
            break;

            case R.id.tv_focus_change_mobile: {
                FragmentNavigator.startActivity(activity, SecurityActivity.class, 5);
                trackClick("AE00071");
            }
            break;

            default:
                break;
        }
    }

    /**
     * 提交信息
     */
    private void submitIdentity() {
        // 1. 检查身份证是不是空
        if (TextUtils2.isBlank(frontPath)) {
            // The checks run in order and stop at the first failure with a toast. Each pass of the
            // upload chain repeats all of them.
            showToast(R.string.idcard_front_tip);
            return;
        } else if (TextUtils2.isBlank(backPath)) {
            showToast(R.string.idcard_back_text_null_hint);
            return;
        }
        // 2. 检查姓名是否空
        cardName = nameEdit.getText().toString().trim();
        if (TextUtils2.isBlank(cardName)) {
            showToast(R.string.idcard_idcard_name_text_null_hint);
            nameEdit.requestFocus();
            return;
        }
        // Length is counted in chars after trimming and must be 2 to 15. Example: "A" fails, and a
        // 16-char name fails.
        if (cardName.length() < 2 || cardName.length() > 15) {
            showToast(R.string.idcard_idcard_name_text_error_2);
            nameEdit.requestFocus();
            return;
        }
        // 3. 检查身份证号是否为空
        cardNo = idEdit.getText().toString().trim();
        if (TextUtils2.isBlank(cardNo)) {
            showToast(R.string.idcard_idcard_no_text_null_hint);
            idEdit.requestFocus();
            return;
        }
        // 4. 检查活体
        if (!livenessFinished) {
            showToast(R.string.identity_auto_take_face_hint_1);
            return;
        }
        // 5. 检查信息是否有修改
        if (flagLayout.getStatus(0) == 3
                && !isIdentityChanged(cardName, cardNo)) {
            showToast(R.string.base_not_modify_tips);
            return;
        }
        // 6. 检查错误信息
        Object tag = frontTag.getTag();
        // The badges' tags block submission while either side is still marked as failed; a retake
        // that refreshes the image resets them.
        if (tag != null && tag instanceof Integer && ((Integer) tag).intValue() == 6) {
            showToast(R.string.identity_auto_take_error_tips);
            return;
        }
        tag = backTag.getTag();
        if (tag != null && tag instanceof Integer && ((Integer) tag).intValue() == 7) {
            showToast(R.string.identity_auto_take_error_tips);
            return;
        }

        // 显示提交提醒
        showMessage(R.string.base_dialog_text_submit);
        // 提交时进度框不可取消
        setShowProgress(false);

        // Missing front ID: upload the front with pendingSubmit set; its reply calls
        // submitIdentity again. The next pass uploads the back if it is missing, then the liveness
        // file, then the card info.
        if (TextUtils2.isBlank(posImageId)) {
            pendingSubmit = true;
            uploadIdImage(true);
        } else if (TextUtils2.isBlank(oppImageId)) {
            pendingSubmit = true;
            uploadIdImage(false);
        } else {
            // 保存活体图片文件
            BinaryResult livenessResult = ConfigStore.getInstance()
                    .getTyped("LIVENESS_INFO", BinaryResult.class);
            // Stored liveness bytes are written to a file and uploaded with captype 3. The return
            // leaves the next step to the reply, which sets mediaId and calls submitCardInfo.
            if (livenessResult != null && livenessResult.success) {
                String livePath = saveBytesToFile(livenessResult.data);
                if (!TextUtils2.isBlank(livePath)) {
                    File file = new File(livePath);
                    if (file != null && file.exists()) {
                        List<File> files = new ArrayList<>();
                        files.add(new File(livePath));
                        idCardUploader.uploadFiles(files, 1, 3);
                        return;
                    }
                }
            }
            // No liveness upload happened: with both data and images locked the step finishes
            // locally; otherwise card info is sent with the current mediaId.
            if (isModify && isModifyImages) {
                finishSuccess();
                finishAndNavigate();
            } else {
                submitCardInfo();
            }
        }
    }

    /** 比较此次提交的身份信息是否与上次保存的身份信息不同 */
    boolean isIdentityChanged(String name, String id) {
        // True when the name, number or either image ID differs from the snapshot, when the
        // liveness flag differs from the stored IS_LIVE_BODY_FINISH, or when
        // IS_MODIFY_FOR_NO_REASON is set. Example: same name and number but a new front ID gives
        // true.
        return !(savedName.equals(name) && savedCardNo.equals(id)
                && savedOppImageId.equals(oppImageId) && savedPosImageId.equals(posImageId)
                    // 活体数据未改变
                 && livenessFinished == ConfigStore.getInstance().getBoolean("IS_LIVE_BODY_FINISH")
                     // 非强制修改
                 && !ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON"));
    }

    void finishSuccess() {
        // Sets both flags that onBackPressed checks. A home update broadcast with 5 is sent when
        // from is 3 or 4, or when home_status is 5.
        ConfigStore.getInstance().remove("LIVENESS_INFO");
        ConfigStore.getInstance().put("IS_LIVE_BODY_FINISH", true);
        ConfigStore.getInstance().put("IS_ID_CARD_FINISH", true);

        dismissLoading();
        int status = ConfigManager.getInt("home_status");
        if (flagLayout.getFrom() == 3
                || flagLayout.getFrom() == 4
                || status == 5) {
            AppUiHelper.sendHomeUpdateBroadcast(activity, 5);
        }
        clearIdCardCache();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3: cameraStatus false means the camera could not be opened, so the settings
        // dialog is shown. isCancel true returns only the front ID under idcardId; otherwise both
        // IDs are returned.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (!data.getBooleanExtra("cameraStatus", true)) {
                    showCameraPermissionDialog();
                } else {
                    IDCardInfo idCardInfo = null;
                    if (data.getBooleanExtra("isCancel", false)) {
                        posImageId = data.getStringExtra("idcardId");
                        idCardInfo = (IDCardInfo) data.getSerializableExtra("idCardInfo");

                    } else {
                        posImageId = data.getStringExtra("posimageid");
                        oppImageId = data.getStringExtra("oppimageid");
                        idCardInfo = (IDCardInfo) data.getSerializableExtra("idCardInfo");
                    }
                    // The previews are redrawn from ConfigStore before the scanned name and number
                    // fill the inputs. applyOcrResult then applies the same IDs again and skips
                    // blanks.
                    refreshImages();
                    if (idCardInfo != null) {
                        showIdCardInfo(idCardInfo);
                    }
                    applyOcrResult(posImageId, oppImageId, idCardInfo);
                }
            }
        } else if (requestCode == 1) {  //重拍正面
            if (resultCode == Activity.RESULT_OK) {
                if (!data.getBooleanExtra("cameraStatus", true)) {
                    showCameraPermissionDialog();
                } else {
                    IDCardInfo idCardInfo = (IDCardInfo) data.getSerializableExtra("idCardInfo");
                    // Request code 1 replaces only the front ID; a null extra leaves posImageId
                    // null.
                    posImageId = data.getStringExtra("idcardId");
                    Logger.info(this.className, "--> 重拍正面文件ID=" + posImageId);
                    refreshImages();
                    if(idCardInfo != null){
                        showIdCardInfo(idCardInfo);
                    }
                    applyOcrResult(posImageId, null, idCardInfo);
                }
            }
        } else if (requestCode == 2) {  //重拍反面
            if (resultCode == Activity.RESULT_OK) {
                if (!data.getBooleanExtra("cameraStatus", true)) {
                    showCameraPermissionDialog();
                } else {
                    // Request code 2 has no card info to show, so only the back ID changes.
                    oppImageId = data.getStringExtra("idcardId");
                    Logger.info(this.className, "--> 重拍反面文件ID=" + oppImageId);
                    refreshImages();
                    applyOcrResult(null, oppImageId, null);
                }
            }
        } else if (requestCode == 355) {
            if (resultCode == Activity.RESULT_OK) {
                // The start time from the liveness screen replaces livingStartTime, or 0 if the
                // extra is missing.
                livingStartTime = data.getLongExtra("startTime", 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 6: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // Permanent denial shows the settings dialog. Otherwise the request is
                        // repeated at once, so the prompt comes back until the user grants it or
                        // denies permanently.
                        if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                            showCameraPermissionDialog();
                        } else {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.CAMERA}, 6);
                        }
                    } else if (pendingCapture == 1) {
                        startFrontCapture();
                    } else if (pendingCapture == 2) {
                        takeBackImage(true);
                    } else if (pendingCapture == 4) {
                        startLiveness();
                    }
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nameEdit != null) {
            // The tag must be a Boolean, which initViews guarantees. True gives the name field
            // focus once and then resets.
            if ((Boolean) nameEdit.getTag()) {
                nameEdit.requestFocus();
                nameEdit.setTag(false);
            } else {
                nameEdit.clearFocus();
            }
        }
        if (idEdit != null) {
            idEdit.clearFocus();
        }
        // Read once before the branches below change it, so each branch compares against the value
        // at entry.
        int errorType = (Integer) errorTips.getTag();

        // 调用照相机返回图片文件
        if (ConfigStore.getInstance().getBoolean("IS_TAKE_YITU_FRONT")) {
            ConfigStore.getInstance().remove("IS_TAKE_YITU_FRONT");
            gotoLogin();
            // 上传图片获取ID,再获取人脸，提交信息
            uploadIdImage(true);
            //如果身份证反面没有拍照，提示去拍
            if(TextUtils2.isBlank(backPath) || TextUtils2.isBlank(oppImageId)) {
                // false skips the front-ID check, because the front upload has only just started
                // and posImageId may still be blank.
                takeBackImage(false);
            }

            // 需要修改的只有以下两种情况
            if (errorState == 6) {
                if (errorType == 99) {
                    errorTips.setTag(5);
                } else if (errorType == 0) {
                    errorTips.setVisibility(View.GONE);
                }
            } else if (errorState == 8) {
                errorState = 7;
            }

            recordTime = System.currentTimeMillis();
            reportStep(1);
        }

        if (ConfigStore.getInstance().getBoolean("IS_TAKE_YITU_BACK")) {
            ConfigStore.getInstance().remove("IS_TAKE_YITU_BACK");
            refreshBackImage();
            uploadIdImage(false);

            // 需要修改的只有以下两种情况
            if (errorState == 7) {
                if (errorType == 99) {
                    errorTips.setTag(5);
                } else if (errorType == 0) {
                    errorTips.setVisibility(View.GONE);
                }
            } else if (errorState == 8) {
                errorState = 6;
            }
            recordTime = System.currentTimeMillis();
            reportStep(2);
        }
        // The liveness result is kept in ConfigStore until submit or exit, so this block runs on
        // every resume while it is present. Success hides the slot-5 tip or turns a combined tag
        // 99 into 0; failure removes the result.
        BinaryResult livenessResult = ConfigStore.getInstance().getTyped(
                "LIVENESS_INFO", BinaryResult.class);
        if (livenessResult != null) {
            if (livenessResult.success) {
                if (errorTips.getVisibility() == View.VISIBLE) {
                    if (errorType == 99) {
                        errorTips.setTag(0);
                    } else if (errorType == 5) {
                        errorTips.setVisibility(View.GONE);
                    }
                }
                setLivenessFinished(true);
                recordTime = System.currentTimeMillis();
                reportStep(4);
            } else {
                ConfigStore.getInstance().remove("LIVENESS_INFO");
                showToast("拍摄人脸失败");
            }
        }

        // Closes the dialog when the user comes back from settings with the camera granted.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) {
                permissionDialog.dismiss();
            }
        }

        // The dialog is shown at most once, and only while the camera is not granted; the flag is
        // then stored as true so later resumes skip it.
        if (!ConfigStore.getInstance().getBoolean("IS_CAMERA_SUCCESS")) {
            ConfigStore.getInstance().put("IS_CAMERA_SUCCESS", true);
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                showCameraPermissionDialog();
            }
        }
    }

    /** 显示需要提供摄像头权限的提示弹窗 */
    void showCameraPermissionDialog() {
        // Built on the first call and reused. The only button opens this app's system settings
        // page.
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setMessage(getString(R.string.permission_camera_dialog));
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AppUiHelper.createAppSettingsIntent(activity);
                    startActivity(intent);
                }
            });
        }
        permissionDialog.show();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when its window goes away leaks that window, so it is dismissed
        // first.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.real_name_fragment_name:
                if (!hasFocus) {
                    String cardNo = nameEdit.getText().toString().trim();
                }
                // Only logs the focus change under the tag "xyz".
                Logger.debug("xyz", "onFocusChange" + hasFocus + ">>>>>>" + v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * 确认退出方法
     */
    @Override
    public void onBackPressed() {
        // The keyboard is hidden before any dialog opens or the activity finishes.
        NetworkUtils.hideKeyboard(activity);

        // Step 0 already finished: leave without any checks.
        if (flagLayout.isFinished(0)) {
            activity.finish();
            return;
        }

        boolean isIdcardFinished = ConfigStore.getInstance().getBoolean("IS_ID_CARD_FINISH");
        boolean isLiveFinished = ConfigStore.getInstance().getBoolean("IS_LIVE_BODY_FINISH");

        // Both flags come from finishSuccess. With from 3 or 4 and IS_MODIFY_FOR_NO_REASON set,
        // the activity just finishes. Otherwise step 0 is advanced (except for from 4) and the
        // liveness result is removed first.
        if (isIdcardFinished && isLiveFinished) {
            clearCache();

            if ((flagLayout.getFrom() == 3 || flagLayout.getFrom() == 4)
                    && ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")) {
                activity.finish();
            } else {
                if (flagLayout.getFrom() != 4) {
                    flagLayout.tryAdvance(0);
                }
                // 删除活体结果
                ConfigStore.getInstance().remove("LIVENESS_INFO");
                activity.finish();
            }
        } else if (hasUnsavedInput() || flagLayout.hasFinishedAfter(0)) {
            showExitDialog();
        } else {
            activity.finish();
        }
    }

    /** 清除活体、图片等临时文件缓存 */
    void clearCache() {
        // Deletes the ID-card and liveness directories on a background thread. Callers finish the
        // activity without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(new File(AppSettings.StoragePaths.idCardDir));
                FileUtils.delete(new File(AppSettings.StoragePaths.livingDir));
            }
        }).start();
    }

    /** 回调成功后关闭页面或启动下一个页面 */
    void finishAndNavigate() {
        clearCache();

        // tryAdvance(0) returns false when it does not move on, and TemplateActivity (code 14) is
        // then opened. In the normal branch that is skipped for from 2. Example: from 3 with
        // IS_MODIFY_FOR_NO_REASON set and tryAdvance false opens TemplateActivity, then finishes.
        if (flagLayout.getFrom() == 3
                && ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")) {
            if (!flagLayout.tryAdvance(0)) {
                FragmentNavigator.startActivity(activity, TemplateActivity.class,
                        14);
            }
            activity.finish();
        } else {
            // 成功后进入下一步
            boolean start = flagLayout.tryAdvance(0);
            if (!start) {
                if (flagLayout.getFrom() != 2) {
                    FragmentNavigator.startActivity(activity, TemplateActivity.class,
                            14);
                }
            }
            activity.finish();
        }
    }
}
