/*
 * Shows a payment success or failure screen, chosen by the boolean "isSuccess" intent extra, under
 * a title bar with a back icon.
 */
package com.TalsaVel.LDC.content.coach;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_result)
public class OrderPayResult extends BaseActivity {
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.pay_result_icon)
    private ImageView icon;
    @ViewInject(R.id.tips1)
    private TextView tips1;
    @ViewInject(R.id.tips2)
    private TextView tips2;

    private boolean isSuccess;
    private TitleFragment titleFragment;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
    }

    private void initWidget() {
        // A missing extra defaults to false, so the failure icon and texts are shown.
        isSuccess=getIntent().getBooleanExtra("isSuccess",false);
        if (isSuccess){
            icon.setImageResource(R.mipmap.pay_success_icon);
            // The success amount text is fixed here and does not come from the intent.
            tips1.setText("成功付款200元!");
            tips2.setText(R.string.to_reservation_management);
        }else{
            icon.setImageResource(R.mipmap.pay_fail_icon);
            tips1.setText(R.string.pay_unfinished);
            tips2.setText(R.string.back_immediately);
        }
    }

    private void initTitle() {
        // R.id.title_fragment must hold a TitleFragment in this layout, or the cast or the calls
        // that follow fail.
        titleFragment = (TitleFragment) getSupportFragmentManager()
                .findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.pay_result);
        titleFragment.caculate();
    }
}
