/*
 * Shows a list of recommended apps fetched from the server, marking those already installed.
 * onCreate builds the list URL with the channel id. Each onResume fetches the list on a background
 * thread and posts message 2102 (success) or 2103 (failure) to the main-thread handler. On success
 * the handler parses the "appList" array into appList and refreshList attaches or refreshes the
 * adapter. Each row shows either an inactive "installed" button or a download button that opens
 * the app's download URL. A separate download routine saves a file to external storage and posts
 * it as message 2601, which openFile hands to the package installer.
 */
package cn.caltania.hypertension.auth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.bean.RecommendApp;
import cn.caltania.hypertension.channel.ChannelUtil;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAppsActivity extends CommonActivity implements View.OnClickListener {

    private ListView lv_apps;
    private AppAdapter adapter;
    /**
     * Backing list read by the adapter. It is only cleared and filled in parseJsonToBeanList,
     * which runs from the main-thread handler, so the adapter never sees it change mid-layout.
     */
    private List<RecommendApp> appList = new ArrayList<RecommendApp>();

    private String get_app_list_url;
    private View k_header_layout_return;
    private TextView k_header_tv_title;

    /**
     * Every message first closes the progress dialog, so the list load and the download share one
     * dialog lifecycle.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            switch (msg.what) {
                case 2102:
                    JSONObject obj = (JSONObject) msg.obj;
                    // Parsing must come before refreshList, because the adapter reads appList
                    // directly.
                    parseJsonToBeanList(obj);
                    refreshList();
                    break;
                case 2103:
                    Toast.makeText(RecommendAppsActivity.this, "获取应用列表失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2601:
                    File file = (File) msg.obj;
                    openFile(file);
                    break;
            }
        }
    };

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        public ImageView iv_icon;
        public TextView tv_app_name;
        public TextView tv_app_size;
        public TextView tv_app_desc;
        public TextView btn_download;
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public RecommendApp getItem(int position) {
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A null view means no recycled row is available, so a new row is inflated and tagged
            // with its holder. Otherwise the holder is taken from the tag.
            if (null == view) {
                view = View.inflate(RecommendAppsActivity.this,
                        R.layout.k_recommendapps_list_item, null);
                holder = new ViewHolder();
                holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                holder.tv_app_name = (TextView) view.findViewById(R.id.tv_app_name);
                holder.tv_app_size = (TextView) view.findViewById(R.id.tv_app_size);
                holder.tv_app_desc = (TextView) view.findViewById(R.id.tv_app_desc);
                holder.btn_download = (TextView) view.findViewById(R.id.btn_download);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final RecommendApp app = getItem(position);
            ImageLoaderUtil.getImageLoader(app.appIconUrl, holder.iv_icon, R.drawable.about_logo);
            holder.tv_app_name.setText(app.appName);
            holder.tv_app_size.setText(app.size);
            holder.tv_app_desc.setText(app.appDesc);
            // Runs on every bind and scans all installed packages each time. Installed rows clear
            // their click listener because a recycled row may still hold the download listener of
            // the app it showed before.
            if (appHasAlreadyInstalled(app.packageName)) {
                holder.btn_download.setText("已安装");
                holder.btn_download.setBackgroundDrawable(getResources().getDrawable(R.drawable.k_shape_round_corner_dark_gray_bg));
                holder.btn_download.setOnClickListener(null);

            } else {
                holder.btn_download.setText("下载");
                holder.btn_download.setBackgroundDrawable(getResources().getDrawable(R.drawable.k_shape_round_corner_green_bg));
                // The listener captures the final app for this position, so a later click opens
                // the right URL even after scrolling.
                holder.btn_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // optString returns "" for a missing downloadUrl, so the intent then
                        // carries an empty Uri.
                        Uri content_url = Uri.parse(app.downloadUrl);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
            }
            return view;
        }
    }

	private void parseJsonToBeanList(JSONObject obj) {
        // Clearing first makes each reload, which happens on every onResume, replace the list
        // instead of appending to it. A missing or non-array "appList" leaves the list empty.
        // Entries that are not objects are skipped, and absent fields become 0 or "".
        appList.clear();
		JSONArray jsonArray = obj.optJSONArray("appList");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					RecommendApp recommendApp = new RecommendApp();
					recommendApp.id = jsonObject.optInt("id");
					recommendApp.appName = jsonObject.optString("name");
					recommendApp.appDesc = jsonObject.optString("appDesc");
					recommendApp.size = jsonObject.optString("size");
					recommendApp.appIconUrl = jsonObject.optString("imageUrl");
					recommendApp.packageName = jsonObject.optString("packageName");
					recommendApp.downloadUrl = jsonObject.optString("downloadUrl");
					appList.add(recommendApp);
				}
			}
		}

	}


    protected void refreshList() {
        // The first call creates and attaches the adapter. Later calls only notify it, because it
        // reads appList live.
        if(adapter==null){
        	adapter = new AppAdapter();
        	lv_apps.setAdapter(adapter);
        }else{
        	adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_recommendapps);
		get_app_list_url = NetUtils.getServiceUrl(getApplicationContext(),
				R.string.get_app_list_url, true);
		// Appends with "&", so the service URL is expected to already contain a query string. For
		// example, "…/list?v=1" becomes "…/list?v=1&channel=" followed by the channel id.
		get_app_list_url = get_app_list_url + "&channel="
				+ ChannelUtil.getChannelID(this);
        initViews();
    }

    private void initViews() {
    	k_header_layout_return = findViewById(R.id.k_header_layout_return);
    	k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        lv_apps = (ListView) findViewById(R.id.lv_apps);

		k_header_tv_title.setText("应用推荐");
        k_header_layout_return.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched on every resume, so returning from an install refreshes both the
        // data and the "installed" states.
        refreshData();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    private void refreshData() {
        // With no network only a toast is shown, and no dialog is opened that the handler would
        // need to close.
        if (NetUtils.getNetworkIsAvailable(this)) {
            showProgress("正在加载…");
            new Thread() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    // The message defaults to the failure code and switches to 2102 only when
                    // NetUtils.isSuccessful accepts the result. The result is attached in both
                    // cases.
                    msg.what = 2103;
                    JSONObject result = NetUtils.getContent(get_app_list_url);
                    if (NetUtils.isSuccessful(result)) {
                        msg.what = 2102;
                    }
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            Toast.makeText(RecommendAppsActivity.this, "当前网络不可用，请稍候再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断某个应用是否已经安装
     * @param packageName 需要判断的应用包名
     * @return true应用已经安装，false应用没有安装
     */
    public boolean appHasAlreadyInstalled(String packageName) {
        //取得所有已经安装的应用程序包的信息
        List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(0);
        for(PackageInfo info : installedPackages) {
            // Entries with an empty package name are skipped. A null argument never matches, since
            // equals(null) is false, so it returns false.
            if(!TextUtils.isEmpty(info.packageName) && info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载文件
     */
    private void downLoadFile(final String urlPath, final String filename) {
        showProgress("正在下载…");
        new Thread() {
            @Override
            public void run() {
                String fileName = filename;
                // The target directory lives under external storage at "comoncare/download" and is
                // created when it does not exist. The file name comes from the caller.
                File dir = new File(Environment.getExternalStorageDirectory(), "comoncare/download");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(dir, fileName);
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(urlPath);
                    connection = (HttpURLConnection) url.openConnection();
                    // Connecting may take up to 5 seconds and each read up to 10 seconds before an
                    // exception ends the download.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    inputStream = connection.getInputStream();
                    fileOutputStream = new FileOutputStream(file);
                    byte[] byt = new byte[1024];
                    int len = 0;
                    connection.connect();
                    if (connection.getResponseCode() >= 400) {
                        Toast.makeText(RecommendAppsActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                    } else {
                        if (inputStream != null) {
                            // Copies in 1024-byte chunks until read returns -1, the end of the
                            // stream.
                            while ((len = inputStream.read(byt)) > 0) {
                                fileOutputStream.write(byt, 0, len);
                            }
                        }
                    }
                    fileOutputStream.flush();
                    // The saved file goes to the handler as 2601, which closes the dialog and
                    // calls openFile on the main thread.
                    Message msg = Message.obtain();
                    msg.what = 2601;
                    msg.obj = file;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Disconnects and closes each stream in its own try, so a failure closing one
                    // does not stop the other from closing.
                    if (connection != null) connection.disconnect();
                    try {
                        if (fileOutputStream != null) fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 打开文件
     */
    private void openFile(File file) {
        Intent intent = new Intent();
        // The APK MIME type on a file-scheme Uri asks the system to handle the file as a package
        // install. NEW_TASK lets the installer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // 跳转
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    	// Only the header's return area is handled, and it behaves like the back key.
    	switch (v.getId()) {
		case R.id.k_header_layout_return:
			onBackPressed();
			break;

		default:
			break;
		}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Paired with the resume report in onResume, so the analyser sees both ends of each visit.
    	AnalyticsFactory.getAnalyser().onActivityPause(this);
    }
}
