/*
 * Shows a coach's profile and sends edits back to the server. init fills the rows from the cached
 * user data. Each row opens an editor or picker activity with its own request code, and
 * onActivityResult writes the returned value back into that row's view or into a field. The save
 * button chains the steps through callbacks: upload a newly chosen avatar, then a newly chosen
 * badge picture, then send the full form, then fetch the user info again and redisplay it. path,
 * selectedImage, newImage, badgeUri, lng, lat and selfInfo carry state between the pickers and the
 * save chain.
 */
package com.TalsaVel.LDC.content.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.mine.person.EditContent;
import com.TalsaVel.LDC.content.mine.person.RegionalSelection;
import com.TalsaVel.LDC.content.mine.person.SiteModels;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.title.ButtonClickEvent;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.user.CoachAuthenticate;
import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.user.bean.StatusBean;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZBitmapUtil;
import com.TalsaVel.LDC.utils.HZDisplayUtil;
import com.TalsaVel.LDC.utils.HZFileUtil;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.TalsaVel.LDC.utils.qiniu.QiNiuCallback;
import com.TalsaVel.LDC.utils.qiniu.QiNiuUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is bound through the annotation, and the fields marked ViewInject are filled from its
 * ids.
 */
@ContentView(R.layout.activity_personal_info_coach)
public class PersonalInfoCoach extends BaseActivity {

    /**
     * Found by id in initTitle; its right button starts the save chain.
     */
    private TitleFragment titleFragment;

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    //头像
    @ViewInject(R.id.avatar)
    private ImageView avatar;
    //昵称
    @ViewInject(R.id.username_ll)
    private LinearLayout usernameLL;
    @ViewInject(R.id.username)
    private TextView userName;
    //性别
    @ViewInject(R.id.sex_ll)
    private LinearLayout sexLL;
    @ViewInject(R.id.sex)
    private TextView sex;
    //手机
    @ViewInject(R.id.mobile_ll)
    private LinearLayout mobileLL;
    @ViewInject(R.id.mobile)
    private TextView mobile;
    //微信号
    @ViewInject(R.id.wechat_ll)
    private LinearLayout wechatLL;
    @ViewInject(R.id.wechat)
    private TextView wechat;
    //拍摄资质认证
    @ViewInject(R.id.coach_authenticate)
    private LinearLayout coachAuthenticate;
    //教龄
    @ViewInject(R.id.seniority_ll)
    private LinearLayout seniorityLL;
    @ViewInject(R.id.seniority)
    private TextView seniority;
    //收费标准
    @ViewInject(R.id.price_ll)
    private LinearLayout priceLL;
    @ViewInject(R.id.price)
    private TextView price;
    //自带车陪练价格
    @ViewInject(R.id.price_with_car_ll)
    private LinearLayout priceWithCarLL;
    @ViewInject(R.id.price_with_car)
    private TextView priceWithCar;
    //支付宝账号
    @ViewInject(R.id.airpay_account_ll)
    private LinearLayout airpayAccountLL;
    @ViewInject(R.id.airpay_account)
    private TextView airpayAccount;
    //支付宝收款人姓名
    @ViewInject(R.id.airpay_name_ll)
    private LinearLayout airpayNameLL;
    @ViewInject(R.id.airpay_name)
    private TextView airpayName;
    //常用陪练场地
    @ViewInject(R.id.place_ll)
    private LinearLayout placeLL;
    @ViewInject(R.id.place)
    private TextView place;
    //存放图片的路径
    private String path;
    //选中的头像图片
    private Uri selectedImage;
    /**
     * Uri of the copy made in caijian, which is also where the crop writes its output; result 1003
     * moves it into selectedImage.
     */
    private Uri newImage;
    //驾照照片
    private Uri badgeUri;
    //教练资料的 badge
    private String badge;

    /**
     * Comes from the cached coach info or from site selection result 7. The form sends it only
     * together with a non-null lat.
     */
    private String lng;

    /**
     * Set alongside lng; the two travel as a pair.
     */
    private String lat;

    //自我介绍的 selfIntro
    private String selfInfo = "";


    //车照
    @ViewInject(R.id.car_photo_ll)
    private LinearLayout carPhotoLL;
    //自我介绍
    @ViewInject(R.id.self_introduction_ll)
    private LinearLayout selfIntroductionLL;

    @Override
    public void init() {
        // Of these calls, initTitle and initWidget dereference views and the fragment, so they run
        // after the layout is in place.
        paddingHead(headFL, true);
        initTitle();
        initData();
        initWidget();
        UserInfoModel.getInFo(context, baseHandler);
    }

    /**
     * Does nothing when there is no cached user data. Otherwise it needs coachInfo to be present
     * and prices to hold at least two entries: index 0 is the standard price and index 1 the
     * with-car price.
     */
    private void initData() {

        if (UserInfoModel.getUserData() != null) {

            LoginBean.DataBean bean = UserInfoModel.getUserData();

            HZAppUtil.setTextTV(userName, bean.nickname);
            int dp65 = HZDisplayUtil.dip2px(65);
            ImageSize imageSize = new ImageSize(dp65, dp65);
            HZImageLoaderUtil.loadImage(UserInfoModel.getUserData().avatar, imageSize, avatar, dp65, 0);
            // A gender of 1 shows 男, and any other value shows 女. updateInfo maps the text back,
            // so 男 becomes "1" and anything else becomes "0".
            if (bean.gender == 1) {
                sex.setText("男");
            } else {
                sex.setText("女");
            }
            HZAppUtil.setTextTV(mobile, bean.phoneNum);
            HZAppUtil.setTextTV(wechat, bean.wechatId);

            LoginBean.DataBean.CoachInfoBean cbean = UserInfoModel.getUserData().coachInfo;
            // Concatenating with "" turns the numeric seniority into text, e.g. 5 becomes "5".
            HZAppUtil.setTextTV(seniority, "" + cbean.seniority);//教龄
            HZAppUtil.setTextTV(price, cbean.prices.get(0).price);//标准
            HZAppUtil.setTextTV(priceWithCar, cbean.prices.get(1).price);//自带车
            HZAppUtil.setTextTV(place, cbean.address);//place
            HZAppUtil.setTextTV(airpayAccount, cbean.alipayAccount);
            HZAppUtil.setTextTV(airpayName, cbean.alipayPayee);
            // The self introduction has no text view. It lives only in selfInfo, is handed to the
            // editor as text and is sent back as selfIntro; none stored is the empty text.
            selfInfo = cbean.selfIntro == null ? "" : cbean.selfIntro;
            // The stored badge name is handed to CoachAuthenticate for as long as no new badge
            // picture has been chosen.
            badge = cbean.badge;
            lng = cbean.lng;
            lat = cbean.lat;
        }
    }

    /**
     * Every row shares clickListener, which dispatches on the view id. The avatar has its own
     * listener.
     */
    private void initWidget() {
        usernameLL.setOnClickListener(clickListener);
        sexLL.setOnClickListener(clickListener);
        mobileLL.setOnClickListener(clickListener);
        seniorityLL.setOnClickListener(clickListener);
        priceLL.setOnClickListener(clickListener);
        airpayAccountLL.setOnClickListener(clickListener);
        placeLL.setOnClickListener(clickListener);
        airpayNameLL.setOnClickListener(clickListener);
        wechatLL.setOnClickListener(clickListener);
        priceWithCarLL.setOnClickListener(clickListener);
        selfIntroductionLL.setOnClickListener(clickListener);
        coachAuthenticate.setOnClickListener(clickListener);
        carPhotoLL.setOnClickListener(clickListener);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh path is made on each tap. Result 1002 turns this path into the image
                // URI, so it must be set before the picker opens.
                path = HZFileUtil.getOutputMediaFilePath();
                HZAppUtil.photo_select(context, HZAppUtil.getContentView((Activity) context), path);
            }
        });
    }

    /**
     * Each branch starts an activity with a request code. onActivityResult maps codes 1 to 13 back
     * to one view or field. Codes 1001 to 1003 belong to the avatar flow.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.username_ll:
                    // Request code 1 writes back into userName. The last argument is only the
                    // editor's type, e.g. 3 for sex and 2 for mobile.
                    turnToEdit("姓名", userName.getText().toString(), 1,1);
                    break;
                case R.id.sex_ll:
                    turnToEdit("性别", sex.getText().toString(), 2,3);
                    break;
                case R.id.mobile_ll:
                    turnToEdit("手机号", mobile.getText().toString(), 3,2);
                    break;
                case R.id.wechat_ll:
                    turnToEdit("微信号", wechat.getText().toString(), 10,1);
                    break;
                case R.id.coach_authenticate:
                    intent = new Intent();
                    intent.setClass(context, CoachAuthenticate.class);
                    // Sends the stored badge name until a new picture comes back through result
                    // 12. After that it sends the picked URI as text, so reopening the screen
                    // shows the latest choice.
                    if (badgeUri == null) {
                        intent.putExtra("badge", badge);
                    } else {
                        intent.putExtra("badgeUri", "" + badgeUri);
                    }
                    startActivityForResult(intent, 12);
                    break;
                case R.id.seniority_ll:
                    intent = new Intent();
                    // Seniority uses type 4 with the unit 年 and, unlike the two price rows, no
                    // inputType extra.
                    intent.putExtra("title", "教龄");
                    intent.putExtra("text", seniority.getText().toString());
                    intent.putExtra("type", 4);
                    intent.putExtra("danwei", "年");
                    intent.setClass(context, EditContent.class);
                    startActivityForResult(intent, 4);
                    break;
                case R.id.price_with_car_ll:
                    intent = new Intent();
                    intent.putExtra("title", "自带车陪练价格");
                    intent.putExtra("text", priceWithCar.getText().toString());
                    intent.putExtra("type", 4);
                    // The decimal flag lets the editor accept a decimal point in the price.
                    intent.putExtra("inputType", InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    intent.putExtra("danwei", "元/h");
                    intent.setClass(context, EditContent.class);
                    startActivityForResult(intent, 11);
                    break;
                case R.id.price_ll:
                    intent = new Intent();
                    intent.putExtra("title", "收费标准");
                    intent.putExtra("text", price.getText().toString());
                    intent.putExtra("type", 4);
                    intent.putExtra("inputType", InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    intent.putExtra("danwei", "元/h");
                    intent.setClass(context, EditContent.class);
                    startActivityForResult(intent, 5);
                    break;
                case R.id.airpay_account_ll:
                    turnToEdit("支付宝账号", airpayAccount.getText().toString(), 6,1);
                    break;
                case R.id.airpay_name_ll:
                    turnToEdit("支付宝收款人姓名", airpayName.getText().toString(), 9,1);
                    break;
                case R.id.place_ll:
                    // The site selection returns address, lat and lng together under request code
                    // 7.
                    Intent intentp = new Intent();
                    intentp.setClass(context, RegionalSelection.class);
                    startActivityForResult(intentp, 7);
                    break;
                case R.id.car_photo_ll:
                    // The only handling for result 13 is another UserInfoModel.getInFo call; no
                    // view on this screen is set from it.
                    startActivityForResult(new Intent(context, SiteModels.class), 13);
                    break;
                case R.id.self_introduction_ll:
                    // Passes selfInfo rather than a view's text, because the introduction has no
                    // text view here.
                    turnToEdit("自我简介", selfInfo, 8,1);
                    break;
            }
        }
    };

    /**
     * requestCode is what onActivityResult switches on. type is passed to EditContent
     * unchanged.
     */
    private void turnToEdit(String title, String text, int requestCode, int type) {
        // The editor returns its value under "text", which onActivityResult reads for codes 1 to 6
        // and 8 to 11.
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("type", type);
        intent.setClass(context, EditContent.class);
        startActivityForResult(intent, requestCode);
    }

    private void initTitle() {
        titleFragment = (TitleFragment)
                getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.person_info);
        titleFragment.setRightText(R.string.save);
        titleFragment.caculate();
        titleFragment.setRightButtonEvent(new ButtonClickEvent() {
            @Override
            public void onClick(View v) {
                //保存按钮要做的处理
                //如果有头像 更新选中头像
                dialog.setText(resources.getString(R.string.uploading));
                // The dialog stays open until a fail callback or an all() callback from a request
                // dismisses it.
                dialog.show();
                // Each upload runs inside the previous callback, so the form carries the names
                // those uploads return. With both pictures chosen the order is avatar, badge, then
                // updateInfo(badge, avatar). With only a badge it is updateInfo(badge, null), and
                // with neither it is updateInfo(null, null).
                if (selectedImage != null) {
                    QiNiuUtil.upLoadPic(context, selectedImage, "5", new QiNiuCallback() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res, String publishName) {
                            Log.d("QiNiuUtil", "res:" + res + "\n info:" + info + "\n key:" + key);
                            // publishName is the avatar name returned by the upload; it is carried
                            // into uploadBadge so both names reach one form.
                            if (badgeUri != null) {
//                                如果驾照不为空 进行更新
                                uploadBadge(publishName);
                            } else {
                                updateInfo(null, publishName);
                            }
                        }

                        @Override
                        public void fail() {
                            // When an upload fails, nothing is sent. The chosen pictures stay set,
                            // so pressing save again retries.
                            dialog.dismiss();
                        }
                    });
                } else if (badgeUri != null) {
                    uploadBadge(null);
                } else {
                    updateInfo(null, null);
                }
            }
        });
    }

    /**
     * publishName is captured by the callback so it reaches updateInfo together with the badge
     * name; it may be null when no avatar was chosen.
     */
    private void uploadBadge(final String publishName) {
        QiNiuUtil.upLoadPic(context, badgeUri, "6", new QiNiuCallback() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res, String badgeName) {
                Log.d("QiNiuUtil", "res:" + res + "\n info:" + info + "\n key:" + key);
                updateInfo(badgeName, publishName);
            }

            @Override
            public void fail() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends every field in one form. Avatar and badge are added only when an upload just produced
     * a name, so an unchanged picture is left out; lng and lat only when there are some (no site
     * chosen yet has none). The price entries must stay in the order initData reads them: index 0
     * is the standard price, index 1 the with-car price.
     */
    private void updateInfo(String badgeName, String publishName) {
        String url = "/coach/info/update";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", UserInfoModel.getUserData().userId);
        builder.add("token", UserInfoModel.getUserData().token);

        if (publishName != null) {
            builder.add("avatar", publishName);
        }

        // Only the exact text 男 gives "1"; the initial "0" covers everything else.
        String gender = "0";
        if (TextUtils.equals(sex.getText().toString(), "男")) {
            gender = "1";
        }

        if (badgeName != null) {
            builder.add("badge", badgeName);
        }
        builder.add("wechatId", wechat.getText().toString());
        builder.add("gender", gender);
        builder.add("nickname", userName.getText().toString());
        builder.add("seniority", seniority.getText().toString());
        builder.add("alipayAccount", airpayAccount.getText().toString());
        builder.add("alipayPayee", airpayName.getText().toString());
        // sparringPrice and prices[0].price both carry the standard price text.
        builder.add("sparringPrice", price.getText().toString());
        //自我介绍
        builder.add("selfIntro", selfInfo);
        builder.add("address", place.getText().toString());
        if (lng != null && lat != null) {
            builder.add("lng", lng);
            builder.add("lat", lat);
        }
        // The type codes fix the meaning of each index: COMMON for the standard price and HAS-CAR
        // for the with-car price.
        builder.add("prices[0].priceTypeCode", "COMMON");
        builder.add("prices[0].price", price.getText().toString());
        builder.add("prices[1].priceTypeCode", "HAS-CAR");
        builder.add("prices[1].price", priceWithCar.getText().toString());
        OkHttpUtils.put(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String response) {
                Log.d("PersonalInfoCoach", response);
                Gson gson = new Gson();
                StatusBean bean = gson.fromJson(response, StatusBean.class);
                // A code of 0 means success. badgeUri is cleared so that the next save does not
                // upload the same badge again, and the coach-authenticate row goes back to passing
                // the stored name.
                if (bean.code == 0) {
                    badgeUri = null;
                    //数据应该存储在用户信息中
                    updateInFo();
                    // RESULT_OK tells the activity that opened this screen that the profile was
                    // saved.
                    setResult(RESULT_OK);
                    Toast.makeText(context, R.string.update_success, Toast.LENGTH_SHORT).show();
                } else {
                    OkHttpUtils.errorOpera(context, bean.code, bean.message);
                }
            }

            @Override
            public void all() {
                super.all();
                // Closes the dialog once this request ends. The follow-up fetch in updateInFo runs
                // on after this and closes the dialog again in its own all().
                dialog.dismiss();
                Log.d("PersonalInfoCoach", "str");
            }
        });
    }

    /**
     * Fetches the user info with the cached userId and token. On code 0 it replaces the cached
     * data, saves it as login info and runs initData again.
     */
    private void updateInFo() {
        final String token = UserInfoModel.getUserData().token;
        String url = "/user/info";
        String canshu = "userId=" + UserInfoModel.getUserData().userId + "&token=" + token;
        OkHttpUtils.get(context, baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String response) {
                Log.d("PersonalInfo", response);
                try {
                    Gson gson = new Gson();
                    LoginBean bean = gson.fromJson(response, LoginBean.class);
                    if (bean.code == 0) {
                        // The current token is copied into the new data so the stored login keeps
                        // it.
                        bean.data.token = token;
                        UserInfoModel.setData(bean.data);
                        HZAppUtil.saveLoginInfo(bean.data);
                        // Refills every row and also resets selfInfo, badge, lng and lat from the
                        // fresh data.
                        initData();
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    // Any failure while parsing or applying the response shows a dialog instead of
                    // ending the activity.
                    HZAppUtil.showDialog(context, "数据异常");
                }
            }

            @Override
            public void all() {
                super.all();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so a cancelled edit leaves its row
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    userName.setText(data.getStringExtra("text"));
                    break;
                case 2:
                    sex.setText(data.getStringExtra("text"));
                    break;
                case 3:
                    mobile.setText(data.getStringExtra("text"));
                    break;
                case 4:
                    seniority.setText(data.getStringExtra("text"));
                    break;
                case 5:
                    price.setText(data.getStringExtra("text"));
                    break;
                case 6:
                    airpayAccount.setText(data.getStringExtra("text"));
                    break;
                case 7:
                    // The address and both coordinates are replaced together, so the saved lng and
                    // lat always match the shown place.
                    place.setText(data.getStringExtra("address"));
                    lat = data.getStringExtra("lat");
                    lng = data.getStringExtra("lng");
                    break;
                case 8:
                    selfInfo = data.getStringExtra("text");
                    break;
                case 9:
                    airpayName.setText(data.getStringExtra("text"));
                    break;
                case 10:
                    wechat.setText(data.getStringExtra("text"));
                    break;
                case 11:
                    priceWithCar.setText(data.getStringExtra("text"));
                    break;
                case 12:
                    // The badge URI arrives as text and is only stored here; it is uploaded on
                    // save.
                    badgeUri = Uri.parse(data.getStringExtra("selectedImage"));
                    break;
                case 13:
                    UserInfoModel.getInFo(context, baseHandler);
                    break;
                case 1001:
                    // Code 1001 takes the image URI from the returned intent, while code 1002
                    // builds it from path. Both then go through caijian.
                    selectedImage = data.getData();
                    caijian();
                    break;
                case 1002:
                    selectedImage = HZAppUtil.getOutputMediaFileUri(path);
                    caijian();
                    break;
                case 1003:
                    // The crop wrote into newImage, so the avatar now points at that copy, which
                    // save uploads; it is shown at 65dp.
                    selectedImage = newImage;
                    int dp65 = HZDisplayUtil.dip2px(65);
                    ImageSize imageSize = new ImageSize(dp65, dp65);
                    HZImageLoaderUtil.loadImageUri("" + selectedImage, imageSize, avatar, dp65, 0);
                    break;
            }
        }
    }

    /**
     * Copies the picked image to a fixed file name and uses that copy's URI as the crop output. It
     * then starts the crop with request code 1003. Each run writes over the previous copy.
     */
    private void caijian() {
        File file = new File(HZBitmapUtil.getPathForUri(context, selectedImage));
        String newPath = HZFileUtil.getOutputMediaFilePath("hzdnwperson.png");
        File newFile = new File(newPath);
        if (newFile.exists()) {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        HZFileUtil.copyfile(file, newFile, true);
        newImage = HZAppUtil.getOutputMediaFileUri(newFile.getPath());

        // return-data is false, so the cropped picture is not returned in the result intent. That
        // is why result 1003 reads newImage instead of the returned data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(selectedImage, "image/*");
        intent.putExtra("output", newImage);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());//保存格式
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", true);
        // An aspect of 1 by 1 asks for a square crop, which matches the square 65dp avatar.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);//黑边
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);//人脸识别
        startActivityForResult(intent, 1003);
    }
}
