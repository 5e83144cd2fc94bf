/*
 * Endless, auto-advancing banner carousel. init() asks /image/banner/list for the type in subject,
 * and a reply with code 0 replaces the list. initCycleEvent then builds the pages: a copy of the
 * last banner, each banner, then a copy of the first. The handler moves one page every 5 s and, on
 * reaching the trailing copy, jumps without animation to the real banner it copies. After a swipe,
 * the page listener does the same for either copy. The listener sets isScroll while the user
 * drags, and the handler holds its ticks back while it is set.
 */
package com.TalsaVel.LDC.content;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.base.BaseFragment;
import com.TalsaVel.LDC.base.MyWebView;
import com.TalsaVel.LDC.content.questions.BannerBean;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.TalsaVel.LDC.view.HalfViewPager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_banner)
public class BannerFragment extends BaseFragment {
    @ViewInject(R.id.viewpager)
    private HalfViewPager viewPager;

    /**
     * Pager pages, with one more at each end than list holds.
     */
    private List<ImageView> imageViewList = new ArrayList<ImageView>();
    /**
     * Sent as the type parameter; init() fetches at once, so set this before the view is created.
     */
    public String subject = "1";
    private List<BannerBean.DataBean> list = new ArrayList<>();
    /**
     * Index in imageViewList of the page shown or next to show; 1 is the first real banner.
     */
    private int current = 1;
    /**
     * True from the start of a drag until a page is selected or the pager goes idle.
     */
    private boolean isScroll = false;
    PagerAdapter adapter;

    @Override
    public void init() {
        getData();
    }


    private void getData() {
        getBanner();
    }

    /**
     * Message 0 is the 5 s tick. Messages 1 and 2 finish a jump off the trailing or leading copy
     * by moving to current without animation, so the swap is not seen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages that arrive while the user is dragging are ignored; a tick comes again 5 s later.
            if (!isScroll) {
                if (msg.what == 0) {
                    current++;
                    // Example with banners A, B, C: the pages are C', A, B, C, A'. A tick from C
                    // makes current 4, so the pager slides to A' and 100 ms later sits on A at
                    // page 1.
                    if (current == list.size() + 1) {
                        // The copy of the first banner, then 100 ms later the first, as a swipe does.
                        viewPager.setCurrentItem(list.size() + 1, true);
                        current = 1;
                        handler.sendEmptyMessageDelayed(1, 100);
                    } else if (current == 0) {
                        viewPager.setCurrentItem(0, true);
                        viewPager.setCurrentItem(list.size() + 1, false);
                        current = list.size() + 1;

                    } else {
                        viewPager.setCurrentItem(current, true);
                    }
                    handler.sendEmptyMessageDelayed(0, 5000);
                } else if (msg.what == 1) {

                    viewPager.setCurrentItem(current, false);
                } else if (msg.what == 2) {
                    viewPager.setCurrentItem(current, false);
                }
            } else if (msg.what == 0) {
                handler.sendEmptyMessageDelayed(0, 5000);
            }

        }

    };

    private void getBanner() {
        String url = "/image/banner/list";
        String canshu = "type=" + subject;

        // The host must be a BaseActivity, whose handler is given to OkHttpUtils.get.
        OkHttpUtils.get(context, ((BaseActivity) getActivity()).baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String response) {
                Log.d("BannerFragment", response);
                try {
                    Gson gson = new Gson();
                    BannerBean bean = gson.fromJson(response, BannerBean.class);

                    if (bean.code == 0) {
                        // A refresh fetches the banners again: they replace the ones shown.
                        list.clear();
                        list.addAll(bean.data);

                        // With no banners, no pages are built and the pager keeps what it had.
                        if (list.size() > 0) {
                            initCycleEvent();
                        }
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    private void initCycleEvent() {
        imageViewList.clear();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        ImageView imageView1 = new ImageView(context);
        // Needs at least two banners. With one, the leading page is an empty view that does
        // nothing on a click, giving the pages blank, A, A'.
        if (list.size() - 1 > 0) {
            ImageLoader.getInstance().displayImage(list.get(list.size() - 1).url, imageView1);
            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toUrl(list.get(list.size() - 1).href);
                }
            });
        }
        imageView1.setLayoutParams(lp);
        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        imageViewList.add(imageView1);
        for (int i = 0; i < list.size(); i++) {
            // Copied into a final local so each click listener keeps its own position.
            final int index = i;
            ImageView imageView = new ImageView(context);
            // Real pages load with HZImageLoaderUtil.getCornersOption and its fail images; the two
            // copies use the loader's default options.
            ImageLoader.getInstance().displayImage(list.get(i).url, imageView, HZImageLoaderUtil.getCornersOption(0, R.mipmap.load_fail_banner, R.mipmap.load_fail));
            imageView.setLayoutParams(lp);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toUrl(list.get(index).href);

                }
            });
            imageViewList.add(imageView);

        }
        ImageView imageView2 = new ImageView(context);

        ImageLoader.getInstance().displayImage(list.get(0).url, imageView2);
        imageView2.setLayoutParams(lp);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUrl(list.get(0).href);

            }
        });
        imageViewList.add(imageView2);


        // Pages are built ahead, so each position adds and removes its own view and the view
        // itself serves as the page key.
        adapter = new PagerAdapter() {
            public int getCount() {
                return imageViewList.size();
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(imageViewList.get(position));
                return imageViewList.get(position);
            }

            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(imageViewList.get(position));
            }
        };

        viewPager.setAdapter(adapter);
        // On the first build current is 1, the first real banner; a refresh reuses current as it
        // was left.
        viewPager.setCurrentItem(current);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                if (isScroll) {
                    // A swipe onto the trailing copy resumes from the first banner, and a swipe
                    // onto the leading copy resumes from the last, at size - 2. Example: pages C',
                    // A, B, C, A' give size 5 and current 3, banner C.
                    if (position == imageViewList.size() - 1) {
                        current = 1;
                        handler.sendEmptyMessageDelayed(1, 100);
                    } else if (position == 0) {
                        current = imageViewList.size() - 2;
                        handler.sendEmptyMessageDelayed(2, 100);
                    } else {
                        // The next tick goes on from the page the user swiped to.
                        current = position;
                    }
                    // Cleared here so the handler's next tick is not held back.
                    isScroll = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle comes also after a drag that turned no page.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isScroll = true;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    isScroll = false;
                }
            }
        });
        // The first auto-advance comes after 5 s (a refresh's carousel drops the old one's tick).
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tick reschedules itself, so it stops with the pager; init() starts it again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * An empty or null href does nothing; otherwise MyWebView opens with it as the "url" extra.
     */
    private void toUrl(String href) {
        if (!TextUtils.isEmpty(href)) {
            Intent intent = new Intent();
            intent.putExtra("url", href);
            intent.setClass(context, MyWebView.class);
            startActivity(intent);
        }

    }
}
