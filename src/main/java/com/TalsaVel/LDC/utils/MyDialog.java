/*
 * Builds a modal loading box entirely in code: a centred vertical layout holding an endlessly
 * spinning image and an optional grey caption. onCreate reads the caption state once, so setText
 * only takes effect if it is called before the dialog is first shown. show starts the spin after
 * the superclass has created the views. The back key hides the dialog instead of cancelling it,
 * and outside touches do not close it.
 */
package com.TalsaVel.LDC.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.TalsaVel.LDC.R;

public class MyDialog extends Dialog{
    private ImageView vLoading;
    private Animation anim;
    private TextView text;
    private String textstr="";
    private Context context;
    /**
     * The caption stays GONE unless setText has cleared this flag before onCreate runs.
     */
    boolean ishide=true;
    public MyDialog(Context context) {
        super(context, R.style.Mydialog);
        this.context=context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(-1);
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        int width = dip2px(context, 100);
        LinearLayout.LayoutParams lp = new LayoutParams(width,
                LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(lp);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = dip2px(context, 30);
        int padding_side=dip2px(context, 50);
        linearLayout.setPadding(padding_side, padding, padding_side, padding);
        linearLayout.setBackgroundResource(R.drawable.mydialog_bg);
        // The minimum height equals the 100dp width, so the box is never shorter than it is wide.
        linearLayout.setMinimumHeight(width);
        setContentView(linearLayout);
        vLoading = new ImageView(context);
        int width_img = dip2px(context, 40);
        LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(width_img,
                width_img);
        // The 0.5f pivots, relative to the image, rotate it about its own centre.
        anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        // Linear interpolation, a 1500 ms duration and infinite repeats give one full turn every
        // 1.5 seconds at constant speed.
        anim.setDuration(1500);
        anim.setFillAfter(true);
        anim.setRepeatCount(Animation.INFINITE);
        vLoading.setImageResource(R.mipmap.loading2);
        linearLayout.addView(vLoading, imgLP);
        text=new TextView(context);
        LinearLayout.LayoutParams textlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textlp.setMargins(0, dip2px(context, 10)  
                , 0, 0);
        text.setText(textstr);
        text.setTextSize(15);
        text.setTextColor(Color.parseColor("#818181"));
        if(ishide){
            text.setVisibility(View.GONE);    
        }else{
            text.setVisibility(View.VISIBLE);
        }
        linearLayout.addView(text,textlp);
        setCanceledOnTouchOutside(false);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        // Back hides the dialog instead of cancelling it and consumes the key.
        case KeyEvent.KEYCODE_BACK:
            // hide keeps the dialog instance, so a later show reuses the built views and restarts
            // the animation.
            hide();
            result = true;
            break;
        default:
            break;
        }
        return result;
    }
    @Override
    public void show() {
        // super.show runs onCreate on the first call, which creates vLoading before the animation
        // is started on it.
        super.show();
        vLoading.startAnimation(anim);
    }
    public void setText(String str){
        ishide=false;
        textstr=str;
    }
    private int dip2px(Context context, float dipValue){ 
        final float scale = context.getResources().getDisplayMetrics().density; 
        // Adding 0.5 before truncation rounds to the nearest pixel: at density 2.625, 30dp is
        // 78.75, plus 0.5 gives 79 px.
        return (int)(dipValue * scale + 0.5f); 
    } 
}
