/*
 * Shows the logged-in account and its family members in a swipeable list, each row with a head
 * image and a count of stored health records. Each onResume runs initData on a worker thread,
 * which reads the members and record counts from DBManager and posts message 2100 (or 2101) to
 * mHandler. On the main thread, the handler swaps the rows into userList and calls initUI, which
 * picks the adapter and installs the swipe menu and click listeners. Swipe edit opens an edit
 * screen, and swipe delete confirms and then calls the delete URL on another worker thread. On
 * success it posts 2104 so the handler drops that row. The header's right button opens
 * FamilyAddActivity, and several navigation paths finish this activity.
 */
package cn.caltania.hypertension.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.HeaderViewTool;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.bean.IComonUserBean;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.healthdata.HealthDataActivity;
import cn.caltania.hypertension.util.DensityUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成员列表展示界面
 */
public class FamilyListActivity extends CommonActivity implements android.view.View.OnClickListener {
	/**
	 * Rows shown by UserListAdapter; after a reload index 0 is the account row. It is only changed
	 * on the main thread, through handler messages 2100 and 2104.
	 */
	private List<IComonUserBean> userList;
	private DBManager db_mgr;
	private LoginUser loginUser;
	private SwipeMenuListView k_user_listView;
	private UserListAdapter userListAdapter;
	/**
	 * Record counts keyed by integer member id, replaced by initData and read in getView; a
	 * missing key is shown as zero records.
	 */
	SparseArray measureData;
	private NoDataAdapter noDataAdapter;
	/**
	 * Header bar built in initViews; onClick compares view ids against its left and right buttons.
	 */
	HeaderViewTool tool;
	//请求数据链接
	private String get_family_url = null;
    //删除家庭成员的URL 
	private String del_family_user = null ;
	/**
	 * Built on the thread that creates the activity, so messages run there. Codes 0 and 2105
	 * report a failure and close the progress dialog, 2100 delivers new rows, 2101 re-renders the
	 * current list, and 2104 removes one row.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 2105:
				if(msg.obj!=null){
					Toast.makeText(getApplicationContext(), msg.obj+"", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "删除家庭成员失败", Toast.LENGTH_SHORT).show();
				}
				closeProgressDialog();
				break;
			case 2100:
				//设置数据
				userList.clear();
				// msg.obj is the rows list built in initData, account first.
				userList.addAll((List<IComonUserBean>) msg.obj);
				userListAdapter.notifyDataSetChanged();
				// initUI runs after the list is filled because it chooses between the real and
				// placeholder adapter by list size.
				initUI();
				break;
			case 2101:
				initUI();
				break;
			case 2104:
				// Unboxing to int makes the next call remove(int) by index rather than
				// remove(Object). For example, position 2 drops the third row.
				int index = (Integer) msg.obj;
				userList.remove(index);
				userListAdapter.notifyDataSetChanged();
				closeProgressDialog();
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up the list and header views.
		setContentView(R.layout.k_activity_family_list);
		initViews();
		setListeners();
		// Both URLs are resolved once here; the delete request is later built by appending "&id="
		// and the member id to del_family_user.
		get_family_url = NetUtils.getServiceUrl(this, R.string.user_family_meb,true);
		del_family_user = NetUtils.getServiceUrl(this, R.string.user_family_meb_del,true);
		if(getIntent()!=null){
			// Writes HypertensionHosActivity's class name as the from-page extra on this
			// activity's own launch intent, replacing any value the caller set.
			getIntent().putExtra("from_page_qualified_class_name", HypertensionHosActivity.class.getName());
		}
		// The list and adapter must exist before onResume starts initData, whose 2100 message uses
		// both.
		userList = new ArrayList<IComonUserBean>();
		db_mgr = new DBManager(this);
		if (userListAdapter == null) {
			userListAdapter = new UserListAdapter();
		}
	}

	private void initViews() {
		k_user_listView = (SwipeMenuListView) findViewById(R.id.k_messages);
		tool = HeaderViewTool.getInstance(this, "成员管理", 1, this);
        //给头部设置一个加号按钮
		tool.setRightImageBackground(R.drawable.btn_add_selector);
	}

	private void setListeners() {
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Left button goes back; right button adds a member, but only for a logged-in user.
		if (tool.isClickLeft(id)) {
			// 返回按钮
			onBackPressed();
		}else if(tool.isClickRight(id)){
			//添加成员按钮
			if(!KApplication.getSharedApplication().isLogin()){
				KUtil.showToast(this, "注册用户才能添加成员!");
				return ;
				
			}else{
				Intent intent = new Intent(this, FamilyAddActivity.class);
				intent.putExtra("from_page_qualified_class_name", FamilyListActivity.class.getName());
				startActivity(intent);
				// This screen closes itself after launching the add screen, which receives this
				// class name as its from-page extra.
				finish();
				KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MEMBERS_ADD);
			}
		}
	}
	
	/**
	 * This reloads the list on a background thread. The account row is always put first, followed
	 * by the family members from the local database. The adapter's list is only replaced and
	 * notified through message 2100.
	 */
	private void initData(){
		// loginUser and measureData are assigned on this worker thread and read later on the main
		// thread by initUI, getView and the delete flow. Both "not logged in" and "no login info"
		// post 2101.
		new Thread(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				//判断用户的登入情况
				if (!KApplication.getSharedApplication().isLogin()) {
					msg.what = 2101;
				} else {
					loginUser = KApplication.getSharedApplication().getLoginInfo();
					//先查询数据库
					if(loginUser!=null){
						//查询家庭成员
                        List<FamilyDataBean> data = db_mgr.getFamilyUserList(String.valueOf(loginUser._id));
						 // Counts are replaced before the message is sent, so getView after 2100
						 // sees counts matching the new rows.
						 measureData =  db_mgr.findFamilyHealthRecordsMap();
						// The rows are handed to the main thread, which swaps them into the adapter's list.
						List<IComonUserBean> rows = new ArrayList<IComonUserBean>();
						// The account row goes at index 0, which getItemViewType reports as type
						// 0, so its swipe menu gets no delete item.
						rows.add(getAccountBean(loginUser));
						rows.addAll(data);
						msg.obj = rows;
						//设置数据
						msg.what = 2100;
					}else{
						msg.what = 2101;
					}	
				}
				//通知界面更新
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Maps the account into a FamilyDataBean with the account id as both fid and userId. For
	 * example, _id 42 gives fid "42", so getView finds the account's record count under key 42. A
	 * null user yields an empty bean.
	 */
	private FamilyDataBean getAccountBean(LoginUser loginUser){
		if(loginUser ==null){
			return new FamilyDataBean();
		}
		FamilyDataBean dbean = new FamilyDataBean();
		dbean.setFid(""+loginUser._id);
		dbean.setUserId(""+loginUser._id);
		dbean.setSex(loginUser.sex);
		dbean.setFamilyName(loginUser.real_name);
		dbean.setHeadImg(loginUser.headUrl);
		dbean.setWeight(""+loginUser.weight);
		dbean.setHeight(""+loginUser.height);
		dbean.setBirthday(loginUser.birthday);
		dbean.setCreateDate(loginUser.getModifiedDate());
		dbean.setAge(loginUser.age);
		
		return dbean;
	}

	/**
	 * Runs after every reload and re-installs the adapter, swipe menu creator and listeners each
	 * time. A logged-in user with no rows, or no login, gets the one-row placeholder.
	 */
	private void initUI() {
		
		boolean isLogin = ifUserLogin();
		if (isLogin) {
			if (userList != null && userList.size() > 0) {
				k_user_listView.setAdapter(userListAdapter);
				// step 1. create a MenuCreator
				SwipeMenuCreator creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						// create "open" item
						SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
						// set item background
						openItem.setBackground(new ColorDrawable(Color.rgb(0xF2, 0xF2, 0xF2)));
						// set item width
						openItem.setWidth(DensityUtil.dp2px(FamilyListActivity.this, 78));
						openItem.setIcon(R.drawable.k_btn_edit);
						// set item title font color
						openItem.setTitle("编辑");
						openItem.setTitleSize(18);
						openItem.setTitleColor(0xFF505050);
						// add to menu
						menu.addMenuItem(openItem);
						//只有家庭成员才可以删除
						if(menu.getViewType()!=0){
							
							SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());  
							// set item background  
							deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x5D,0x5D)));  
							// set item width  
							deleteItem.setWidth(DensityUtil.dp2px(FamilyListActivity.this, 78));  
							// set a icon  
							deleteItem.setIcon(R.drawable.k_btn_delete);  
							// set item title font color
							deleteItem.setTitle("删除");
							deleteItem.setTitleSize(18);
							deleteItem.setTitleColor(Color.WHITE);
							// add to menu  
							menu.addMenuItem(deleteItem);
						}

					}
				};
				// set creator
				k_user_listView.setMenuCreator(creator);
				k_user_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
						switch (index) {
						case 0:
							//编辑家人,先将数据传递过去,执行跳转
							IComonUserBean user = userList.get(position);
							if (user==null||loginUser == null) {
								KUtil.showToast(FamilyListActivity.this, "用户不存在!");
							} 
							// The account row is recognised by its id string matching
							// loginUser._id; it opens EditUserInfoActivity, and members open
							// FamilyEditActivity with the bean attached.
							if (!TextUtils.isEmpty(user.getComonUserId())&&user.getComonUserId().equals(""+loginUser._id)) {
								//主账号
								 Intent intent = new Intent(FamilyListActivity.this, EditUserInfoActivity.class);
								 intent.putExtra("from_page_qualified_class_name", FamilyListActivity.class.getName());
								 startActivity(intent);
								 finish();
							}else{
								//改变家庭信息
								Intent intent = new Intent(FamilyListActivity.this, FamilyEditActivity.class);
								intent.putExtra("edit", true);
								intent.putExtra("family_user",user);
								intent.putExtra("from_page_qualified_class_name", FamilyListActivity.class.getName());
								startActivity(intent);
								finish();

								
								KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MEMBERS_EDIT);
							}
							break;
						case 1:
							//确认后删除成员
							new AlertDialog.Builder(FamilyListActivity.this)
									.setTitle("删除成员")
									.setIcon(R.drawable.kk_friends_delete)
									.setMessage("您确定要删除该成员吗?")
									.setPositiveButton("确认", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											showProgress("正在删除...");
											// position is captured final here; the worker reads
											// userList.get(itemPosition) and later echoes the same
											// index back in message 2104.
											thread(position);
											dialog.dismiss();

											KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MEMBERS_DELETE);
										}

										public void thread(final int itemPosition) {

											new Thread() {
												@Override
												public void run() {
														final IComonUserBean user = userList.get(itemPosition);
														JSONObject json = null;
													try {
														// The checks run in order: connectivity, null user
														// or login, empty id, then the user's own account.
														// Each failure posts 2105 with its text, which the
														// handler toasts before closing the progress dialog.
														if(!NetUtils.isConnect(FamilyListActivity.this)){
															Message msg = Message.obtain();
															msg.what = 2105 ;
															msg.obj ="请检查网络!";
															//通知界面更新
															mHandler.sendMessage(msg);
															return ;
														}
														if (user==null||loginUser == null) {
															//删除失败
															Message msg = Message.obtain();
															msg.what = 2105 ;
															msg.obj ="用户不存在!";
															//通知界面更新
															mHandler.sendMessage(msg);
															return ;
														} 
														if (TextUtils.isEmpty(user.getComonUserId())) {
															Message msg = Message.obtain();
															msg.what = 2105 ;
															msg.obj ="用户不存在!";
															//通知界面更新
															mHandler.sendMessage(msg);
															return ;
														}else if(user.getComonUserId().equals(""+loginUser._id)){
															//主账号不能删除
															Message msg = Message.obtain();
															msg.what = 2105 ;
															msg.obj ="不能删除注册用户自己";
															//通知界面更新
															mHandler.sendMessage(msg);
															return ;
														}
														if (TextUtils.isEmpty(user.getComonUserId())) {
															return ;
														}
														// For example, member id "17" gives del_family_user
														// + "&id=17".
														String delhttp = del_family_user + "&id="+user.getComonUserId();
														json = NetUtils.deleteContent(delhttp);
														KLog.p("执行删除命令:"+ delhttp);
														
													} catch (Exception e) {
														FamilyListActivity.this.mHandler
																.sendEmptyMessage(0);
														e.printStackTrace();
													}
													
													// On success the member is removed from the database
													// and from the application's family list, then 2104
													// carries the position so the main thread removes
													// the same row.
													if (json != null && NetUtils.isSuccessful(json)) {
														Message msg = Message.obtain();
														msg.what = 2104 ;
														db_mgr.deleteFamilyUser(user.getComonUserId());
														//本地删除
														KApplication.getSharedApplication().removeFamilyUser((FamilyDataBean) user);
														msg.obj = itemPosition ;
														//通知界面更新
														mHandler.sendMessage(msg);
													} else {
														//删除失败
														Message msg = Message.obtain();
														// With msg.obj left null, the handler shows its
														// default "delete failed" text.
														msg.what = 2105 ;
														//通知界面更新
														mHandler.sendMessage(msg);
													}
												}

											}.start();

										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
							break;
						}
						// false : close the menu; true : not close the menu
						return true;
					}
				});
			} else {
				if (noDataAdapter == null) {
					noDataAdapter = new NoDataAdapter();
				}
				k_user_listView.setAdapter(noDataAdapter);
			}
			
            // arg3 is the adapter's item id: UserListAdapter parses the member id, while
            // NoDataAdapter returns 0. The > 0 test therefore ignores the placeholder row.
            k_user_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int arg2, long arg3) {
					if(arg3>0){
						Intent intent = new Intent(FamilyListActivity.this,HealthDataActivity.class);
						// Passed as a long extra, the parsed id from getItemId.
						intent.putExtra("family_id", arg3);
						startActivity(intent);
						finish();
					}
				}
				
			});
		} else {
			if (noDataAdapter == null) {
				noDataAdapter = new NoDataAdapter();
			}
			k_user_listView.setAdapter(noDataAdapter);
		}
	}



	/**
	 * Reads userList directly, so any change to the list must be followed by notifyDataSetChanged
	 * on the main thread.
	 */
	private class UserListAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public IComonUserBean getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the member id parsed as a long, which the item click passes on as
			// family_id.
			return Long.parseLong(userList.get(position).getComonUserId());
		}

		@Override
		public int getViewTypeCount() {
			int count = 2;
			return count;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep the account row's view, with its tag icon, from being recycled
			// for member rows, and also feed SwipeMenu.getViewType.
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup pAdapter) {
			ViewHolder holder = null;
			IComonUserBean user = getItem(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.k_activity_family_list_item, null);
				holder.tv_user = (TextView) convertView.findViewById(R.id.k_tv_user);
				holder.tv_data = (TextView) convertView.findViewById(R.id.k_tv_data);
				holder.im_head = (ImageView) convertView.findViewById(R.id.im_head);
				// The tag icon is enabled only when the account row's view is first inflated; its
				// type-0 view is reused only for position 0.
				if (position == 0) {
					holder.im_tag = (ImageView) convertView.findViewById(R.id.im_tag);
					holder.im_tag.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// The label is set only when the name is non-empty, formatted as name + "的数据".
			if (!TextUtils.isEmpty(user.getName())) {
				holder.tv_user.setText(user.getName() + "的数据");
			}
			
			// Key stays 0 if the fid is not numeric or the cast fails. For example, fid "42" looks
			// up measureData.get(42).
			int key = 0;
			try {
				 key = Integer.parseInt(((FamilyDataBean)user).getFid());
			} catch (Exception e) {
			}
			
			Object object = measureData.get(key);
			// A missing count is shown as 0, giving "共 0 条数据".
			holder.tv_data.setText("共 " + (object==null?"0":object) + " 条数据");
			
			initUserHeadImg(user.getHeadImg(), holder.im_head);
			return convertView;
		}
	}
	
	/**
	 * Placeholder with a single row and item id 0, used when there are no rows or no login.
	 */
	private class NoDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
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
		public View getView(int position, View convertView, ViewGroup pAdapter) {
			// A fresh view is inflated on every call, since there is only one row.
			convertView = View.inflate(getApplicationContext(), R.layout.k_activity_family_list_no_data_item, null);
			return convertView;
		}

	}

	/**
	 * im_tag is looked up only for the account row's view.
	 */
	static final class ViewHolder {
		public TextView tv_user;
		public TextView tv_data;
		public ImageView im_head;
		public ImageView im_tag;
	}

	private void initUserHeadImg(final String headUrl, final ImageView iv_photo) {
		String imgUrl = headUrl;
		if (imgUrl != null) {
			if (!TextUtils.isEmpty(imgUrl) && !imgUrl.isEmpty() && !imgUrl.startsWith("http")) {
				imgUrl = "file://" + imgUrl;
			}
			try {
				imageLoader.displayImage(imgUrl, iv_photo, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Failed or empty loads fall back to the default k_head drawable.
						iv_photo.setImageResource(R.drawable.k_head);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							iv_photo.setImageBitmap(loadedImage);
						}else{
							iv_photo.setImageResource(R.drawable.k_head);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list and counts whenever the screen comes back
		// into view.
		initData();
		
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
	/**
	 * Maps each object in the "records" array to a FamilyDataBean, with gender going to sex and id
	 * to fid. It returns an empty list when the array is missing or empty and skips null entries.
	 */
	private List<FamilyDataBean> parseFamilyData(JSONObject json) {
		JSONArray datas = json.optJSONArray("records");
		List<FamilyDataBean> data = new ArrayList<FamilyDataBean>();
		if (datas != null && datas.length() > 0) {
			for (int i = 0; i < datas.length(); i++) {
				FamilyDataBean dbean = new FamilyDataBean();
				JSONObject JSONObject = datas.optJSONObject(i);
				if (JSONObject != null) {
					dbean.setFid(JsonUtil.getString(JSONObject, "id"));
					dbean.setUserId(JsonUtil.getString(JSONObject, "userId"));
					dbean.setSex(JsonUtil.getIntValueInJSON(JSONObject, "gender"));
					dbean.setFamilyName(JsonUtil.getString(JSONObject, "familyName"));
					dbean.setHeadImg(JsonUtil.getString(JSONObject, "headImg"));
					dbean.setWeight(JsonUtil.getString(JSONObject, "weight"));
					dbean.setHeight(JsonUtil.getString(JSONObject, "height"));
					dbean.setBirthday(JsonUtil.getString(JSONObject, "birthday"));
					dbean.setCreateDate(JsonUtil.getString(JSONObject, "createDate"));
					dbean.setAge(JsonUtil.getIntValueInJSON(JSONObject, "age"));
					data.add(dbean);
				}
			}
		}
		return data;
	}
	

}
