/*
 * Feeds a list view with community question rows taken from a LinkedList of CommunityInfo. setList
 * swaps in the caller's list and triggers a redraw, and getCount, getItem and getItemId read from
 * that list. getView inflates or recycles a row, caches its text views in a ViewHolder stored as
 * the row's tag, and fills them from the item at that position. The isTag flag, fixed at
 * construction, picks whether each row shows the question content or the current user's comment.
 */
package cn.caltania.hypertension.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.community.bean.CommunityInfo;
import cn.caltania.hypertension.community.util.CommunityUtil;

import java.util.LinkedList;

public class CommonCommunityAdapter extends BaseAdapter {
    private String TAG = CommonCommunityAdapter.class.getSimpleName();
    private Context context;
    private LinkedList<CommunityInfo> list;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor; getView reads it for every row to decide which of the two
     * content views is visible.
     */
    private boolean isTag = false;

    public CommonCommunityAdapter(Context context, boolean isTag) {
        this.context = context;
        this.isTag = isTag;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * A null argument is ignored, so the previous list stays in place. The adapter stores the
     * caller's list object itself, not a copy of its items.
     */
    public void setList(LinkedList<CommunityInfo> list) {
        if (list != null) {
            this.list = list;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (list != null) {
            list.size();
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null) {
            list.get(position);
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (list != null) {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.k_activity_community_my_qa_an_item, null);
            holder.tvAgree = convertView.findViewById(R.id.tv_activity_community_my_qa_header);
            holder.tvTitle = convertView.findViewById(R.id.t_activity_community_my_qa__title);
            holder.tvContent = convertView.findViewById(R.id.tv_activity_community_my_qa_content);
            holder.tvTime = convertView.findViewById(R.id.im_activity_community_my_qa_tag_time);
            holder.tvCurUserContent = convertView.findViewById(R.id.tv_activity_community_cur_user_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both views are set in each branch because a recycled row may still carry the visibility
        // from its previous use.
        if (isTag) {
            holder.tvContent.setVisibility(View.GONE);
            holder.tvCurUserContent.setVisibility(View.VISIBLE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvCurUserContent.setVisibility(View.GONE);
        }
        CommunityInfo info = null;
        if (list.size() > 0) {
            info = list.get(position);
        }
        if (info != null) {
            // The reply view shows the comment count followed by a fixed label, so a count of 3
            // gives "3回复".
            holder.tvAgree.setText(info.getCommentCount() + "回复");
            holder.tvTitle.setText(info.getQuestionTitle());
            holder.tvContent.setText(info.getQuestionContent());
            holder.tvTime.setText(CommunityUtil.getInfoTime(info.getInsertTime()));
            holder.tvCurUserContent.setText(info.getCurUserComment());
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView tvAgree;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvTime;
        public TextView tvCurUserContent;
    }
}
