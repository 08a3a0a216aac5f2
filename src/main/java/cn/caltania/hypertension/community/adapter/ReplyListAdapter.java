/*
 * Shows the replies to one community question and wires edit and report actions onto each reply
 * row. The host passes in the reply list, the question id, the viewing user's id and a Handler at
 * construction. getView fills a recycled row and sets fresh click listeners that capture that
 * row's position. Editing opens ReplyOneMsgActivity with the reply's id and text. Reporting calls
 * the server on a worker thread and posts the result to the Handler, where the host receives it.
 */
package cn.caltania.hypertension.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.community.CommunityDetailActivity;
import cn.caltania.hypertension.community.ReplyOneMsgActivity;
import cn.caltania.hypertension.community.bean.BbsReplyBean;
import cn.caltania.hypertension.community.util.CommunityUtil;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.views.RoundImageView;

import java.util.List;

import org.json.JSONObject;

public class ReplyListAdapter extends BaseAdapter {
    private static final String TAG = "ReplyListAdapter";

    private List<BbsReplyBean> list;
    private Activity context;
    private int questionId;
    /**
     * Compared with each reply's userId to decide whether the edit button shows; a value of 0
     * never matches.
     */
    private int userId;
    /**
     * Receives report results from the worker thread, so any reaction to them runs on this
     * Handler's thread instead.
     */
    private Handler mHander;

    private LayoutInflater inflater;
    private BbsReplyBean cur_bean;

    /**
     * The context must be a CommonActivity, since the report action casts it to call showProgress.
     */
    public ReplyListAdapter(Activity context, List<BbsReplyBean> list, int questionId, Handler mHander, int userId) {
        this.list = list;
        this.context = context;
        this.questionId = questionId;
        this.userId = userId;
        this.mHander = mHander;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Out-of-range positions, and a missing or empty list, give null instead of throwing.
     */
    public BbsReplyBean getItem(int position) {
        if (list != null && list.size() > 0 && position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        if (list != null && list.size() > 0 && position >= 0 && position < list.size()) {
            return position;
        }
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.community_reply_iten, null);
            holder.reply_name = convertView.findViewById(R.id.reply_name);
            holder.reply_content = convertView.findViewById(R.id.detail_content);
            holder.reply_time = convertView.findViewById(R.id.postedby_time);
            holder.edit_bt = convertView.findViewById(R.id.edit_bt);
            holder.Report_bt = convertView.findViewById(R.id.Report_bt);
            holder.reply_photo = convertView.findViewById(R.id.post_user_head);
            holder.zan = convertView.findViewById(R.id.zan);
            holder.reply_circle_default_community = convertView.findViewById(R.id.default_circle_community_detail);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        BbsReplyBean bean = list.get(position);
        cur_bean = bean;
        // Each text field is set only when its value is non-null; a null leaves whatever text the
        // view already held.
        if (bean.getReal_name() != null) {
            holder.reply_name.setText(bean.getReal_name() + "");
        }
        if (bean.getComment() != null) {
            holder.reply_content.setText(bean.getComment() + "");
        }
        if (bean.getInsertTime() != null) {
            holder.reply_time.setText(CommunityUtil.getInfoTime(bean.getInsertTime()) + "");
        }
        // The circle overlay is cleared only for a missing or empty header URL. The loader call
        // below runs in every case, with k_head as its third argument.
        if (bean.getHeaderImage() == null || bean.getHeaderImage().isEmpty())
            holder.reply_circle_default_community.setImageBitmap(null);

        ImageLoaderUtil.getImageLoader(bean.getHeaderImage(), holder.reply_photo, R.drawable.k_head);
        // With userId 12, only replies whose getUserId() is 12 show the button; a userId of 0
        // hides it on every row.
        if (userId != 0 && userId == list.get(position).getUserId()) {
            holder.edit_bt.setVisibility(View.VISIBLE);
        } else
            holder.edit_bt.setVisibility(View.GONE);

        // Listeners are replaced on each getView so that a recycled row acts on its current
        // position rather than the one it was first built for.
        holder.edit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String token = CommonActivity.getToken();
                    // A null token stops the action with a login prompt before any screen opens.
                    if (token == null) {
                        Toast.makeText(context, "您还没有登录呢，请先登录！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, ReplyOneMsgActivity.class);
                    intent.putExtra("questionId", questionId);
                    // The title comes from a static field on CommunityDetailActivity, so it holds
                    // whatever value that class last stored there.
                    intent.putExtra("questionTitle", CommunityDetailActivity.questionTitle);
                    intent.putExtra("commentId", list.get(position).getId());
                    intent.putExtra("commentDetail", list.get(position).getComment());
                    intent.putExtra("type", "edit");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.Report_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Network availability is checked first and the token second, so without a
                    // connection the login check is never reached.
                    if (NetUtils.getNetworkIsAvailable(context)) {
                        String token = CommonActivity.getToken();
                        if (token == null) {
                            Toast.makeText(context, "您还没有登录呢，请先登录再举报！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ((CommonActivity) context).showProgress("正在举报...");
                        // The request is built and sent on a new thread, and its result reaches
                        // the UI only through mHander.
                        new Thread() {
                            @Override
                            public void run() {
                                String url = NetUtils.getServerUrl(context) + "/" + context.getResources().getString(R.string.report_bbs_question);
                                // The token is appended right after the resource path with no
                                // separator, and the question and comment ids follow as query
                                // parameters.
                                String urlBbsReport = url + (token == null ? "" : token) + "&questionId=" + questionId
                                        + "&commentId=" + list.get(position).getId();
                                JSONObject jsonObject = JsonUtil.obtainQuestionDetail(urlBbsReport);
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                // 5041: report succeeded, 5042: failed (a failure answer or none)
                                if (CommonActivity.isSuccessful(jsonObject))
                                    msg.what = 5041;
                                else
                                    msg.what = 5042;
                                mHander.sendMessage(msg);
                            }
                        }.start();
                    } else
                        Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e) {
                    // Only a missing resource is caught here. The token guard above means the null
                    // branch in the URL is not taken on this path.
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    public class Holder {
        public TextView reply_name;
        public TextView reply_content;
        public TextView reply_time;
        public RoundImageView reply_photo;
        public ImageView zan;
        public TextView edit_bt;
        public TextView Report_bt;
        public ImageView reply_circle_default_community;
    }
}
