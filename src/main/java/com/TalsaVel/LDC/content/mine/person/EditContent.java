/*
 * Edits one text value passed in by the caller and returns it as the "text" extra with RESULT_OK.
 * initWidget reads the intent extras: title, the starting text, minimum line count, a mode number,
 * a unit label and an input type. The mode then changes the screen. Mode 2 hides the finish button
 * and shows the tips view, so the screen can only be left with back. Mode 3 makes the field
 * non-focusable and picks its value from a wheel popup. Mode 4 shows the unit label. Any other
 * mode is a plain editable field.
 */
package com.TalsaVel.LDC.content.mine.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.wheelview.adapter.ArrayWheelAdapter;
import com.TalsaVel.LDC.utils.wheelview.adapter.WheelAdapter;
import com.TalsaVel.LDC.utils.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_content)
public class EditContent extends BaseActivity {
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.finish)
    private TextView finish;
    @ViewInject(R.id.tips)
    private TextView tips;

    @ViewInject(R.id.text)
    private EditText text;
    @ViewInject(R.id.title_ll)
    private LinearLayout titleLL;
    @ViewInject(R.id.danwei)
    private TextView danwei;


    @Override
    public void init() {
        paddingHead(titleLL, true);
        initWidget();
    }

    private void initWidget() {
        Intent intent = getIntent();
        String titleStr = intent.getStringExtra("title");
        final String textStr = intent.getStringExtra("text");
        // Missing extras fall back to one minimum line and mode 1, which applies none of the mode
        // branches below.
        int textHeight = intent.getIntExtra("textHeight", 1);
        int type = intent.getIntExtra("type", 1);
        String danweiStr = intent.getStringExtra("danwei");
        // The default of -1 never equals the decimal flag, so unless the caller passes exactly
        // InputType.TYPE_NUMBER_FLAG_DECIMAL the field is forced to plain text; with that flag the
        // layout's own input type is kept.
        int inputType = intent.getIntExtra("inputType",-1);
        if (inputType != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            text.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (type == 2) {
            finish.setVisibility(View.GONE);
            text.setBackgroundResource(R.drawable.gray_kuang_gray_solid);
            tips.setVisibility(View.VISIBLE);
        }else if (type == 3) {
            text.setFocusable(false);
            text.setFocusableInTouchMode(false);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    List<String> list = new ArrayList<>();
                    list.add("男");
                    list.add("女");
                    // The wheel starts on index 0 only when the current text equals the first
                    // option exactly; any other text, including empty, starts it on index 1.
                    showPopupWindow(list, TextUtils.equals("男", textStr) ? 0 : 1);
                }
            });
        }else if (type == 4) {
            danwei.setVisibility(View.VISIBLE);
            danwei.setText(danweiStr);
        }
        title.setText(titleStr);
        text.setText(textStr);
        // The "text" extra is required, because setSelection dereferences textStr, and the cursor
        // is placed at the end of the starting text.
        text.setMinLines(textHeight);
        text.setSelection(textStr.length());
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns whatever the field holds now, including text set from the wheel popup;
                // nothing is validated or trimmed.
                Intent intent = new Intent();
                intent.putExtra("text", text.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default cancelled result
                // and no data.
                EditContent.this.finish();
            }
        });
    }

    /**
     * Builds a bottom-anchored popup with a wheel over list, starting at index sex; confirm copies
     * the wheel's current item text into the edit field and dismisses. Every call inflates and
     * shows a new popup.
     */
    private void showPopupWindow(List<String> list, int sex) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.activity_single_select, null);
        TextView confirm = (TextView) contentView.findViewById(R.id.confirm);
        final WheelView singleSelect = (WheelView) contentView.findViewById(R.id.single_select);
        WheelAdapter adapter = new ArrayWheelAdapter(list);
        singleSelect.setAdapter(adapter);
        singleSelect.setCurrentItem(sex);
        // The last constructor argument makes the popup focusable from the start, so it takes key
        // and touch focus while shown.
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText(singleSelect.getCurrentItemText());
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        // Returning false lets every touch go on to the popup's normal handling instead of being
        // consumed here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setContentView(contentView);
        // The background is partly transparent black, drawn behind the wheel layout.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#aa000000")));
        //设置PopupWindow可以获取焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow可触摸
        popupWindow.setTouchable(true);
        // The popup is shown at the bottom of the activity's content view at full width, and
        // context must be an Activity for this cast.
        popupWindow.showAtLocation(HZAppUtil.getContentView((Activity) context), Gravity.BOTTOM, 0, 0);

    }
}
