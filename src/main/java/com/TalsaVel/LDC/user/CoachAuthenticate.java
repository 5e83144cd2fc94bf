/*
 * Screen for the coach badge image used in approval. It shows the current image, lets the user
 * pick or shoot a new one, crops it and hands the result back to the caller. A tap on the add
 * button opens HZAppUtil.photo_select with a fresh output path. The picked or captured image
 * returns through onActivityResult, caijian copies it to a fixed file and sends it to the
 * com.android.camera.action.CROP activity, and the crop result is shown and put into the result
 * Intent under "selectedImage". The fields path, selectedImage and newImage carry state between
 * these asynchronous steps.
 */
package com.TalsaVel.LDC.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZBitmapUtil;
import com.TalsaVel.LDC.utils.HZFileUtil;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_coach_authenticate)
public class CoachAuthenticate extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    private TitleFragment titleFragment;

    @ViewInject(R.id.add)
    private Button add;
    @ViewInject(R.id.coach_authenticate_img)
    private ImageView img;
    /**
     * Result Intent, created once in init and reused each time a crop finishes.
     */
    private Intent intent;
    private String path;
    private Uri selectedImage,newImage;

    private String imgUrl,imgUri;

    @Override
    public void init() {
        paddingHead(headFL,true);

        intent = new Intent();

        initTitle();
        initData();
        initWidget();
    }

    private void initData() {
        // Two optional extras; setImage prefers badgeUri whenever it is non-empty.
        imgUrl = getIntent().getStringExtra("badge");
        imgUri = getIntent().getStringExtra("badgeUri");
        int status = UserInfoModel.getUserData().coachInfo.approvalStatus;
        // Status 3 keeps the button active under a re-upload label, and 2 disables it under an
        // approved label. Any other status just shows the image with the layout's own label.
        if (status == 3) {
            setImage();
            add.setText("重新上传审核");
        }else if (status == 2){
            add.setEnabled(false);
            add.setText("审核已通过");
            setImage();
        }else {
            setImage();
        }
    }

    private void setImage() {
        if (!TextUtils.isEmpty(imgUri)) {
            // Also seeds selectedImage with the stored local image, so it holds a value before any
            // new pick.
            selectedImage = Uri.parse(imgUri);
            ImageLoader.getInstance().displayImage(imgUri, img);
        }else if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().displayImage(imgUrl, img);
        }
    }

    private void initWidget() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap gets a new output path. A 1002 result later rebuilds the camera Uri
                // from this field, so it must stay unchanged until that result arrives.
                path = HZFileUtil.getOutputMediaFilePath();
                HZAppUtil.photo_select(context, HZAppUtil.getContentView((Activity) context), path);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // 1001 reads the image Uri from the returned Intent's data.
                    selectedImage = data.getData();
                    caijian();
                    break;
                case 1002:
                    selectedImage = HZAppUtil.getOutputMediaFileUri(path);
                    caijian();
                    break;
                case 1003:
                    // 1003 is this screen's own crop request; the cropped file is at newImage,
                    // which caijian set before starting the crop.
                    selectedImage = newImage;
                    ImageLoader.getInstance().displayImage(selectedImage + "", img, HZImageLoaderUtil.getCornersOptionNoCache(0));
                    //返回
                    intent.putExtra("selectedImage",selectedImage + "");
                    // The result is only recorded here; the caller receives it when this activity
                    // finishes.
                    setResult(RESULT_OK, intent);
                    break;
            }

        }
    }

    private void caijian() {
        // Resolves the picked Uri to a file path and copies the file to a fixed name, so every
        // crop writes to the same output file and overwrites it.
        File srcFile = new File(HZBitmapUtil.getPathForUri(context, selectedImage));
        File outFile = new File(HZFileUtil.getOutputMediaFilePath("hzdnwauth.png"));

        if(outFile.exists()){
            try {
                outFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 复制文件，写入路径
        HZFileUtil.copyfile(srcFile, outFile, true);
        newImage = HZAppUtil.getOutputMediaFileUri(outFile.getPath());

        // Requests a 5:3 crop written as PNG to newImage. With return-data false, the image comes
        // back as that file rather than as bitmap data in the result Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(selectedImage, "image/*");
        intent.putExtra("output", newImage);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 3);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);//防拉伸变形
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); //no face detection
        startActivityForResult(intent, 1003);
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.coach_authenticate);
        // caculate runs after the left icon and title are set, so it measures the filled title
        // bar.
        titleFragment.caculate();
    }
}
