/*
 * Builds the value lists for a year, month, day, hour and minute wheel picker, and shows that
 * picker in a full-screen popup. The list getters fill static lists once and reuse them. The day
 * list is the exception: it is rebuilt for each year and month. showDateTimeSelect parses a
 * starting value and points each wheel at it. It rebuilds the days whenever year or month turns,
 * and on confirm it sends the chosen value as text to a DateTimeSelect.
 */
package com.TalsaVel.LDC.utils.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.utils.HZDateUtil;
import com.TalsaVel.LDC.utils.wheelview.adapter.ArrayWheelAdapter;
import com.TalsaVel.LDC.utils.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DateTimeUtil {
    /**
     * Cached lists shared by all callers and all pickers; each getter returns the list itself, not
     * a copy.
     */
    private static List<String> yearList = new ArrayList<>();
    private static List<String> monthList = new ArrayList<>();
    private static List<String> dayList = new ArrayList<>();
    private static List<String> hourList = new ArrayList<>();
    private static List<String> hourListFromZero = new ArrayList<>();
    private static List<String> minList = new ArrayList<>();
    /**
     * Updated by the two getters below; showDateTimeSelect uses its own locals of the same names.
     */
    private static String  currentDate;
    private static String  currentTime;

    public static String getCurrentDate(){
        currentDate = HZDateUtil.getCurrentTime("yyyy-MM-dd");
        return currentDate;
    }

    public static String getCurrentTime(){
        currentTime = HZDateUtil.getCurrentTime("HH:mm:ss");
        return currentTime;
    }

    public static List<String> getYearList(){
        // The list is filled only on the first call.
        if(yearList.size()>0){
            return yearList;
        }
        int year = Integer.parseInt(getCurrentDate().split("-")[0]);
        // Runs from 1950 to the current year plus 99; the picker relies on 1950 being index 0.
        for (int i = 1950; i < year+100; i++) {
            yearList.add(i+"");
        }
        return yearList;
    }
    public static List<String> getMonthList(){
        if(monthList.size()>0){
            return monthList;
        }
        for (int i = 1; i <= 12; i++) {
            // Zero-padded to two digits so the text fits yyyy-MM-dd; for example, 3 becomes 03.
            if(i<10){
                monthList.add("0"+i);
            }else {
                monthList.add(i+"");
            }
        }
        return monthList;
    }
    /**
     * Reuses one static list: each call clears and refills it, so a list returned earlier changes
     * too. Its length is the day count HZDateUtil.getDate gives for that year and month.
     */
    public static List<String> getDayList(String year,String month){
        dayList.clear();
        int y = Integer.parseInt(year);
        int m = Integer.parseInt(month);
        int day = HZDateUtil.getDate(y, m);
        for (int i = 1; i <= day; i++) {
            if(i<10){
                dayList.add("0"+i);
            }else {
                dayList.add(i+"");
            }
        }
        return dayList;
    }
    /**
     * Hours run from 01 to 24, with no 00. getHourListFromZero gives 00 to 23
     * instead, which the picker uses with the hour as the index.
     */
    public static List<String> getHourList(){
        if(hourList.size()>0){
            return hourList;
        }
        for (int i = 1; i <= 24; i++) {
            if(i<10){
                hourList.add("0"+i);
            }else {
                hourList.add(i+"");
            }
        }
        return hourList;
    }
    public static List<String> getHourListFromZero(){
        if(hourListFromZero.size()>0){
            return hourListFromZero;
        }
        for (int i = 0; i < 24; i++) {
            if(i<10){
                hourListFromZero.add("0"+i);
            }else {
                hourListFromZero.add(i+"");
            }
        }
        return hourListFromZero;
    }
    public static List<String> getMinList(){
        if(minList.size()>0){
            return minList;
        }
        // Runs from 00 to 59, so a minute value is its own index.
        for (int i = 0; i < 60; i++) {
            if(i<10){
                minList.add("0"+i);
            }else {
                minList.add(i+"");
            }
        }
        return minList;
    }
    public static void showDateTimeSelect(Context context, View parentView, String tiem , final boolean isTime, final DateTimeSelect select){
        // A null or empty tiem falls back to now. Otherwise it must start with yyyy-MM-dd, and
        // when isTime is true it must also hold a space and HH:mm after the date.
        String  currentTime = TextUtils.isEmpty(tiem) ? HZDateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss") : tiem;
        String[] currentDate_Time = currentTime.split(" ");
        String[] currentDate = currentDate_Time[0].split("-");

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View viewParent = layoutInflater.inflate(R.layout.dialog_date_time_select, null);

        // Full-screen and focusable, so the dimmed backdrop covers the screen and the popup takes
        // input.
        final PopupWindow popupWindow = new PopupWindow(viewParent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView confirm = (TextView) viewParent.findViewById(R.id.confirm);
         final WheelView year = (WheelView) viewParent.findViewById(R.id.year);
         final WheelView month = (WheelView) viewParent.findViewById(R.id.month);
         final WheelView day = (WheelView) viewParent.findViewById(R.id.day);
        LinearLayout time_ll = (LinearLayout) viewParent.findViewById(R.id.time_ll);
        final WheelView hours = (WheelView) viewParent.findViewById(R.id.hours);
        final WheelView mins = (WheelView) viewParent.findViewById(R.id.mins);
        final View view1 = viewParent.findViewById(R.id.view1);
        // Turning year or month rebuilds the day wheel, so the day wheel offers only the days of
        // the chosen month. These listeners are added before any adapter or position is set.
        year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                day.setAdapter(new ArrayWheelAdapter(getDayList(wheel.getCurrentItemText(),month.getCurrentItemText())));
            }
        });
        month.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                day.setAdapter(new ArrayWheelAdapter(getDayList(year.getCurrentItemText(),wheel.getCurrentItemText())));
            }
        });

        // The time wheels stay hidden unless isTime is true; any seconds in the start value are
        // ignored.
        if(isTime){
            String[] time = currentDate_Time[1].split(":");
            time_ll.setVisibility(View.VISIBLE);
            int hour = Integer.parseInt(time[0]);
            int min = Integer.parseInt(time[1]);

            hours.setAdapter(new ArrayWheelAdapter(getHourListFromZero()));
            mins.setAdapter(new ArrayWheelAdapter(getMinList()));

            // The hour list runs from 00 to 23, so the hour is its index: 00 is index 0, 13 is 13.
            hours.setCurrentItem(hour);
            mins.setCurrentItem(min);
        }
        year.setAdapter(new ArrayWheelAdapter(getYearList()));             // 设置"年"的显示数据
        month.setAdapter(new ArrayWheelAdapter(getMonthList()));            // 设置"月"的显示数据
        int y = Integer.parseInt(currentDate[0]);
        int m = Integer.parseInt(currentDate[1]);
        int d = Integer.parseInt(currentDate[2]);
        // Each index is the value minus the list's first entry: year 1950+k is index k, month 03
        // is index 2 and day 15 is index 14.
        year.setCurrentItem(y-1950);
        month.setCurrentItem(m-1);
        // The day list is built only after year and month are positioned, so it matches the
        // starting month's day count.
        day.setAdapter(new ArrayWheelAdapter(getDayList(year.getCurrentItemText(),month.getCurrentItemText())));
        day.setCurrentItem(d-1);

        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 在此获取日期
                if(isTime){
                    // The text is joined from the items the wheels show, giving yyyy-MM-dd HH:mm
                    // with no seconds, or yyyy-MM-dd alone.
                    select.confirm(year.getCurrentItemText() + "-" + month.getCurrentItemText()  + "-" +
                            day.getCurrentItemText() + " " + hours.getCurrentItemText()
                            + ":" + mins.getCurrentItemText());
                }else {
                    select.confirm(year.getCurrentItemText() + "-" + month.getCurrentItemText()  + "-" +
                            day.getCurrentItemText());
                }

                popupWindow.dismiss();
            }
        });

        // Semi-transparent black fill behind the picker content.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#aa000000"));

        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);

        // Tapping view1 closes the popup without calling the callback.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Shown at the bottom of the window that parentView belongs to.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
}
