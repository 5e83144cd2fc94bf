/*
 * Pages through one category's signs with only three LogoFragment pages, which are reused. The
 * field i holds the index of the sign on screen. initData sets it from the "position" extra and
 * fills the list from the category's asset. initFragment binds the three fragments to three
 * consecutive entries and shows the page that holds i. Each swipe moves i by one. While i is
 * neither the first nor the last index, the handler re-centres the three entries on i and snaps
 * back to the middle page, so the next swipe either way has a neighbour to show.
 */
package com.TalsaVel.LDC.content.questions.logo;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.FrameLayout;

import com.TalsaVel.LDC.MainViewPagerAdapter;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.questions.bean.LogoListRVBean;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZFileUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_logo_viewpager)
public class LogoViewPager extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    private LogoFragment logoFragment;
    private LogoFragment logoFragment1;
    private LogoFragment logoFragment2;

    @ViewInject(R.id.logo_viewpager)
    private ViewPager viewPager;

    private TitleFragment titleFragment;

    private MainViewPagerAdapter adapter;

    private String title;

    private List<Fragment> listFragment=new ArrayList<>();

    private List<LogoListRVBean.BiaozhilistBean> list = new ArrayList<>();

    /**
     * Index into list of the sign on screen. onPageSelected keeps it current, and both the handler
     * and the window set-up read it.
     */
    private int i=0;

    // Re-centres the three recycled pages around the current logo index
Handler handler=new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int num = 0;
        // The start index is i when i is 0, otherwise i-1; num is the middle entry. For example,
        // i=4 binds the pages to entries 3, 4 and 5.
        if (i == 0) {
            num = i + 1;
        } else {
            num = i;
        }

        if (num >= 1) {
            logoFragment.setLogoNo(num - 1);
            logoFragment1.setLogoNo(num);
            logoFragment2.setLogoNo(num + 1);
        }
        // The jump to the middle page has no animation, so the user keeps seeing the same sign
        // after the pages are rebound.
        viewPager.setCurrentItem(1, false);
    }
};
    @Override
    public void init() {
        paddingHead(headFL,true);
        initData();
        initTitle();
        initFragment();
    }

    private void initFragment() {
        logoFragment=new LogoFragment();
        logoFragment1=new LogoFragment();
        logoFragment2=new LogoFragment();
        // This sets the first entry of the window. i=0 gives 0. The last index gives i-2. Any
        // other i gives i-1. With 10 entries, i=9 gives 7, 8, 9 and i=4 gives 3, 4, 5.
        int no=0;
        if(i>0){

            if(i==list.size()-1){
                no=i-2;
            }else{
                no=i-1;
            }
        }

        // All three fragments share this one list, and each needs it before its init reads
        // list.get.
        logoFragment.list=list;
        logoFragment1.list=list;
        logoFragment2.list=list;
        // The views do not exist yet, so these calls only record the indices, and each fragment's
        // init draws its entry later.
        logoFragment.setLogoNo(no);
        logoFragment1.setLogoNo(no+1);
        logoFragment2.setLogoNo(no+2);

        listFragment.add(logoFragment);
        listFragment.add(logoFragment1);
        listFragment.add(logoFragment2);
        adapter=new MainViewPagerAdapter(getSupportFragmentManager(),listFragment);
        viewPager.setAdapter(adapter);
        // The page chosen is the one whose entry is i: page 0 for the first sign, page 2 for the
        // last, and page 1 otherwise.
        if (i>0) {
            if (i == list.size() - 1) {
                viewPager.setCurrentItem(2);
            } else {
                viewPager.setCurrentItem(1);
            }
        }else{
            viewPager.setCurrentItem(0);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("123",position+","+i);
                // Page 2 means one entry forward and page 0 means one back; at the first entry
                // (shown on page 0) page 1 is forward, at the last (page 2) page 1 is back.
                // Reselecting page 1 after the snap changes nothing.
                if(position==2||position==1&&i==0){
                    i++;
                }else if(position==0||position==1&&i==list.size()-1){
                    i--;
                }
                // At the first or last index the window already sits at the edge, so nothing is
                // rebound. In other cases the re-centring is posted 100 ms later instead of
                // running inside this callback.
                if(i>=1&&i<list.size()-1)
                handler.sendEmptyMessageDelayed(0,100);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // With no "position" extra the viewer starts at the first sign.
        i=intent.getIntExtra("position",0);
        Gson gson = new Gson();
        String json = HZFileUtil.readAssetFile(context, intent.getStringExtra("jsonFileName") + ".json");
        LogoListRVBean bean = gson.fromJson(json, LogoListRVBean.class);
        list.addAll(bean.biaozhilist);
    }
    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(getIntent().getStringExtra("title"));
        titleFragment.caculate();
    }
}
