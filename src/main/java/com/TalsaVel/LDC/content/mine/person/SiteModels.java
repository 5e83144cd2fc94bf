/*
 * Lets a coach view and replace four photos: two of the training site and two of the vehicle,
 * which are first filled from the stored user data. Tapping an image opens a camera-or-gallery
 * picker, and the result's Uri is kept in that slot's field and shown after a background pass over
 * the bitmap. The title's finish button collects the four Uris in fixed slot order and uploads
 * them one after another through QiNiuUtil, and each success stores a publish name in the matching
 * field. After the last slot, submit posts those names with their type and any existing image id,
 * and a code 0 reply passes the progress dialog to a user-data refresh.
 */
package com.TalsaVel.LDC.content.mine.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.title.ButtonClickEvent;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.user.bean.StatusBean;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZBitmapUtil;
import com.TalsaVel.LDC.utils.HZFileUtil;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.TalsaVel.LDC.utils.qiniu.QiNiuCallback;
import com.TalsaVel.LDC.utils.qiniu.QiNiuUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 训练场地 和 战车
 */

@ContentView(R.layout.activity_site_models)
public class SiteModels extends BaseActivity {
    //地址图片
    @ViewInject(R.id.address_img1)
    private ImageView addressImg1;
    @ViewInject(R.id.address_img2)
    private ImageView addressImg2;
    //战车图片
    @ViewInject(R.id.car_img1)
    private ImageView carImg1;
    @ViewInject(R.id.car_img2)
    private ImageView carImg2;
    //标题
    private TitleFragment titleFragment;
    //头布局
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    //训练场地和战车图片 上传完成后的名称
    private String publishName1, publishName2, publishName3, publishName4;
    //用来选择或拍照后的路径
    private String path;
    //选择或拍照后图片的 Uri
    private Uri addressImage1, addressImage2, carImage1, carImage2;

    /**
     * Builds the title bar and its finish action first, then attaches the shared tap listener to
     * the four images, and last loads the images already saved for this coach.
     */
    @Override
    public void init() {
        paddingHead(headFL, true);

        initTitle();

        initWidget();

        initData();
    }

    /**
     * Maps stored images to views by list index: 0 and 1 go to the two site views, 2 and 3 to the
     * two vehicle views. A null list returns early and leaves the layout's default images. A
     * shorter list fills only the first views. Entries past index 3 match no case and are ignored,
     * so a list of six still shows only four images.
     */
    private void initData() {
        LoginBean.DataBean bean = UserInfoModel.getUserData();
        if (bean.coachInfo.images == null) {
            return;
        }
        for (int i = 0; i < bean.coachInfo.images.size(); i++) {
            switch (i) {
                case 0:
                    ImageLoader.getInstance().displayImage(bean.coachInfo.images.get(0).url, addressImg1);
                    break;
                case 1:
                    ImageLoader.getInstance().displayImage(bean.coachInfo.images.get(1).url, addressImg2);
                    break;
                case 2:
                    ImageLoader.getInstance().displayImage(bean.coachInfo.images.get(2).url, carImg1);
                    break;
                case 3:
                    ImageLoader.getInstance().displayImage(bean.coachInfo.images.get(3).url, carImg2);
                    break;
            }
        }
    }

    /**
     * One listener serves all four views and tells them apart by view id, so any new image slot
     * needs its own case there and its own request codes in onActivityResult.
     */
    private void initWidget() {
        addressImg1.setOnClickListener(clickListener);
        addressImg2.setOnClickListener(clickListener);
        carImg1.setOnClickListener(clickListener);
        carImg2.setOnClickListener(clickListener);
    }

    //拍照和相册的请求码 依次为 1/2 3/4 5/6 7/8
    View.OnClickListener clickListener = new View.OnClickListener() {
        // Each view opens the picker with its own request-code pair: odd for camera, even for
        // gallery. onActivityResult uses the code to find the slot, so the pairs must stay unique.
        // Each tap takes a new output path for the camera, which the odd codes' results rebuild
        // their Uri from, so every slot keeps its own photo.
        @Override
        public void onClick(View v) {
            path = HZFileUtil.getOutputMediaFilePath();
            switch (v.getId()) {
                case R.id.address_img1:
                    HZAppUtil.photo_select(context, HZAppUtil.getContentView((Activity) context), path,
                            1, 2);
                    break;
                case R.id.address_img2:
                    HZAppUtil.photo_select(context, HZAppUtil.getContentView((Activity) context), path,
                            3, 4);
                    break;
                case R.id.car_img1:
                    HZAppUtil.photo_select(context, HZAppUtil.getContentView((Activity) context), path,
                            5, 6);
                    break;
                case R.id.car_img2:
                    HZAppUtil.photo_select(context, HZAppUtil.getContentView((Activity) context), path,
                            7, 8);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks leave the slot's Uri unchanged. Camera codes take the Uri from
        // the path set at the tap because the captured file is written there. Gallery codes read it
        // from the returned Intent.
        if (resultCode == RESULT_OK) {
            // Codes 1 and 2 only call yasuo, which shows the image once its background work ends.
            // Codes 3 to 8 also display the Uri right away with rounded corners. The same slot
            // fields read here are what the finish button uploads.
            switch (requestCode) {
                case 1:
                    addressImage1 = HZAppUtil.getOutputMediaFileUri(path);
                    yasuo(addressImage1, addressImg1);
                    break;
                case 2:
                    addressImage1 = data.getData();
                    yasuo(addressImage1, addressImg1);
                    break;
                case 3:
                    addressImage2 = HZAppUtil.getOutputMediaFileUri(path);
                    yasuo(addressImage2, addressImg2);
                    ImageLoader.getInstance().displayImage(addressImage2.toString(), addressImg2, HZImageLoaderUtil.getCornersOption(5));
                    break;
                case 4:
                    addressImage2 = data.getData();
                    yasuo(addressImage2, addressImg2);
                    ImageLoader.getInstance().displayImage(addressImage2.toString(), addressImg2, HZImageLoaderUtil.getCornersOption(5));
                    break;
                case 5:
                    carImage1 = HZAppUtil.getOutputMediaFileUri(path);
                    yasuo(carImage1, carImg1);
                    ImageLoader.getInstance().displayImage(carImage1.toString(), carImg1, HZImageLoaderUtil.getCornersOption(5));
                    break;
                case 6:
                    carImage1 = data.getData();
                    yasuo(carImage1, carImg1);
                    ImageLoader.getInstance().displayImage(carImage1.toString(), carImg1, HZImageLoaderUtil.getCornersOption(5));
                    break;
                case 7:
                    carImage2 = HZAppUtil.getOutputMediaFileUri(path);
                    yasuo(carImage2, carImg2);
                    ImageLoader.getInstance().displayImage(carImage2.toString(), carImg2, HZImageLoaderUtil.getCornersOption(5));
                    break;
                case 8:
                    carImage2 = data.getData();
                    yasuo(carImage2, carImg2);
                    ImageLoader.getInstance().displayImage(carImage2.toString(), carImg2, HZImageLoaderUtil.getCornersOption(5));
                    break;
            }
        }
    }

    /**
     * Looks up the title fragment placed in the layout, so this must run after the content view
     * exists. It sets the back icon, title, blue finish text and then the right-button action.
     */
    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.site_car);
        titleFragment.setRightText(R.string.finish);
        titleFragment.setRightTextColor(R.color.text_blue);
        titleFragment.caculate();

        // Gathers the four slot Uris in the order site 1, site 2, vehicle 1, vehicle 2. That order
        // decides each upload's type and which publish-name field it fills, so it must match both
        // upload and submit.
        titleFragment.setRightButtonEvent(new ButtonClickEvent() {
            @Override
            public void onClick(View view) {
                List<Uri> list = new ArrayList<>();
                addImage(list, addressImage1);
                addImage(list, addressImage2);
                addImage(list, carImage1);
                addImage(list, carImage2);

                // The dialog shown here is closed by upload's fail callback or by submit's failure
                // paths, and it is passed to getInFo when the server replies with code 0.
                dialog.show();
                upload(list, 0);
            }
        });
    }

    /**
     * Adds the Uri even when it is null, so the list always has four entries and each index stays
     * tied to its slot; upload skips the null ones.
     */
    private void addImage(List<Uri> list, Uri image) {
        list.add(image);
    }

    /**
     * Handles the entry at index i, and the next call starts only from the upload callback, so
     * uploads run one at a time in slot order. Null entries are skipped with no request. Reaching
     * the last index calls submit, even when every entry was null. Example: only carImage1 chosen
     * gives [null, null, uri, null]. Indexes 0 and 1 skip, index 2 uploads with type 2 and sets
     * publishName3, and index 3 skips and calls submit.
     */
    private void upload(final List<Uri> list, final int i) {
        if (list.get(i) == null) { //图片为空
            if (i < list.size() - 1) {
                upload(list, i + 1);
            } else {
                submit();
            }
            return;
        }
        //上传类型 前两张(地址)为1 后两张(战车)为2
        String type = "1";
        if (i <= 1) {
            type = "1";
        } else {
            type = "2";
        }
        // upLoadPic receives the slot's Uri and type. Its complete callback supplies the publish
        // name that submit will send for this slot.
        QiNiuUtil.upLoadPic(context, list.get(i), type, new QiNiuCallback() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res, String publishName) {
                Log.d("QiNiuUtil", "res:" + res + "\n info:" + info + "\n key:" + key);
                // Stores the name in the field for this slot's index, since submit decides what to
                // send by checking each field for null.
                if (i == 0) {
                    publishName1 = publishName;
                } else if (i == 1) {
                    publishName2 = publishName;
                } else if (i == 2) {
                    publishName3 = publishName;
                } else if (i == 3) {
                    publishName4 = publishName;
                }
                // Continues the chain from inside the callback, so the next upload starts only
                // after this one has finished.
                if (i < list.size() - 1) {
                    upload(list, i + 1);
                } else {
                    submit();
                }
            }

            @Override
            public void fail() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts userId, token and one Images[i] group for each publish name that is set. The counter i
     * moves on only when a name is present, so entries are numbered without gaps. If only
     * publishName2 and publishName4 are set, they are sent as Images[0] with type 1 and Images[1]
     * with type 2. The id, when present, comes from the stored image at the slot's own index, not
     * from i.
     */
    private void submit() {
        String url = "/coach/image/upload";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", UserInfoModel.getUserData().userId);
        builder.add("token", UserInfoModel.getUserData().token);
        int i = 0;
        if (publishName1 != null) {
            builder.add("Images[" + i + "].publishName", publishName1);
            builder.add("Images[" + i + "].type", "1");
            //服务器已有对应图片时 带上其 id 进行更新
            if (UserInfoModel.getUserData().coachInfo.images != null
                    && UserInfoModel.getUserData().coachInfo.images.size() > 0) {
                String imgId = UserInfoModel.getUserData().coachInfo.images.get(0).imgId + "";
                if (!TextUtils.isEmpty(imgId)) {
                    builder.add("Images[" + i + "].id", imgId + "");
                }
            }
            i++;
        }
        if (publishName2 != null) {
            builder.add("Images[" + i + "].publishName", publishName2);
            builder.add("Images[" + i + "].type", "1");
            if (UserInfoModel.getUserData().coachInfo.images != null
                    && UserInfoModel.getUserData().coachInfo.images.size() > 1) {
                String imgId = UserInfoModel.getUserData().coachInfo.images.get(1).imgId + "";
                if (!TextUtils.isEmpty(imgId)) {
                    builder.add("Images[" + i + "].id", imgId + "");
                }
            }
            i++;
        }
        if (publishName3 != null) {
            builder.add("Images[" + i + "].publishName", publishName3);
            builder.add("Images[" + i + "].type", "2");
            if (UserInfoModel.getUserData().coachInfo.images != null
                    && UserInfoModel.getUserData().coachInfo.images.size() > 2) {
                String imgId = UserInfoModel.getUserData().coachInfo.images.get(2).imgId + "";
                if (!TextUtils.isEmpty(imgId)) {
                    builder.add("Images[" + i + "].id", imgId + "");
                }
            }
            i++;
        }
        // The last block does not advance i because no entry follows it.
        if (publishName4 != null) {
            builder.add("Images[" + i + "].publishName", publishName4);
            builder.add("Images[" + i + "].type", "2");
            if (UserInfoModel.getUserData().coachInfo.images != null
                    && UserInfoModel.getUserData().coachInfo.images.size() > 3) {
                String imgId = UserInfoModel.getUserData().coachInfo.images.get(3).imgId + "";
                if (!TextUtils.isEmpty(imgId)) {
                    builder.add("Images[" + i + "].id", imgId + "");
                }
            }
        }

        // The reply is a status object. Any code other than 0 closes the dialog and hands the code
        // and message to errorOpera.
        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String result) {
                Log.d("123", result);
                try {
                    Gson gson = new Gson();
                    StatusBean bean = gson.fromJson(result, StatusBean.class);
                    // On code 0 the dialog is handed to getInFo together with the refresh of the
                    // stored user data, instead of being dismissed here.
                    if (bean.code == 0) {
                        UserInfoModel.getInFo(context, baseHandler, dialog);
                    } else {
                        dialog.dismiss();
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    // A reply that fails to parse, or any other exception in this block, shows a
                    // data-error toast and closes the dialog.
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFail(Request request, IOException e) {
                // A network failure runs the base handling first, then closes the dialog that was
                // left open since the finish tap.
                super.onFail(request, e);
                dialog.dismiss();
            }
        });
    }

    private void updateInFo() {
        final String token = UserInfoModel.getUserData().token;
        String url = "/user/info";
        String canshu = "userId=" + UserInfoModel.getUserData().userId + "&token=" + token;
        OkHttpUtils.get(context, baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String result) {
                Log.d("PersonalInfo", result);
                try {
                    Gson gson = new Gson();
                    LoginBean bean = gson.fromJson(result, LoginBean.class);
                    if (bean.code == 0) {
                        bean.data.token = token;
                        UserInfoModel.setData(bean.data);
                        HZAppUtil.saveLoginInfo(bean.data);
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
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

    /**
     * Shows the load-fail image at once, then works on a new thread. It resolves the Uri to a file
     * path, calls HZBitmapUtil.ratio with 750 by 750, and writes the bitmap through
     * compressAndGenImage to a fresh output path with argument 200. Each result is shown through
     * baseHandler.post, since the views are changed only on the main thread.
     */
    private void yasuo(final Uri selectedImage, final ImageView imageView) {
        imageView.setImageResource(R.mipmap.load_fail);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pathForUri = HZBitmapUtil.getPathForUri(context, selectedImage);
                try {
                    Bitmap bmp = HZBitmapUtil.ratio(pathForUri, 750, 750);
                    if (bmp != null) {
                        HZBitmapUtil.compressAndGenImage(bmp, HZFileUtil.getOutputMediaFilePath(), 200);
                        // On success the selected Uri is displayed with rounded corners, replacing
                        // the load-fail image.
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(selectedImage.toString(), imageView,
                                        HZImageLoaderUtil.getCornersOption(5));
                            }
                        });
                    } else {
                        // A null bitmap leaves the load-fail image in place and shows an
                        // empty-image dialog.
                        baseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                HZAppUtil.showDialog(context, "图片为空");
                            }
                        });
                    }
                } catch (IOException e) {
                    // An IOException is only printed. The load-fail image stays, but the slot's
                    // Uri is still set and will be uploaded on finish.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
