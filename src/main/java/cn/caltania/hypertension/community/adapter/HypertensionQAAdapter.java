/*
 * Builds rows for the community question-and-answer list from a LinkedList of CommunityInfo.
 * setList swaps in a non-null list and redraws the view. getView recycles rows through a
 * ViewHolder stored as the view tag and fills in the avatar, title, author name, formatted time,
 * comment count and one tag label. getItem and getItemId index directly by position, so they
 * depend on positions staying within getCount.
 */
package cn.caltania.hypertension.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.community.bean.CommunityInfo;
import cn.caltania.hypertension.community.util.CommunityUtil;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.views.RoundImageView;

import java.util.LinkedList;

public class HypertensionQAAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until setList receives a non-null list, and getCount reports 0 until then.
     */
    private LinkedList<CommunityInfo> list = null;
    private LayoutInflater inflater;

    public HypertensionQAAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Null is ignored so the current list is kept; when a list is accepted, the reference itself
     * is stored.
     */
    public void setList(LinkedList<CommunityInfo> list) {
        if (list != null) {
            this.list = list;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (list != null && !list.isEmpty())
            return list.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.k_fragment_hypertension_qa_item, null);

            holder.ivHeader = (RoundImageView) convertView.findViewById(R.id.iv_hypetension_header);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hypetension_title);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_hypertension_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_hypertension_time);
            holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_hypertension_qa_comment_count);
            holder.tvTag = (TextView) convertView.findViewById(R.id.tv_hypertension_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions come from getCount, so with a non-empty list each position indexes a real
        // item.
        CommunityInfo info = null;
        if (list.size() > 0) {
            info = list.get(position);
        }
        if (info != null) {
            String header = info.getHeaderImage();
            // A missing or empty header URL shows the default head drawable; any other value goes
            // to ImageLoaderUtil with that drawable as its third argument.
            if (header == null || header.isEmpty())
                holder.ivHeader.setImageResource(R.drawable.k_head);
            else
                ImageLoaderUtil.getImageLoader(header, holder.ivHeader, R.drawable.k_head);
            // Pinned is checked after hot and overwrites it, so a post flagged as both shows "置顶".
            // The else branches reset the background and text so recycled rows don't keep an old
            // label.
            if (info.getIsHot() == 1) {
                holder.tvTag.setBackgroundResource(R.drawable.k_community_heat_is_hot);
                holder.tvTag.setText("热帖");
            } else {
                holder.tvTag.setBackgroundResource(0);
                holder.tvTag.setText("");
            }

            if (info.getIsRecommend() == 1) {
                holder.tvTag.setBackgroundResource(R.drawable.k_community_heat_is_stick);
                holder.tvTag.setText("置顶");
            } else if (info.getIsHot() != 1) {
                holder.tvTag.setBackgroundResource(0);
                holder.tvTag.setText("");
            }

            holder.tvTitle.setText(info.getQuestionTitle());
            holder.tvName.setText(info.getReal_name());
            holder.tvTime.setText(CommunityUtil.getInfoTime(info.getInsertTime()));
            // Concatenating with an empty string makes the count into text rather than a resource
            // id.
            holder.tvCommentCount.setText(info.getCommentCount() + "");
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView ivHeader;
        public TextView tvTitle;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvCommentCount;
        public TextView tvTag;
    }
}
