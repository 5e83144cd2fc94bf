/*
 * Runs the launch screen. After a one-second pause, a first run shows a three-page intro.
 * Otherwise it goes straight to MainActivity when a city name is stored, or to CitySelect with
 * isFromStart set. Reaching the third intro page stores the first-run flag as false, so later
 * launches take the direct route.
 */
package com.TalsaVel.LDC;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.coach.CitySelect;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_start)
public class StartActivity extends BaseActivity {

    private StartFragment1 startFragment1;
    private StartFragment2 startFragment2;
    private StartFragment3 startFragment3;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    private List<Fragment> list = new ArrayList<>();

    private MainViewPagerAdapter adapter;

    @Override
    public void init() {
        try {
            // init waits 1000 ms here on the calling thread before any routing happens.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The flag defaults to true, so a fresh install with no stored key counts as a first run.
        if (MyApplication.sharedPreferences.getBoolean("isFrist",true)) {//第一次进入显示启动页
            initFragment();
        } else {
            Intent intent = new Intent();
            // An empty or missing CityName sends the user to city selection, with isFromStart
            // telling CitySelect where the launch came from.
            if(!MyApplication.sharedPreferences.getString("CityName","").isEmpty()){
                intent.setClass(context,MainActivity.class);
            }else{
                intent.putExtra("isFromStart",true);
                intent.setClass(context,CitySelect.class);
            }
            startActivity(intent);
            // Finishing removes the launch screen from the back stack, so Back does not return to
            // it.
            finish();
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        startFragment1 = new StartFragment1();
        startFragment2 = new StartFragment2();
        startFragment3 = new StartFragment3();
        list.add(startFragment1);
        list.add(startFragment2);
        list.add(startFragment3);
        adapter = new MainViewPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 2 is the last of the three pages, so merely viewing it clears the
                // first-run flag, even if the user never taps its button.
                if (position == 2) {
                    MyApplication.editor.putBoolean("isFrist",false);
                    MyApplication.editor.commit();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
