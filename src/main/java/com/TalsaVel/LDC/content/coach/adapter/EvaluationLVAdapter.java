/*
 * Binds each comment to an item_evaluation row showing avatar, name, text and formatted time.
 * Tapping the avatar opens a RongIM private chat with that commenter if user data is present,
 * otherwise it shows the login prompt. The chat target ID is the entry's id encrypted by the AES
 * helper, and the same ID is used to refresh RongYun's cached name and avatar.
 */
package com.TalsaVel.LDC.content.coach.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.coach.bean.CommentBean;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.rongyun.RongYunUtil;
import com.TalsaVel.LDC.utils.AES;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZDateUtil;
import com.TalsaVel.LDC.utils.HZDisplayUtil;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.List;

public class EvaluationLVAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount reads its current size.
     */
    private List<CommentBean.DataBean> list;
    private Context context;
    public EvaluationLVAdapter(Context context, List<CommentBean.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.item_evaluation, null);
            holder.img=(ImageView) convertView.findViewById(R.id.student_img);
            holder.name=(TextView) convertView.findViewById(R.id.student_name);
            holder.content=(TextView) convertView.findViewById(R.id.content);
            holder.createDate=(TextView) convertView.findViewById(R.id.create_date);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        final CommentBean.DataBean bean=list.get(position);
        // dip2px(5f) turns 5dp into pixels for the corner radius, and default_person_img is passed
        // along with it to the loader.
        ImageLoader.getInstance().displayImage(bean.avatar, holder.img, HZImageLoaderUtil.getCornersOption(HZDisplayUtil.dip2px(5f), R.mipmap.default_person_img));
        holder.name.setText(bean.name);
        holder.content.setText(bean.content);
        // The long timestamp is appended to "" because getStrTime takes a String.
        holder.createDate.setText(HZDateUtil.getStrTime(bean.createTime+""));
        // The listener is replaced on every bind, so a recycled view's avatar always opens a chat
        // with the current row's commenter.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null user data is treated as not logged in and leads to the login prompt instead
                // of a chat.
                if(UserInfoModel.getUserData() != null){
                    // This if has no braces and governs only the try statement, so a null RongIM
                    // instance makes the tap do nothing, with no toast.
                    if(RongIM.getInstance()!=null)
                    try {
                        // Built from bean.id, not userId; the encrypted string serves both as the
                        // chat target and as the key for the user-info refresh.
                        String userId = AES.getInstance().encrypt(bean.id+"");
                        RongIM.getInstance().startPrivateChat(context, userId, bean.name);
                        RongYunUtil.refreshUserInfo(userId,bean.name, bean.avatar);
                    } catch (Exception e) {
                        Toast.makeText(context, "打开会话页面失败,请重试", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }else{
                    HZAppUtil.toLoginTips(context);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder{
        private ImageView img;
        private TextView name;
        private TextView content;
        private TextView createDate;
    }
}
