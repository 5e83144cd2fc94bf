/*
 * Contact screen with two entries: one opens an official account profile through the WeChat SDK,
 * and the other asks for confirmation and then starts a phone call. init adjusts the header, sets
 * up the title fragment and attaches both click handlers.
 */
package com.TalsaVel.LDC.content.apply;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_link_customer)
public class LinkCustomer extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @ViewInject(R.id.link_customer)
    private LinearLayout linkCustomer;
    @ViewInject(R.id.call)
    private LinearLayout call;

    private TitleFragment titleFragment;


    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
    }

    private void initWidget() {
        linkCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appId = "YOUR_WECHAT_APP_ID"; // 移动应用(App)的 AppId
                // A new API object is created on every tap. The request is sent only if the WeChat
                // app is installed; otherwise a toast says it is missing.
                IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
                if (api.isWXAppInstalled()) {
                    JumpToBizProfile.Req req = new JumpToBizProfile.Req();
                    req.toUserName = "example_account"; // 公众号的 username
                    req.extMsg = ""; // 运营补充信息
                    req.profileType = 0; // 公众号的类型
                    api.sendReq(req);
                } else {
                    Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
                }
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is placed only after the user confirms in this dialog, and cancel just
                // closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("是否拨打电话:0000-12345678");
                builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //用intent启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000-12345678"));
                        // ACTION_CALL dials straight away instead of opening the dialer. On
                        // Android it needs the CALL_PHONE permission, and without it startActivity
                        // throws a SecurityException.
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    private void initTitle() {
        // The layout must contain a TitleFragment with id title_fragment; otherwise the lookup
        // returns null and the setLeftIcon call throws.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.link_customer);
        titleFragment.caculate();
    }
}
