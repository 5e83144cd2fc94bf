package com.TalsaVel.LDC.content.questions.logo;

import android.widget.ImageView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseFragment;
import com.TalsaVel.LDC.content.questions.bean.LogoListRVBean;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows one logo (image, title, description) picked by logoNo from a shared list. The list must be
 * assigned before the view is built, and logoNo must be a valid index into it.
 */
@ContentView(R.layout.fragment_logo)
public class LogoFragment extends BaseFragment {

    /** The sign pictures' web host: the setting ldc.logoUrl, else the host the app was built with. */
    public static String LOGO_URL = System.getProperty("ldc.logoUrl", "http://logo-images.example/");

    @ViewInject(R.id.icon)
    private ImageView icon;

    @ViewInject(R.id.text)
    private TextView text;
    @ViewInject(R.id.detail)
    private TextView detail;

    public boolean isViewCreate=false;

    public List<LogoListRVBean.BiaozhilistBean> list;

    private int logoNo;
    @Override
    public void init() {
        // Set first, so setLogoNo calls made after this point redraw the views directly.
        isViewCreate=true;
        LogoListRVBean.BiaozhilistBean bean = list.get(logoNo);
        ImageLoader.getInstance().displayImage(LOGO_URL + bean.imageurl+".jpg", icon, HZImageLoaderUtil.getCornersOption(0));

        text.setText(bean.title);
        detail.setText(bean.desc);
    }

    /**
     * Before init this only records the index for init to read. After init it also redraws, using
     * the same web host.
     */
    public void setLogoNo(int logoNo){
        this.logoNo=logoNo;
        if(isViewCreate) {
            LogoListRVBean.BiaozhilistBean bean = list.get(logoNo);
            ImageLoader.getInstance().displayImage(LOGO_URL + bean.imageurl + ".jpg", icon, HZImageLoaderUtil.getCornersOption(0));
            text.setText(bean.title);
            detail.setText(bean.desc);
        }
    }
}
