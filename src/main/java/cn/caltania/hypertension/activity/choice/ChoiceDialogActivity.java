/*
 * Hosts the picker dialog. onCreate inflates the layout and hands its parent view and launching
 * intent to a ChoicePage. The ChoicePage calls returnValue when either button is pressed, and
 * returnValue sets the result and closes the activity.
 */
package cn.caltania.hypertension.activity.choice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.caltania.hypertension.R;

/**
 * 选择类型Activity
 */
public class ChoiceDialogActivity extends Activity implements ChoiceCallBack {
    private ChoicePage page;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel_picker);
        Intent intent=getIntent();
        LinearLayout ll_parent=(LinearLayout)findViewById(R.id.picker_dialog_parent);
        page=new ChoicePage(ll_parent,intent,this);

    }

    @Override
    public void returnValue(Intent intent) {
        // The launching intent is reused as the result, so its original extras travel back with
        // the chosen value, and the result code is the picker type.
        Intent result=getIntent();
        result.putExtra("PickerSelectValue",intent.getStringExtra("PickerSelectValue"));
        setResult(page.result_code,result);
        finish();

    }
}
