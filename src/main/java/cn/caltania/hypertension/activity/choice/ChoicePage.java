/*
 * Builds the picker dialog body inside a given parent view. It finds the single, double, date and
 * time pickers and reads the PickerNumberType and PickerNumberValue extras from the intent. It
 * then shows and presets the picker for that type, and the same type decides how the chosen value
 * is read back as a string. The OK and cancel buttons write PickerSelectValue into the same intent
 * and pass it to the ChoiceCallBack; cancel writes an empty string. result_code is set to the type
 * so the host can report which kind of value was picked.
 */
package cn.caltania.hypertension.activity.choice;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.util.DateUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

/**
 * 数据选择页面
 */
public class ChoicePage implements NumberPicker.OnValueChangeListener,
        NumberPicker.OnScrollListener, NumberPicker.Formatter,View.OnClickListener {

    private LinearLayout ll_single_picker;
    private LinearLayout ll_double_picker;
    private LinearLayout ll_date_picker;
    private LinearLayout ll_time_picker;
    private DatePicker date_picker;
    private TimePicker time_picker;
    /**
     * Set equal to numberType in initViews; the hosting activity uses it as its result code.
     */
    public int result_code;
    private String result_value;
    private View ll_add_pressure_container;
    private View parentView;
    private Intent intent;
    private ChoiceCallBack callback;

    //单字段数据选择器
    private NumberPicker single_picker;
    //双字段数据选择器
    private NumberPicker double_picker1, double_picker2;
    private TextView tv_split;

    private Integer[] values1 = null;
    private Integer[] values2 = null;
    /**
     * Taken from PickerNumberType, defaulting to 1000, which falls into the default 0–1000 single
     * picker; both initValues and getValue switch on it.
     */
    private int numberType;

    private TextView tv_select_title=null;

    /**
     * Views are built at once, so parentView must already hold the dialog layout and intent must
     * not be null.
     */
    public ChoicePage(View parentView, Intent intent, ChoiceCallBack callback) {
        this.parentView = parentView;
        this.intent=intent;
        this.callback=callback;
        initViews();
    }

    /**
     * Splits "120 / 80" with regex " / " into {120, 80}, or "62.5" with "\\." into {62, 5}. Empty
     * input, or fewer than two parts as with "72", gives {0, 0}. An empty part becomes -1 through
     * parseIntValue, so ".5" gives {-1, 5}.
     */
    private int[] splitDoubleValue(String regex, String value) {
        if(TextUtils.isEmpty(value)){
            return new int[]{0,0};
        }
        // String.split drops trailing empty strings, so "62." yields a single part and ends in {0,
        // 0}.
        String[] sourceStrArray = value.split(regex);
        if (sourceStrArray != null && sourceStrArray.length >= 2) {
            int value1 = parseIntValue(sourceStrArray[0]);
            int value2 = parseIntValue(sourceStrArray[1]);
            return new int[]{value1, value2};
        } else {
            return new int[]{0,0};
        }
    }

    /**
     * Returns -1 for null or empty text; other text goes to Integer.parseInt, which throws
     * NumberFormatException if it is not a whole number.
     */
    private int parseIntValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tv_select_title=(TextView)parentView.findViewById(R.id.tv_select_title);

        date_picker = (DatePicker) parentView.findViewById(R.id.date_picker);
        setDatePickerDividerColor(date_picker);
        ll_date_picker = (LinearLayout) parentView.findViewById(R.id.ll_date_picker);

        time_picker = (TimePicker) parentView.findViewById(R.id.time_picker);
        setTimePickerDividerColor(time_picker);
        // 24-hour mode keeps getCurrentHour in 0–23, the same range as the Calendar.HOUR_OF_DAY
        // value set into it later.
        time_picker.setIs24HourView(true);
        ll_time_picker = (LinearLayout) parentView.findViewById(R.id.ll_time_picker);

        single_picker = (NumberPicker) parentView.findViewById(R.id.single_num_picker);
        setNumberPickerDividerColor(single_picker);
        ll_single_picker = (LinearLayout) parentView.findViewById(R.id.ll_single_num_picker);

        // 初始化双字段数据选择器
        double_picker1 = (NumberPicker) parentView.findViewById(R.id.double_num_picker_1);
        double_picker2 = (NumberPicker) parentView.findViewById(R.id.double_num_picker_2);
        setNumberPickerDividerColor(double_picker1);
        setNumberPickerDividerColor(double_picker2);
        ll_double_picker = (LinearLayout) parentView.findViewById(R.id.ll_double_num_picker);
        tv_split = (TextView) parentView.findViewById(R.id.double_num_picker_split);

        numberType=intent.getIntExtra("PickerNumberType",1000);
        String number_value=intent.getStringExtra("PickerNumberValue");
        ll_add_pressure_container=parentView.findViewById(R.id.ll_add_pressure_container);
        // Copied here so the activity can return the type as its result code.
        result_code=numberType;

        // Runs after every picker field above has been looked up, since each branch of initValues
        // uses those fields.
        initValues(numberType,number_value);

        // Only these two buttons are registered, so the else branch of onClick means cancel.
        int[] btn_ids=new int[]{R.id.btn_ok,R.id.btn_cancel};
        for(int i=0;i<btn_ids.length;i++){
            parentView.findViewById(btn_ids[i]).setOnClickListener(this);
        }

    }

    /**
     * Makes the container for the given type visible, sets its title and picker ranges, then
     * presets it from number_value. Bounds are set before setValue so the value is placed against
     * the new range.
     */
    private void initValues(int numberType,String number_value){
        switch(numberType){
            case 1001:
                tv_select_title.setText("请输入血压");
                ll_double_picker.setVisibility(View.VISIBLE);
                ll_add_pressure_container.setVisibility(View.VISIBLE);

                // " / " matches the separator getValue writes, so a value returned earlier is
                // parsed back into the two pickers.
                int[] numbers = this.splitDoubleValue(" / ", number_value);

                double_picker1.setMaxValue(255);
                double_picker1.setMinValue(40);
                double_picker1.setValue(numbers[0]);

                double_picker2.setMaxValue(254);
                double_picker2.setMinValue(40);
                double_picker2.setValue(numbers[1]);

                tv_split.setText(" / ");
                break;
            case 1002:
                tv_select_title.setText("请输入心率");
                ll_single_picker.setVisibility(View.VISIBLE);

                single_picker.setMaxValue(200);
                single_picker.setMinValue(10);
                single_picker.setValue(parseIntValue(number_value));
                break;
            case 1003:
                tv_select_title.setText("体重设置");
                ll_double_picker.setVisibility(View.VISIBLE);

                int[] numbers1 = this.splitDoubleValue("\\.", number_value);

                double_picker1.setMaxValue(900);
                double_picker1.setMinValue(5);
                // A non-positive first part, such as -1 from ".5" or 0 from "62.", falls back to
                // 60. The decimal digit falls back to 5 only for -1, so "62." shows 60.0 and ".5"
                // shows 60.5.
                double_picker1.setValue(numbers1[0]>0?numbers1[0]:60);


                double_picker2.setMaxValue(9);
                double_picker2.setMinValue(0);
                double_picker2.setValue(numbers1[1]>=0?numbers1[1]:5);


                tv_split.setText(".");
                break;
            case 1004:
                tv_select_title.setText("日期设置");
                ll_date_picker.setVisibility(View.VISIBLE);

                Calendar calendar=Calendar.getInstance();
                calendar.setTime(DateUtil.getDateFromString(number_value));
                // Calendar.MONTH is zero-based like DatePicker's month, so it is passed without
                // adjustment.
                date_picker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
                break;
            case 1005:
                tv_select_title.setText("时间设置");
                ll_time_picker.setVisibility(View.VISIBLE);

                Calendar calendar_time=Calendar.getInstance();
                calendar_time.setTime(DateUtil.getTimeFromString(number_value));
                time_picker.setCurrentHour(calendar_time.get(Calendar.HOUR_OF_DAY));
                time_picker.setCurrentMinute(calendar_time.get(Calendar.MINUTE));

                break;
            default:
                tv_select_title.setText("请输入数值");
                ll_single_picker.setVisibility(View.VISIBLE);

                single_picker.setMaxValue(1000);
                single_picker.setMinValue(0);
                single_picker.setValue(parseIntValue(number_value));
                // The listeners and formatter are attached only in the default case, and each of
                // them only logs.
                single_picker.setOnScrollListener(this);
                single_picker.setOnValueChangedListener(this);
                single_picker.setFormatter(this);
                break;
        }
    }

    /**
     * Builds the result from the visible picker in the form initValues parses back: "120 / 80" for
     * 1001, "62.5" for 1003, a plain number for 1002 and the default, and DateUtil strings for
     * date and time. The string is also kept in result_value.
     */
    private String getValue(){
        switch(numberType){
            case 1001:
                // Clearing focus first makes each picker commit a number still being typed in its
                // text field before getValue reads it.
                double_picker1.clearFocus();
                double_picker2.clearFocus();
                result_value = double_picker1.getValue() + " / " + double_picker2.getValue();
                break;
            case 1002:
                single_picker.clearFocus();
                result_value = "" + single_picker.getValue();
                break;
            case 1003:
                double_picker1.clearFocus();
                double_picker2.clearFocus();
                result_value=double_picker1.getValue()+"."+double_picker2.getValue();
                break;
            case 1004:
                date_picker.clearFocus();
                // DatePicker.getMonth is zero-based and is passed to DateUtil unchanged.
                result_value=DateUtil.getDateString(date_picker.getYear(),date_picker.getMonth(),date_picker.getDayOfMonth());
                break;
            case 1005:
                time_picker.clearFocus();
                result_value=DateUtil.getTimeString(time_picker.getCurrentHour(),time_picker.getCurrentMinute());
                break;
            default:
                single_picker.clearFocus();
                result_value="" + single_picker.getValue();
                break;
        }

        return result_value;
    }

    @Override
    public void onClick(View v) {
        // OK sends the value only when a callback exists; the cancel branch sends an empty
        // PickerSelectValue.
        if(v.getId()==R.id.btn_ok){
            if(callback!=null){
                intent.putExtra("PickerSelectValue",getValue());
                callback.returnValue(intent);
            }
        }else{
            intent.putExtra("PickerSelectValue", "");
            callback.returnValue(intent);
        }
    }

    @Override
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        KLog.p("格式化数据:"+value);
        return tmpStr;
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        String state = "";
        switch (scrollState) {
            case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
                state = "IDLE......";
                KLog.p(state);
                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                state = "SCROLL.....";
                KLog.p(state);
                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
                state = "FLING.....";
                KLog.p(state);
                break;
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            KLog.p("原来的值 " + oldVal + "--新值: " + newVal);
    }

    /**
     * Recolours the dividers of the NumberPickers inside a DatePicker. It walks to the first
     * child, then to that child's first child, and applies the colour to every NumberPicker among
     * that group's children. If either level is not a ViewGroup, it returns without changes.
     */
    private void setDatePickerDividerColor(DatePicker datePicker) {
        View llFirst = datePicker.getChildAt(0);
        if (!(llFirst instanceof ViewGroup)) {
            return;
        }

        // 获取 mSpinners
        View spinnersView = ((ViewGroup) llFirst).getChildAt(0);
        if (!(spinnersView instanceof ViewGroup)) {
            return;
        }
        ViewGroup mSpinners = (ViewGroup) spinnersView;

        // 获取 NumberPicker
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            Object np = mSpinners.getChildAt(i);
            if (np instanceof NumberPicker) {
                setNumberPickerDividerColor((NumberPicker) np);
            }
        }

    }

    /**
     * Same walk as setDatePickerDividerColor, applied to the NumberPickers inside a TimePicker.
     */
    private void setTimePickerDividerColor(TimePicker timePicker) {
        View llFirst = timePicker.getChildAt(0);
        if (!(llFirst instanceof ViewGroup)) {
            return;
        }

        // 获取 mSpinners
        View spinnersView = ((ViewGroup) llFirst).getChildAt(0);
        if (!(spinnersView instanceof ViewGroup)) {
            return;
        }
        ViewGroup mSpinners = (ViewGroup) spinnersView;

        // 获取 NumberPicker
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            Object np = mSpinners.getChildAt(i);
            if (np instanceof NumberPicker) {
               setNumberPickerDividerColor((NumberPicker) np);
            }
        }

    }

    /**
     * Replaces the private mSelectionDivider drawable of a NumberPicker by reflection with a
     * ColorDrawable of R.color.gray_line_one. If the field is missing or inaccessible, the stack
     * trace is printed and the default divider stays.
     */
    private void setNumberPickerDividerColor(NumberPicker number) {

        new HashSet<String>() {
            {
                add("");
            }
        };
        new HashSet<>(Arrays.asList("a", "b"));
        try {
            // 通过反射替换分割线颜色
            Field pf = NumberPicker.class.getDeclaredField("mSelectionDivider");
            pf.setAccessible(true);
            pf.set(number, new ColorDrawable(parentView.getResources().getColor(R.color.gray_line_one)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
