/*
 * Shows the signed-in user's profile from the cached data held by UserInfoModel and lets each
 * field be changed. Text fields are edited in EditContent and written back in onActivityResult.
 * The avatar goes through picking or capturing a picture, a square crop, and then a preview.
 * Saving first uploads any new picture through QiNiuUtil, then sends the form with updateInfo,
 * which dismisses the shared progress dialog when the request ends. The fields path, selectedImage
 * and newImage carry the avatar's state from one activity result to the next.
 */
package com.TalsaVel.LDC.content.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.TalsaVel.LDC.content.mine.person.Coupon;
import com.TalsaVel.LDC.content.mine.person.EditContent;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.title.ButtonClickEvent;
import com.TalsaVel.LDC.title.TitleFragment;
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

@ContentView(R.layout.activity_personal_info)
public class PersonalInfo extends BaseActivity {

    @ViewInject(R.id.coupon)
    private LinearLayout coupon;
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    private TitleFragment titleFragment;

    @ViewInject(R.id.username_ll)
    private LinearLayout usernameLL;
    @ViewInject(R.id.username)
    private TextView userName;
    @ViewInject(R.id.sex_ll)
    private LinearLayout sexLL;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.mobile_ll)
    private LinearLayout mobileLL;
    @ViewInject(R.id.mobile)
    private TextView mobile;
    @ViewInject(R.id.wechat_ll)
    private LinearLayout wechatLL;
    @ViewInject(R.id.wechat)
    private TextView wechat;
    @ViewInject(R.id.avatar)
    private ImageView avatar;

    private String path;
    private Uri selectedImage;
    private Uri newImage;

    /**
     * Fills the screen from the cached user first, then asks UserInfoModel to fetch the info again
     * through baseHandler, so the first values shown come from the cache.
     */
    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
        initData();
        UserInfoModel.getInFo(context,baseHandler);
    }

    /**
     * Does nothing when no user data is cached, so every field keeps its layout default.
     */
    private void initData(){
        if(UserInfoModel.getUserData()!=null){
            LoginBean.DataBean bean = UserInfoModel.getUserData();
            // Adding "" makes a String of the value, so a null nickname or phone number appears as
            // the text null.
            userName.setText(bean.nickname+"");
            int avatarSize = HZDisplayUtil.dip2px(65);
            ImageSize imageSize = new ImageSize(avatarSize, avatarSize);
            HZImageLoaderUtil.loadImage(UserInfoModel.getUserData().avatar, imageSize, avatar, avatarSize, 0);
            // Only gender 1 shows as 男; 0, 2 or any other value shows as 女, and updateInfo maps
            // the text back as 男 to "1" and all else to "0".
            if(bean.gender ==1){
                sex.setText("男");
            }else{
                sex.setText("女");
            }
            mobile.setText(bean.phoneNum+"");
            HZAppUtil.setTextTV(wechat,bean.wechatId);

        }
    }

    private void initWidget() {
        coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Coupon.class));
            }
        });
        usernameLL.setOnClickListener(edit);
        sexLL.setOnClickListener(edit);
        mobileLL.setOnClickListener(edit);
        wechatLL.setOnClickListener(edit);

        // A new output path is made on every tap and kept in path, because the capture result
        // (code 1002) later reads the photo back from that path.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                path = HZFileUtil.getOutputMediaFilePath();
                HZAppUtil.photo_select(context, HZAppUtil.getContentView((Activity) context), path);
            }
        });
    }


    /**
     * One listener serves all four editable rows and tells them apart by the clicked view's id;
     * ids not listed do nothing.
     */
    View.OnClickListener edit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.username_ll:
                    // Each call passes a request code and a type, e.g. the sex row sends request
                    // code 2 with type 3, and the mobile row sends request code 3 with type 2.
                    turnToEdit("姓名", userName.getText().toString(), 1,
                            1);
                    break;
                case R.id.sex_ll:
                    turnToEdit("性别", sex.getText().toString(), 2,
                            3);
                    break;
                case R.id.mobile_ll:
                    turnToEdit("手机号", mobile.getText().toString(), 3,
                            2);
                    break;
                case R.id.wechat_ll:
                    turnToEdit("微信号", wechat.getText().toString(), 4,
                            1);
                    break;
            }
        }
    };

    /**
     * The request code is matched in onActivityResult to choose which TextView gets the
     * edited text. type is a separate value passed to EditContent, so the two numbers differ per
     * field.
     */
    private void turnToEdit(String title, String text, int requestCode, int type) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("type", type);
        intent.setClass(context, EditContent.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
                    wechat.setText(data.getStringExtra("text"));
                    break;

                // Code 1001 takes the picked image's Uri from the result intent, while code 1002
                // rebuilds the Uri from path. Both then start the crop, and selectedImage is
                // already set before the crop returns.
                case 1001:// 从用户文件夹选择的图片
                    selectedImage = data.getData();
                    caijian();
                    break;
                case 1002:// 从拍照中选择的图片
                    selectedImage = HZAppUtil.getOutputMediaFileUri(path);
                    caijian();
                    break;

                // The crop wrote its result to newImage, so the preview loads from that Uri and
                // selectedImage now points at the cropped file that a save will upload.
                case 1003:
                    // 裁剪完成，显示新头像
                    selectedImage = newImage;
                    int avatarSize = HZDisplayUtil.dip2px(65);
                    ImageSize imageSize = new ImageSize(avatarSize, avatarSize);
                    HZImageLoaderUtil.loadImageUri("" + selectedImage, imageSize, avatar, avatarSize, 0);
                    break;

            }
        }
    }

    /**
     * Resolves the chosen Uri to a file and copies it to hzdnwperson.png in the media output
     * folder. It keeps that copy's Uri in newImage and asks the system crop activity to write the
     * cropped picture there.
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

        // aspectX and aspectY of 1 force a square crop. return-data false makes the cropper write
        // to the output Uri instead of returning a bitmap in the intent, and the reply comes back
        // with code 1003.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(selectedImage, "image/*");
        intent.putExtra("output", newImage);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 1003);

    }

    /**
     * The title fragment must already be in the layout under R.id.title_fragment; its right-hand
     * save button starts the save flow.
     */
    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.person_info);

        titleFragment.setRightText(R.string.save);
        titleFragment.caculate();
        titleFragment.setRightButtonEvent(new ButtonClickEvent() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed on three paths: the upload's fail callback, or, after
                // updateInfo is called, the request's all callback.
                dialog.setText(resources.getString(R.string.uploading));
                dialog.show();
                // With a picture chosen, updateInfo runs only after the upload completes and
                // receives publishName as the new avatar value. Without one, updateInfo(null)
                // sends the form with no avatar field.
                if (selectedImage != null) {
                    QiNiuUtil.upLoadPic(context, selectedImage, "5", new QiNiuCallback() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res, String publishName) {
                            Log.d("QiNiuUtil", "res:"+res+"\n info:"+info+"\n key:"+key);
                            updateInfo(publishName);
                        }

                        @Override
                        public void fail() {
                            dialog.dismiss();
                        }
                    });

                }else{
                    //不上传图片
                    updateInfo(null);
                }

            }
        });
    }
    /**
     * Sends a PUT to /user/info/update with userId and token from the cached user plus the current
     * WeChat id, gender, nickname and, when given, the avatar name. The mobile text is not part of
     * the form.
     */
    private void updateInfo(String publishName) {
        String url = "/user/info/update";

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", UserInfoModel.getUserData().userId);
        builder.add("token", UserInfoModel.getUserData().token);
        if(publishName!=null){
            builder.add("avatar", publishName);
        }
        builder.add("wechatId", wechat.getText().toString());
        String gender = "0";
        if(TextUtils.equals(sex.getText().toString(),"男")){
            gender="1";
        }
        builder.add("gender", gender);
        builder.add("nickname", userName.getText().toString());

        OkHttpUtils.put(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Gson gson = new Gson();
                StatusBean bean = gson.fromJson(str,StatusBean.class);
                // On code 0, shows a toast, refetches the user info, and sets RESULT_OK for the
                // calling activity. Any other code goes to OkHttpUtils.errorOpera with the server
                // message.
                if(bean.code ==0){
                    Toast.makeText(context, R.string.update_success, Toast.LENGTH_SHORT).show();
                    //更新本地信息 作为用户信息的完善
                    UserInfoModel.getInFo(context,baseHandler);
                    setResult(RESULT_OK);
                }else{
                     OkHttpUtils.errorOpera(context,bean.code,bean.message);
                }
            }

            @Override
            public void all() {
                // all runs here in addition to the success callback, so the dialog opened by the
                // save button is closed after the request.
                super.all();
                dialog.dismiss();
            }
        });
    }


    /**
     * Requests /user/info with userId and token in the query string; on code 0, stores the
     * returned data in UserInfoModel and saves it with HZAppUtil.saveLoginInfo.
     */
    private void updateNativeInFo() {
        String url = "/user/info";
        String canshu="userId="+ UserInfoModel.getUserData().userId +"&token="+UserInfoModel.getUserData().token;
        //更新个人信息
        OkHttpUtils.get(context, baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Log.d("PersonalInfo", str);
                try{
                    Gson gson = new Gson();
                    LoginBean bean = gson.fromJson(str, LoginBean.class);
                    if (bean.code == 0) {
                        UserInfoModel.setData(bean.data);
                        HZAppUtil.saveLoginInfo(bean.data);

                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                }catch (Exception e){
                    Toast.makeText(context,"数据异常",Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void all() {
                super.all();
                dialog.dismiss();
            }
        });
    }


}
