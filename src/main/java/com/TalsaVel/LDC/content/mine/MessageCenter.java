/*
 * Shows a fixed list of four hard-coded message entries under a title bar with a back icon.
 * Nothing is read from the network or from storage. init pads the header, sets the title, and then
 * builds the entries and attaches the adapter.
 */
package com.TalsaVel.LDC.content.mine;

import android.widget.FrameLayout;
import android.widget.ListView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.mine.adapter.MessageLVAdapter;
import com.TalsaVel.LDC.content.mine.bean.MessageBean;
import com.TalsaVel.LDC.title.TitleFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_list)
public class MessageCenter extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.message_lv)
    private ListView listView;
    private List<MessageBean> list = new ArrayList<>();
    private MessageLVAdapter adapter;
    private TitleFragment titleFragment;

    @Override
    public void init() {
        // The header frame is padded through the base activity's paddingHead, the same way the
        // other screens in this package do it.
        paddingHead(headFL, true);
        initTitle();
        initLV();
    }

    /**
     * Builds four entries that share the icon and body text. Each has its own sender and time
     * label, and the last entry shows a date instead of a time.
     */
    private void initLV() {
        // The loop bound of 4 matches the switch cases 0 to 3. Raising it would add entries with
        // no name or time set.
        for (int i = 0; i < 4; i++) {
            MessageBean bean = new MessageBean();
            bean.icon = R.mipmap.mine_head_bg;
            switch (i) {
                case 0:
                    bean.name = "王教练";
                    bean.time = "15:30";
                    break;
                case 1:
                    bean.name = "李教练";
                    bean.time = "15:30";
                    break;
                case 2:
                    bean.name = "林教练";
                    bean.time = "15:30";
                    break;
                case 3:
                    bean.name = "黄教练";
                    bean.time = "2015-11-10";
                    break;
            }
            bean.content = "你记得把证件带齐了，不要忘记，不过，没事dfgdfgfdgdfgfdg";
            list.add(bean);
        }
        // The adapter is created only after the list is filled, so the first layout already shows
        // all four entries.
        adapter = new MessageLVAdapter(context, list);
        listView.setAdapter(adapter);

    }


    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.mine_item3);
        titleFragment.caculate();
    }
}
