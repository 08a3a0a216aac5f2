/*
 * Supplies list rows for featured community posts from a LinkedList of CommunityInfo. setList
 * replaces the backing list and refreshes the view, and the count, item and id methods report zero
 * or null while that list is absent or empty. getView reuses a row's cached ViewHolder and loads
 * the author's avatar or a default head image. It then sets one tag label and fills in the name,
 * title, content, formatted time, and the agree and comment counts.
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

public class HypertensionChoicenessAdapter extends BaseAdapter {
    private Context context;
    private LinkedList<CommunityInfo> list;
    private LayoutInflater inflater;

    public HypertensionChoicenessAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setList(LinkedList<CommunityInfo> list) {
        if (list != null) {
            this.list = list;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A missing list and an empty list both give a count of 0, so the list view asks getView
        // for no rows then.
        if (list != null && !list.isEmpty())
            return list.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null && !list.isEmpty())
            return list.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        if (list != null && !list.isEmpty())
            return position;
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.k_fragment_hypertension_choiceness_item, null);
            holder.ivHeader = convertView.findViewById(R.id.iv_hypetension_choiceness_header);
            holder.ivTag = convertView.findViewById(R.id.tv_hypetension_choiceness_tag);
            holder.tvName = convertView.findViewById(R.id.tv_hypertension_choiceness_name);
            holder.tvTitle = convertView.findViewById(R.id.tv_hypetension_choiceness_title);
            holder.tvContent = convertView.findViewById(R.id.tv_hypetension_choiceness_content);
            holder.tvTime = convertView.findViewById(R.id.tv_hypetension_choiceness_time);
            holder.tvAgreeCount = convertView.findViewById(R.id.tv_hypetension_choiceness_agree);
            holder.tvCommentCount = convertView.findViewById(R.id.tv_hypertension_choiceness_comment_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommunityInfo info = null;
        if (list.size() > 0) {
            info = list.get(position);
        }
        if (info != null) {
            String header = info.getHeaderImage();
            // With no header URL the default head drawable is set directly; otherwise
            // ImageLoaderUtil receives the URL, the view and that same drawable.
            if (header == null || header.isEmpty())
                holder.ivHeader.setImageResource(R.drawable.k_head);
            else
                ImageLoaderUtil.getImageLoader(header, holder.ivHeader, R.drawable.k_head);

            // The tag label is settled in two passes, and the pinned check runs second so it wins
            // over hot. isHot 1 with isRecommend 1 shows "置顶", isHot 1 with isRecommend 0 keeps
            // "热帖", and both 0 clear the label.
            if (info.getIsHot() == 1) {
                holder.ivTag.setBackgroundResource(R.drawable.k_community_heat_is_hot);
                holder.ivTag.setText("热帖");
            } else {
                // Background and text are cleared because a recycled row may still show the label
                // of the post it held before.
                holder.ivTag.setBackgroundResource(0);
                holder.ivTag.setText("");
            }

            if (info.getIsRecommend() == 1) {
                holder.ivTag.setBackgroundResource(R.drawable.k_community_heat_is_stick);
                holder.ivTag.setText("置顶");
            } else if (info.getIsHot() != 1) {
                holder.ivTag.setBackgroundResource(0);
                holder.ivTag.setText("");
            }
            holder.tvName.setText(info.getReal_name());
            holder.tvTitle.setText(info.getQuestionTitle());
            holder.tvContent.setText(info.getQuestionContent());
            holder.tvTime.setText(CommunityUtil.getInfoTime(info.getInsertTime()));
            // The int counts are turned into text by concatenation, because an int passed to
            // setText would be read as a string resource id.
            holder.tvAgreeCount.setText(info.getAgreeCount() + "");
            holder.tvCommentCount.setText(info.getCommentCount() + "");
        }
        return convertView;
    }

    public static class ViewHolder {
        public RoundImageView ivHeader;
        public TextView ivTag;
        public TextView tvName;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvTime;
        public TextView tvAgreeCount;
        public TextView tvCommentCount;
        public ImageView btnAgree;
    }
}
