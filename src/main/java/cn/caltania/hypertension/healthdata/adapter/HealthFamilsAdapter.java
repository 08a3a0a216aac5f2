/*
 * Turns a list of FamilyDataBean entries into rows showing a round head image and a name,
 * recycling row views through a ViewHolderTwo kept in each row's tag. The list is supplied and
 * replaced through setHeathData, which holds the caller's list as given and notifies the attached
 * view.
 */
package cn.caltania.hypertension.healthdata.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class HealthFamilsAdapter extends BaseAdapter {
    private static final String TAG = "HealthFamilsAdapter";
    private Context context;
    /**
     * Null until setHeathData runs, so that call must come before the adapter is attached, because
     * getCount reads its size.
     */
    private List<FamilyDataBean> lists;
    private LayoutInflater inflater;
    /**
     * viewHolder, familyDataBean and url are overwritten at the start of each getView call and
     * only hold meaning within that call.
     */
    private ViewHolderTwo viewHolder = null;
    private FamilyDataBean familyDataBean;
    private String url;

    public HealthFamilsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null input swaps in an empty list and notifies the view, so any rows already shown are
     * cleared.
     */
    public void setHeathData(List<FamilyDataBean> familyDataBeen) {
        if (familyDataBeen != null) {
            this.lists = familyDataBeen;
            notifyDataSetChanged();
        } else {
            lists = new ArrayList<>();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when the list is
        // replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        familyDataBean = lists.get(position);
        if (view == null) {
            viewHolder = new ViewHolderTwo();
            // Inflated with a null parent, which the class-level SuppressLint covers, so the row
            // layout's root params are not resolved against the list.
            view = inflater.inflate(R.layout.k_health_familys_view_pop_item, null);
            viewHolder.ivHealthHead = (RoundImageView) view.findViewById(R.id.iv_health_data_head);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_health_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderTwo) view.getTag();
        }

        url = familyDataBean.getHeadImg();
        if (url != null && !url.isEmpty()) {
            ImageLoaderUtil.getImageLoader(url, viewHolder.ivHealthHead, R.drawable.k_family_default);
        } else {
            viewHolder.ivHealthHead.setImageResource(R.drawable.k_family_default);
        }
        viewHolder.tv_name.setText(familyDataBean.getName());

        return view;
    }

    /**
     * Static, so it holds no reference to the adapter; one instance is attached to each inflated
     * row.
     */
    public static class ViewHolderTwo {
        public RoundImageView ivHealthHead;
        public TextView tv_name;
    }
}
