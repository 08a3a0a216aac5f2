/*
 * Edits an existing family member. On first resume the form is filled from a FamilyDataBean taken
 * from the launching intent. The user can change the fields, pick a birthday in a date dialog and
 * take a new head photo through PhotoTakingDialog. Saving checks the input, then builds a field
 * map from the form on a background thread and sends it with the photo path to the save URL.
 * mHandler gets the result on the main thread; on success it rebuilds the bean and writes it to
 * the local database and to application state. The fields photo_path, gender, bmi and mFid carry
 * state between these steps.
 */
package cn.caltania.hypertension.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.HeaderViewTool;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.views.RoundImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Activity 名称 : 修改成员
 */
public class FamilyEditActivity extends CommonActivity implements
        android.view.View.OnClickListener, DatePickerDialog.OnDateSetListener,
        android.widget.RadioGroup.OnCheckedChangeListener {

    // Header View
    private View k_header_iv_return;
    private TextView title;
    private EditText et_name;
    private EditText et_height;
    private EditText et_weight;
    private RadioButton btn_women;
    private RadioButton btn_man;
    private TextView et_birthday;
    private RoundImageView iv_user_head;
    private RadioGroup radioGroup;
    /**
     * 0 for women and 1 for men. onCheckedChanged sets it, so it follows the radio buttons,
     * including the check that setUI makes from the bean.
     */
    private int gender;
    private Button btn_save;
    private HeaderViewTool tool;
    private static final int HEAD_ICON_RADIUS = 2;
    /**
     * Whole-number BMI, written only inside calculateBMI. It keeps its last value when height or
     * weight is empty, and getUserInfo sends that value.
     */
    private int bmi;
    private int age;
    private HashMap<String, String> registerInfo;
    /**
     * Path of the newly taken photo in the cache. It stays null until handlePhoto succeeds, and
     * while it is null the member's stored head image is kept.
     */
    private String photo_path = null;
    // 修改用户信息的URL地址
    private String userInfoSaveUrl;
    private FamilyDataBean bean;
    private DBManager db_mgr;
    private NumberFormat nf = null;
    /**
     * Member id copied from the bean in setUI; getFamilyData puts it on the rebuilt bean so the
     * server and database update the same member.
     */
    private String mFid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the add-member layout, so the view ids below are shared with that screen.
        setContentView(R.layout.k_activity_add_family);

        String token = getToken();

        db_mgr = new DBManager(this);

        userInfoSaveUrl = NetUtils.getServiceUrl(this,
                R.string.save_edit_user_murl);
        // The login token is appended straight to the URL; with no token the base URL is used
        // alone.
        userInfoSaveUrl += (token == null ? "" : token);

        tool = HeaderViewTool.getInstance(FamilyEditActivity.this, "修改成员", 0,
                this);

        et_name = (EditText) findViewById(R.id.et_name);
        et_height = (EditText) findViewById(R.id.et_height);
        et_weight = (EditText) findViewById(R.id.et_weight);
        btn_women = (RadioButton) findViewById(R.id.shake_radio_one1);
        btn_man = (RadioButton) findViewById(R.id.shake_radio_two1);
        et_birthday = (TextView) findViewById(R.id.et_birthday);
        iv_user_head = (RoundImageView) findViewById(R.id.iv_user_head);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup1);
        btn_save = (Button) findViewById(R.id.btn_save);

        // At most one fraction digit, in the default locale. Since bmi is an int, output such as
        // "22" has no fraction.
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);

        et_birthday.setOnClickListener(this);
        iv_user_head.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        // Guarded because the gender group may be absent from the layout; without the listener,
        // gender would stay 0.
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Shows a picked photo with rounded corners. The file name goes into the view's tag only when
     * it is non-empty, and a null bitmap leaves the current image unchanged.
     */
    private void setUserHeadIcon(Bitmap bitmap, String file_name) {
        if (bitmap == null) {
            return;
        }
        bitmap = KUtil.getRoundedCornerBitmap(bitmap, dipToPx(HEAD_ICON_RADIUS));
        iv_user_head.setImageBitmap(bitmap);
        if (file_name != null && file_name.length() > 0) {
            iv_user_head.setTag(file_name);
        }
        iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void handlePhoto(Intent data) {
        if (data != null) {
            Bundle extras = data.getExtras();
            KLog.d("extras is null?", (extras == null)+"");
            if (extras != null) {
                // The photo dialog returns its bitmap under the "data" extra. That bitmap is saved
                // to the cache first so that a file path exists for the upload.
                Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                String imageFilepath = KUtil.saveBitmapToCacheByStream(bitmap,
                        KUtil.getPhotoFileName());
                KLog.d("imageFilepath is null?", (imageFilepath == null)?"imageFilepath is null":"imageFilepath="+imageFilepath);
                if (bitmap != null) {
                    // Reloads the saved file at sample factor 2 to get a smaller bitmap; if that
                    // fails, the full bitmap from the intent is shown instead.
                    Bitmap btm = KUtil.getCompressBitmap(imageFilepath, 2);
                    if (btm != null) {
                        setUserHeadIcon(btm, imageFilepath);
                    } else {
                        setUserHeadIcon(bitmap, imageFilepath);
                    }

                    // Recorded only when a bitmap was returned, so a result without an image
                    // leaves the previous photo_path in place.
                    photo_path = imageFilepath;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (bean == null && intent != null) {
            // The bean is read from the launching intent once, so the form is filled from it
            // only the first time and later edits are kept when the screen comes back.
            bean = (FamilyDataBean) intent.getParcelableExtra("family_user");
            setUI(bean);
        }
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    private void setUI(FamilyDataBean bean) {
        if (bean != null) {
            et_name.setText(bean.getFamilyName());
            et_height.setText(bean.getHeight());
            et_weight.setText(bean.getWeight());
            // Any sex value other than 0 checks the man button. Checking a button fires
            // onCheckedChanged, which sets gender to match.
            if (bean.getSex() == 0) {
                btn_women.setChecked(true);
            } else {
                btn_man.setChecked(true);
            }
            et_birthday.setText(bean.getBirthday());

            // A photo already chosen in this session is not replaced by the member's stored head
            // image.
            if(TextUtils.isEmpty(photo_path)){
                initUserHeadImg(bean.getHeadImg(), iv_user_head);
            }

            mFid = bean.getFid();

        }
    }

    /**
     * 使用ImageLoader框架初始化头像图片
     */
    private void initUserHeadImg(String user_icon, final ImageView img) {
        if (user_icon != null) {

            if(user_icon!=null &&!user_icon.isEmpty()&&!user_icon.startsWith("http")){
                user_icon = "file://"+user_icon;
            }

            try {
                imageLoader.displayImage(user_icon, img, options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                // The decoded bitmap is also set explicitly; on failure or cancel
                                // the view keeps whatever the loader put there.
                                if (loadedImage != null) {
                                    img.setImageBitmap(loadedImage);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    /**
     * 修改用户信息
     */
    private void saveUserInfo() {
        // The checks run in order: name, network, login, then height and weight. The first failure
        // shows a toast and stops, so no progress dialog appears.
        if (et_name.getText().toString().length() <= 0) {
            Toast.makeText(this, "请输入成员名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetUtils.isConnect(this)) {
            Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!KApplication.getSharedApplication().isLogin()) {
            Toast.makeText(this, R.string.k_auth_not_login, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Concatenating with "" turns the Editable into a String that is never null; only
        // emptiness matters below.
        String height = (et_height.getText()) + "";
        String weight = (et_weight.getText()) + "";
        if (height != null && !height.isEmpty()) {
            // Height must parse as a whole number in the inclusive range 40 to 250; for example,
            // 250 passes and 251 is rejected. An empty field skips both checks.
            if (Integer.parseInt(height) > 250) {
                Toast.makeText(context, "主人，姚明也没这么高呢！", Toast.LENGTH_LONG).show();
                return;
            }
            if (Integer.parseInt(height) < 40) {
                Toast.makeText(context, "主人，小盆友都比你高啦吧！", Toast.LENGTH_LONG).show();
                return;
            }

        }
        // Weight must likewise be a whole number from 20 to 200 inclusive; an empty field is
        // allowed.
        if (weight != null && !weight.isEmpty()) {
            if (Integer.parseInt(weight) > 200) {
                Toast.makeText(context, " 主人，你没这么重吧！！", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            if (Integer.parseInt(weight) < 20) {
                Toast.makeText(context, " 主人，小盆友都比你重啦吧！", Toast.LENGTH_LONG)
                        .show();
                return;
            }
        }

        // This dialog is closed in mHandler for both the success and the failure result.
        showProgress(getResources().getString(R.string.saving_msg));

        sendUserInfo();
    }

    /**
     * 发送用户信息
     */
    private void sendUserInfo() {
        // The network call runs off the main thread. The result comes back as a Message whose what
        // is 2102 or 2103, which mHandler tells apart.
        Thread th = new Thread() {
            @Override
            public void run() {
                // 获取注册信息
                registerInfo = getUserInfo();
                KLog.d("userInfoSaveUrl:" + userInfoSaveUrl);
                // 服务器返回的结果
                JSONObject info = LoginUtil.modifyUser(userInfoSaveUrl,
                        registerInfo, photo_path);
                // The server's JSON reply travels in obj; mHandler reads it from there.
                Message msg = Message.obtain();
                msg.obj = info;
                if (isSuccessful(info)) {
                    msg.what = 2102; // 保存用户信息成功
                } else {
                    msg.what = 2103; // 保存用户信息失败
                }
                mHandler.sendMessage(msg);
            }

        };
        th.start();
    }

    /**
     * Builds a bean from the form as it stands now. It is called twice per save: on the worker
     * thread for the upload and again in mHandler for the local update.
     */
    private FamilyDataBean getFamilyData() {
        FamilyDataBean familyData = null;
        familyData = new FamilyDataBean();

        // With no id from the launching bean, the fid is left unset.
        if(!TextUtils.isEmpty(mFid)){
            familyData.setFid(mFid);
        }

        // Reads the logged-in user's id; saveUserInfo has already stopped when no one is logged
        // in.
        familyData.setUserId(KApplication.getSharedApplication().getLoginInfo()._id+"");

        familyData.setFamilyName(et_name.getText().toString());
        familyData.setBirthday(et_birthday.getText().toString());
        familyData.setSex(gender);
        Date d = new Date();
        // The creation date becomes today's date in yyyy-MM-dd on every save, not the date stored
        // on the original bean.
        familyData.setCreateDate(new SimpleDateFormat("yyyy-MM-dd").format(d)
                .toString());// 默认创建时间
        // 身高
        familyData.setHeight((et_height.getText()) + "");
        // 体重
        familyData.setWeight((et_weight.getText()) + "");
        // bmi
        int h = -1;
        int w = -1;
        // Each of h and w stays -1 when its field is empty, and the check below then skips BMI.
        if (!TextUtils.isEmpty((et_height.getText()))) {
            h = Integer.parseInt(et_height.getText() + "");
        }
        if (!TextUtils.isEmpty((et_weight.getText()))) {
            w = Integer.parseInt(et_weight.getText() + "");
        }
        // calculateBMI is called only with both values positive, so it never returns its empty
        // result here.
        if(h>0&&w>0){
            familyData.setBmi(calculateBMI(h,w));
        }

        // 头像
        if (!TextUtils.isEmpty(photo_path)) {
            // A new photo wins; otherwise the original head image path or URL is carried over, and
            // with neither the field stays unset.
            familyData.setHeadImg(photo_path);
        } else{
            if(bean!=null && bean.getHeadImg()!=null){
                familyData.setHeadImg(bean.getHeadImg());
            }
        }

        // Age is recomputed from the birthday text at every save.
        int age = calculateAge();
        familyData.setAge(age);

        return familyData;

    }

    /**
     * @Tilte: getUserInfo
     * @Description: 获取用户信息
     */
    private HashMap<String, String> getUserInfo() {
        // Builds the form map posted to the server; values may be null where the bean field was
        // never set.
        HashMap<String, String> info = new HashMap<String, String>();
        FamilyDataBean familyData = getFamilyData();
        // 成员id
        info.put("id", familyData.getFid());
        //用户id
        info.put("userId", familyData.getUserId());
        //姓名
        info.put("familyName", familyData.getFamilyName());
        //身高
        info.put("height", familyData.getHeight());
        //体重
        info.put("weight", familyData.getWeight());
        //生日
        info.put("birthday", familyData.getBirthday());
        //创建时间
        info.put("createDate", familyData.getCreateDate());
        //创建时间
        info.put("createDate", familyData.getCreateDate());
        //头像
        info.put("headImg", familyData.getHeadImg());

        // 性别: 0=女; 1=男
        if (btn_women.isChecked()) {
            // Gender is taken here from the women button's checked state rather than from the
            // gender field; the codes are the same, 0 for women and 1 for men.
            info.put("gender", "0");
        } else {
            info.put("gender", "1");
        }

        // BMI
        try {
            // Sends the bmi field as last updated by calculateBMI; getFamilyData in the line above
            // has just refreshed it when both height and weight are present.
            info.put("bmi", nf.format(bmi));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch views and show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the dialog shown in saveUserInfo before either outcome is handled.
            closeProgressDialog();
            if (msg.what == 2102) {

                Toast.makeText(FamilyEditActivity.this, "修改成员成功", Toast.LENGTH_SHORT).show();
                JSONObject object = (JSONObject) msg.obj;
                // 保存用户信息，头像图片索引
                FamilyDataBean familyData = getFamilyData();
                // The database and the application's copy are updated only after the server
                // accepts the change, so a failed save leaves local data as it was.
                db_mgr.updateFamilyMeb(familyData);
                KApplication.getSharedApplication().upateFamilyUser(familyData);
                onBackPressed();

            } else if (msg.what == 2103) {
                Toast.makeText(FamilyEditActivity.this, "修改成员失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: the header's left button goes back, the birthday opens a date
        // dialog, the head image opens the photo dialog and the save button saves.
        int _id = v.getId();
        if (tool.isClickLeft(_id)) {
            onBackPressed();
        } else if (_id == R.id.et_birthday) {
            Calendar c = Calendar.getInstance();
            Date date = new Date();
            // If the text is not yyyy-MM-dd, for example when it is empty, the parse fails and the
            // dialog opens at today's date.
            if (et_birthday != null && et_birthday.getText() != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    date = formatter.parse(et_birthday.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month is passed on
            // unchanged.
            c.setTime(date);
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(
                    this, this, mYear, mMonth, mDay);
            dialog.show();

        } else if (_id == R.id.iv_user_head) {
            Intent intent2 = new Intent(this, PhotoTakingDialog.class);
            intent2.putExtra("needCrop", true);
            // Request code 1579 is matched in onActivityResult to route the result to handlePhoto.
            startActivityForResult(intent2, 1579);
        } else if (_id == R.id.btn_save) {
            saveUserInfo();
            KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MEMBERS_SAVE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id instead of the checkedId argument; ids from other buttons
        // leave gender unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.shake_radio_one1:
                String str1 = btn_women.getText().toString();
                gender = 0;
                break;
            case R.id.shake_radio_two1:
                String str2 = btn_man.getText().toString();
                gender = 1;
                break;
        }
    }

    /**
     * 设置了生日事件
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Only the current year is read from c1, as the upper bound for the chosen year.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date());
        int sys_year = c1.get(Calendar.YEAR);

        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.YEAR, year);
        c2.set(Calendar.MONTH, month);
        c2.set(Calendar.DAY_OF_MONTH, day);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        age = calculateAge();
        // Years from 1902 to the current year are accepted. A later day within the current year
        // still passes, because only the year is checked.
        if (!(year >= 1902 && year <= sys_year)) {//非法日期
            Toast.makeText(this, R.string.k_account_age_tip, Toast.LENGTH_LONG).show();
        } else {
            // The zero-based month from the picker goes straight into Calendar.MONTH, so the
            // formatted text shows the month the user chose.
            et_birthday.setText(formatter.format(c2.getTime()));// 显示所选日期
        }

    }

    /**
     * 计算用户的BMI
     *
     * @param height 身高(cm)
     * @param weight 体重(kg)
     * @return 格式化后的BMI，参数无效时为空字符串
     */
    private String calculateBMI(int height, int weight) {
        String bmi = "";
        if (height > 0 && weight > 0) {
            // BMI is weight in kg divided by height in metres squared, cut down to a whole number
            // by the int cast, e.g. 170 cm and 65 kg give 65 / 2.89 = 22.49, so 22 and "22". The
            // assignment also stores it in the field bmi, which getUserInfo later sends as "bmi".
            bmi = nf.format(this.bmi = (int) ((1.0 * weight / (Math.pow(
                    (height / 100.0), 2)))));
        }
        // Returns the empty string when either argument is zero or negative, and the bmi field is
        // then left as it was.
        return bmi;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("handleActivityResult", "requestCode=" + requestCode
                +",resultCode="+resultCode);
        // A cancelled photo dialog returns no data and leaves the current photo in place.
        if (data == null) {
            return;
        }
        if (requestCode == 1579) {
            KLog.d("handleActivityResult", "handlePhoto");
            handlePhoto(data);
        }
    }

    /**
     * 计算用户年龄
     *
     * @return 年龄，生日格式不为 yyyy-MM-dd 时为 0
     */
    private int calculateAge() {
        String birthday = (et_birthday.getText()) + "";
        int userage = 0;
        // The year, month and day are read from fixed character positions 0–4, 5–7 and 8–10, so
        // any other 10-character text makes Integer.valueOf throw.
        if (birthday != null && birthday.length() == 10) {// 只处理 yyyy-MM-dd 格式
            int user_birth_year = Integer.valueOf(birthday.substring(0, 4));
            int user_birth_month = Integer.valueOf(birthday.substring(5, 7));
            int user_birth_day = Integer.valueOf(birthday.substring(8, 10));
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(new Date());
            int current_year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to compare it with the one-based month
            // in the text.
            int current_month = calendar.get(Calendar.MONTH) + 1;
            int current_day = calendar.get(Calendar.DAY_OF_MONTH);
            // For example, a birthday on day 12 of month 5, with today on day 11 of month 5, falls
            // in the equal-month branch and gives the year difference minus 1.
            if (current_month > user_birth_month) {// 出生月已经过了
                userage = current_year - user_birth_year;
            } else if (current_month == user_birth_month) {// 当前月就是出生月
                if (current_day >= user_birth_day) {// 当前日期已经到了或者过了生日
                    userage = current_year - user_birth_year;
                } else { // 当前日期没过生日
                    userage = current_year - user_birth_year - 1;
                }
            } else {// 出生月还没到
                userage = current_year - user_birth_year - 1;
            }
        }
        // A birthday in a future year gives a negative age, because nothing here clamps the
        // result.
        return userage;
    }
}
