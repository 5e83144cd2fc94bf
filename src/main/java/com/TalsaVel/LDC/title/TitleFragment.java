/*
 * Title bar fragment with a centered title and a left and a right clickable area, each holding
 * optional icons and text. onCreateView inflates fragment_title and looks up the child views. init
 * then wires the two areas: the left one falls back to back navigation unless a ButtonClickEvent
 * is set, and the right one does nothing without one. Hosting screens call the setters to fill and
 * reveal parts, then call caculate to even out both sides so the title stays centered.
 */
package com.TalsaVel.LDC.title;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.base.BaseFragment;
import com.TalsaVel.LDC.utils.HZAppUtil;

public class TitleFragment extends BaseFragment {
    public LinearLayout  titleLL, left, right;
    public ImageView  leftIcon, rightIcon,titleIcon,rightIcon1;
    public TextView title, leftText, rightText;
    private ButtonClickEvent leftButtonEvent = null;
    private ButtonClickEvent rightButtonEvent = null;
    /**
     * Measured sizes of the left and right areas, written by caculate; they stay 0 until it runs.
     */
    public int leftWidth, rightWidth;//返回按钮的宽度

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_title, container,false);
        titleLL = (LinearLayout) view.findViewById(R.id.title_ll);

        titleIcon = (ImageView) view.findViewById(R.id.title_icon);
        title = (TextView) view.findViewById(R.id.title);

        left = (LinearLayout) view.findViewById(R.id.left);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        leftText = (TextView) view.findViewById(R.id.left_text);

        right = (LinearLayout) view.findViewById(R.id.right);
        rightIcon1 = (ImageView) view.findViewById(R.id.right_icon1);
        rightIcon = (ImageView) view.findViewById(R.id.right_icon);
        rightText = (TextView) view.findViewById(R.id.right_text);
        return view;
    }

    @Override
    public void init() {
        //设置左边按钮
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation is the default. A set ButtonClickEvent replaces it entirely, so
                // a custom handler must close or pop the screen itself if needed.
                if(leftButtonEvent == null)
                    back();
                else
                    leftButtonEvent.onClick(view);
            }
        });
        //设置右边按钮
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no registered event, the right area takes clicks but does nothing.
                if(rightButtonEvent != null)
                    rightButtonEvent.onClick(view);
            }
        });
    }

    public void setTitle(String str){
        title.setText(str);
    }

    public void setTitle(int strRes){
        title.setText(strRes);
    }

    public void setTitleColor(int strRes){
        // Takes a color resource id, not a color value, and resolves it through the fragment's
        // context.
        title.setTextColor(context.getResources().getColor(strRes));
    }

    public void setTitleIcon(Bitmap bmp){
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setImageBitmap(bmp);
    }

    public void setTitleIcon(int bmpRes){
        titleIcon.setVisibility(View.VISIBLE);
        titleIcon.setImageResource(bmpRes);
    }


    /**
     * A top-level fragment closes the hosting activity. A nested one pops back stacks from the
     * inner one outward and finishes the activity only when neither stack had anything to pop.
     */
    private void back(){
        FragmentManager manager;
        Fragment fragment = getParentFragment();
        // No parent fragment means this title bar sits directly in an activity.
        if(fragment == null) {
            //关掉广播
            try {
                // The cast assumes the host is a BaseActivity. A failed cast or an unregistered
                // receiver throws here, and the empty catch lets finish still run.
                context.unregisterReceiver(((BaseActivity)context).loginBroadcastReceiver);
            }catch (Exception e){

            }
            getActivity().finish();
        }else {
            // Pops at once, so the result tells whether a fragment was popped.
            manager = getFragmentManager();
            if (!manager.popBackStackImmediate()) {
                // Falls back to the activity's own manager when the one from getFragmentManager
                // had nothing to pop.
                manager = getActivity().getSupportFragmentManager();
                if (!manager.popBackStackImmediate())
                    getActivity().finish();
            }
        }
    }

    public void setLeftText(String str){
        // Each content setter also makes the whole left or right area visible, so calling any of
        // them reveals a hidden side.
        leftText.setVisibility(View.VISIBLE);
        left.setVisibility(View.VISIBLE);
        leftText.setText(str);
    }

    public void setLeftText(int strRes){
        leftText.setVisibility(View.VISIBLE);
        left.setVisibility(View.VISIBLE);
        leftText.setText(strRes);
    }

    public void setLeftIcon(Bitmap bmp){
        leftIcon.setVisibility(View.VISIBLE);
        left.setVisibility(View.VISIBLE);
        leftIcon.setImageBitmap(bmp);
    }

    public void setLeftIcon(int bmpRes){
        leftIcon.setVisibility(View.VISIBLE);
        left.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(bmpRes);
    }

    public void setLeftTextVisibility(int visibility){
        // The visibility applies to the whole left area too, so hiding the text also hides the
        // left icon that shares it.
        leftText.setVisibility(visibility);
        left.setVisibility(visibility);
    }

    public void setLeftIconVisibility(int visibility){
        leftIcon.setVisibility(visibility);
        // Hiding the icon this way also hides any left text, since the container is hidden with
        // it.
        left.setVisibility(visibility);
    }

    public void setLeftButtonEvent(ButtonClickEvent event){
        this.leftButtonEvent = event;
    }

    public void setRightText(String str){
        rightText.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        rightText.setText(str);
    }

    public void setRightText(int strRes){
        rightText.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        rightText.setText(strRes);
    }

    public void setRightTextColor(int strRes){
        // Takes a color resource id and also reveals the text view and right area, even if no text
        // was set.
        rightText.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        rightText.setTextColor(context.getResources().getColor(strRes));
    }

    public void setRightIcon(Bitmap bmp){
        rightIcon.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        rightIcon.setImageBitmap(bmp);
    }

    public void setRightIcon(int bmpRes){
        rightIcon.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(bmpRes);
    }

    public void setRightIcon1(Bitmap bmp){
        rightIcon1.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        rightIcon1.setImageBitmap(bmp);
    }

    public void setRightIcon1(int bmpRes){
        rightIcon1.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        rightIcon1.setImageResource(bmpRes);
    }

    public void setRightTextVisibility(int visibility){
        rightText.setVisibility(visibility);
        // As on the left, hiding the right text hides both right icons, since the container is
        // hidden too.
        right.setVisibility(visibility);
    }

    public void setRightIconVisibility(int visibility){
        rightIcon.setVisibility(visibility);
        right.setVisibility(visibility);
    }

    //计算并设置标题
    public void caculate(){
        // Both sides are measured with HZAppUtil.getViewHeight(view, false) and the results are
        // used as widths. Call this after the side contents are set, since it measures the views
        // as they are at that moment.
        leftWidth = HZAppUtil.getViewHeight(left, false);
        rightWidth = HZAppUtil.getViewHeight(right, false);
        // The larger side wins. With left 120 and right 80, the title row gets 120 padding on both
        // edges and the right area is widened to 120, so the title stays centered. A tie takes the
        // else branch.
        if(rightWidth > leftWidth) {
            titleLL.setPadding(rightWidth, 0, rightWidth, 0);
            left.getLayoutParams().width = rightWidth;
        }else {
            titleLL.setPadding(leftWidth, 0, leftWidth, 0);
            right.getLayoutParams().width = leftWidth;
        }
    }

    public void setRightButtonEvent(ButtonClickEvent rightButtonEvent) {
        this.rightButtonEvent = rightButtonEvent;
    }
}
