/*
 * Lets a logged-in user write a community question with a title, a body and an optional picture,
 * and submit it to the server. On API 23 and up, the add-image button first asks for camera and
 * storage permissions through AndPermission; below that it opens the picture dialog directly.
 * onActivityResult shows the photo taken or picked and sets isChangePhoto. The ask button checks
 * the input and starts a worker thread that posts the fields, plus a fixed upload file when
 * isChangePhoto is set. The thread sends the result back to mHander as a Message whose what code
 * marks success or failure, and mHander updates the UI and finishes on success.
 */
package cn.caltania.hypertension.community;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.community.util.CommunityUtil;
import cn.caltania.hypertension.community.util.HeadImageUtil;
import cn.caltania.hypertension.community.util.ImageTools;
import cn.caltania.hypertension.util.FileUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.ShowHintUtil;

import com.permission.Action;
import com.permission.AndPermission;
import com.permission.Permission;
import com.permission.Setting;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * mHander is an anonymous inner Handler, so it holds a reference to the activity; this annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class PostOneMsgActivity extends CommonActivity implements View.OnClickListener {

    private TextView title;
    private ImageView rightImg;
    private FrameLayout back;
    private TextView add_one, ask;
    /**
     * Path of the last captured or picked image, set in onActivityResult; it is logged and passed
     * to ImageTools.saveBefore, but the upload path is built separately.
     */
    private String photo_path;
    private EditText communityTitle, communityContent;
    private ImageView post_photo;
    /**
     * Decides whether the submit thread attaches the upload file; set in onActivityResult and read
     * from the worker thread.
     */
    private boolean isChangePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.community_ask);
            initResource();
            setOnClick();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initResource() {
        try {
            title = (TextView) findViewById(R.id.k_header_tv_title);
            title.setVisibility(View.VISIBLE);
            title.setText("提问");
            ask = (TextView) findViewById(R.id.ask);
            add_one = (TextView) findViewById(R.id.add_img);
            communityTitle = (EditText) findViewById(R.id.ask_title);
            communityContent = (EditText) findViewById(R.id.ask_content);
            post_photo = (ImageView) findViewById(R.id.post_img);

            back = (FrameLayout) findViewById(R.id.k_header_layout_return);
            rightImg = (ImageView) findViewById(R.id.k_header_iv_confirm);
            // The shared header's confirm icon is not used here; INVISIBLE hides it but keeps its
            // space in the layout.
            rightImg.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClick() {
        back.setOnClickListener(this);
        add_one.setOnClickListener(this);
        ask.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    /**
     * 点空白位置，关闭键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a down event is checked for hiding the keyboard; the down event is then dispatched
        // normally, so the tap still reaches its target view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹球被选中）
            View v = getCurrentFocus();

            if (CommunityUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other events skip the activity's own dispatch: they go straight to the window's view
        // tree and fall back to onTouchEvent if no view consumes them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }


    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.k_header_layout_return:
                    this.finish();
                    break;
                case R.id.add_img:
                    // Runtime permissions exist from API 23; on older versions they are granted at
                    // install, so the picture dialog opens at once.
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPermission("android.permission.CAMERA",
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE");
                    } else {
                        HeadImageUtil.showDialog(this, "添加图片");
                    }
                    break;
                case R.id.ask:
                    // The analytics event is logged before any check, so taps that are later
                    // rejected are counted too.
                    analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_new_question_confirm);
                    if (!NetUtils.getNetworkIsAvailable(getApplicationContext())) {
                        ShowHintUtil.showToast("请检查网络", getApplicationContext());
                        return;
                    }
                    final String titleText = communityTitle.getText().toString();
                    final String content = communityContent.getText().toString();
                    // Checks run in order: empty title, title over 30 chars, empty content,
                    // content over 1000 chars, and the first failure toasts and returns. For
                    // example, a 31-char title with empty content shows only the title-length
                    // message. length() counts UTF-16 chars.
                    if (titleText == null || titleText.isEmpty()) {
                        Toast.makeText(context, "标题不能为空，请输入标题！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (titleText.length() > 30) {
                        Toast.makeText(context, "您输入的标题过长，请少于30字！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (content == null || content.isEmpty()) {
                        Toast.makeText(context, "内容不能为空，请输入提问内容！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (content.length() > 1000) {
                        Toast.makeText(context, "您输入的内容过多，请少于1000字！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A null token means the user is not logged in, which leads to the toast in
                    // the else branch below.
                    final String token = LoginUtil.getToken();
                    if (token != null) {
                        if (NetUtils.getNetworkIsAvailable(this)) {
                            // The progress dialog opened here is closed by mHander once the thread
                            // reports back.
                            ShowHintUtil.showProgress("正在提交信息...", PostOneMsgActivity.this);
                            // The request runs off the main thread because Android forbids network
                            // I/O there; the result returns through mHander so the UI is only
                            // touched on the main thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    // URL is server base + "/" + the endpoint string resource,
                                    // with the token appended directly after it.
                                    String url = NetUtils.getServerUrl(getApplicationContext()) + "/" + context.getResources().getString(R.string.add_bbs_question) + (token == null ? "" : token);
                                    JSONObject respMsg = null;
                                    HashMap<String, String> values = new HashMap<String, String>();
                                    values.put("questionTitle", titleText);
                                    values.put("questionContent", content);
                                    // The attached file is always the fixed UPLOAD_IMAGE_FILE_NAME
                                    // under the external "comoncare" folder, not photo_path; null
                                    // means no image is sent.
                                    String path = isChangePhoto ? (Environment.getExternalStorageDirectory()
                                            + "/comoncare/"
                                            + HeadImageUtil.UPLOAD_IMAGE_FILE_NAME) : null;
                                    try {
                                        // If addBbsQuestion throws, respMsg stays null and is
                                        // still passed to isSuccessful and to the handler.
                                        respMsg = JsonUtil.addBbsQuestion(url, values, path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = new Message();
                                    msg.obj = respMsg;
                                    if (NetUtils.isSuccessful(respMsg)) {
                                        // mHander matches exactly these two what values, so they
                                        // must stay in step with handleMessage.
                                        msg.what = 0x13af;
                                    } else {
                                        msg.what = 0x13b0;
                                    }
                                    mHander.sendMessage(msg);
                                }
                            }.start();
                        }
                    } else {
                        Toast.makeText(context, "您还没有登录呢，请先登录再回复！", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On grant, the picture dialog opens. On denial, the settings dialog appears only if some
     * permission is permanently denied; otherwise nothing happens and the user can tap again.
     */
    private void requestPermission(String... permissions) {
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        HeadImageUtil.showDialog(PostOneMsgActivity.this, "添加图片");
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            showSettingDialog(context, permissions);
                        }
                    }
                })
                .start();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Settings opens the app's permission
     * page; Cancel finishes the whole activity and discards the typed question.
     */
    private void showSettingDialog(Context context, final List<String> permissions) {
        // The message is formatted with the readable names of the denied permissions.
        String message = context.getString(R.string.message_permission_always_failed, Permission.transformText(context, permissions));
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * When the user comes back from the settings page, the same three permissions are requested
     * again. If they are now granted the picture dialog opens; if they are still permanently
     * denied the settings dialog shows again.
     */
    private void setPermission() {
        AndPermission.with(this)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        if (Build.VERSION.SDK_INT >= 23) {
                            String[] permissions = {"android.permission.CAMERA",
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    "android.permission.READ_EXTERNAL_STORAGE"};
                            requestPermission(permissions);
                        } else {
                            HeadImageUtil.showDialog(PostOneMsgActivity.this, "添加图片");
                        }
                    }
                })
                .start();
    }

    /**
     * Created during field init on the main thread, so the no-arg Handler binds to the main looper
     * and handleMessage runs there.
     */
    private Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Success closes the progress dialog, toasts and finishes, returning to the
                // previous screen.
                if (msg.what == 0x13af) {
                    ShowHintUtil.closeProgressDialog();
                    JSONObject respMsg = (JSONObject) msg.obj;
                    Toast.makeText(context, "提交成功！", Toast.LENGTH_SHORT).show();
                    PostOneMsgActivity.this.finish();
                } else if (msg.what == 0x13b0) {
                    ShowHintUtil.closeProgressDialog();
                    JSONObject respMsg = (JSONObject) msg.obj;
                    // On failure with a null respMsg the dialog closes with no toast. Otherwise
                    // the requestStatus text is shown, or a fallback when that key is missing or
                    // empty, since optString returns "" for a missing key.
                    if (respMsg != null) {
                        String errormsg = respMsg.optString("requestStatus").isEmpty() ? "提交失败！"
                                : respMsg.optString("requestStatus");
                        Toast.makeText(context, errormsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On any result code other than these three, nothing changes.
        switch (requestCode) {

            // Request codes 10, 20 and 30 are camera, gallery and a bitmap returned in the extras.
            // A cancelled camera leaves the capture path as it was, so nothing is read from it.
            case 10:// 拍照返回
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    if (FileUtil.hasSDCard4ReadAndWrite()) {
                        // The camera writes to a fixed file, HeadImageUtil.IMAGE_FILE_NAME, at the
                        // external storage root, and that file is decoded here.
                        File picture = new File(Environment.getExternalStorageDirectory(),
                                HeadImageUtil.IMAGE_FILE_NAME);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // inSampleSize 2 halves width and height, so there are a quarter of the
                        // pixels; a 4000x3000 photo decodes as 2000x1500.
                        opts.inSampleSize = 2;
                        Bitmap tempMap = BitmapFactory.decodeFile(
                                picture.getAbsoluteFile().toString(), opts);
                        post_photo.setImageBitmap(tempMap);
                        post_photo.setVisibility(View.VISIBLE);
                        isChangePhoto = true;
                        add_one.setText("修改图片");

                        photo_path = picture.getAbsoluteFile().toString();
                        System.out.println("photo_path:" + photo_path);
                        // The flag that controls the upload is replaced by saveBefore's result, so
                        // the preview can stay visible while no image is attached. Camera calls
                        // pass false and no Uri; gallery calls pass true and the Uri.
                        isChangePhoto = ImageTools.saveBefore(this, photo_path, false, null);
                    } else {
                        Toast.makeText(context, "未找到SD卡，无法使用拍照功能", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // There is no resultCode check here; a pick with no data or no Uri changes nothing.
            case 20:
                try {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            ContentResolver resolver = getContentResolver();
                            try {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inSampleSize = 2;
                                // Reading through the ContentResolver works for content Uris that
                                // have no plain file behind them.
                                Bitmap bm = BitmapFactory.decodeStream(resolver.openInputStream(selectedImage), null, opts);
                                post_photo.setImageBitmap(bm);
                                post_photo.setVisibility(View.VISIBLE);
                                isChangePhoto = true;
                                add_one.setText("修改图片");

                                // For a content Uri, getPath is only the Uri's path part and not
                                // always a file path, which is why saveBefore also gets the Uri
                                // itself.
                                photo_path = selectedImage.getPath();
                                System.out.println("photo_path:" + photo_path);
                                isChangePhoto = ImageTools.saveBefore(this, photo_path, true, selectedImage);

                            } catch (FileNotFoundException e) {
                                Log.e("Exception", e.getMessage(), e);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 30:
                try {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        // The bitmap comes from the "data" extra and is cropped round; unlike the
                        // other two cases, it sets the flag directly without saveBefore and leaves
                        // the button text unchanged.
                        Bitmap photo = (Bitmap) extras.get("data");
                        Bitmap bm = HeadImageUtil.toRoundBitmap(photo);
                        post_photo.setImageBitmap(bm);
                        post_photo.setVisibility(View.VISIBLE);
                        isChangePhoto = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
