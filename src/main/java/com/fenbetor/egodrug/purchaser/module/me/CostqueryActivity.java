/*
 * Lets the user pick a start and end date for a consumption query and hands them back to the
 * caller as result extras. initViews fills both fields from the range saved in UserSession, or
 * shows "--" as the start and today as the end when none is saved. Tapping a field opens a wheel
 * dialog seeded from that field's date. Confirm requires a chosen start that is not after the end,
 * then saves the range, returns it and finishes. Clear empties the saved range and sets an empty
 * startDate result without closing. All dates are strings in one pattern, formatted and parsed by
 * dateFormat.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.widget.wheel.DatePickerWheel;
import com.fenbetor.egodrug.purchaser.utils.ScreenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CostqueryActivity extends BaseActivity implements View.OnClickListener{

	EditText startDateEdit;
	EditText endDateEdit;
	Button confirmButton;
	Button clearButton;
	private DatePickerWheel wheelPicker;
	/**
	 * Formats and parses every date string on this screen, including the ones stored through
	 * UserSession.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy年MM月dd日");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cost_query);
		
        initViews();
	}

	private void initViews() {
		TextView title=(TextView) findViewById(R.id.module_title);
		title.setText("选择消费日期");
		title.setTextColor(Color.rgb(84, 84,84));
		LinearLayout backbt=(LinearLayout) findViewById(R.id.top_left_value);
		// With the back control hidden, the top-right cancel button closes the screen through
		// topRightTwoClick without saving.
		backbt.setVisibility(View.INVISIBLE);		
		Button cancelbt=(Button) findViewById(R.id.top_right_two_btn);
		cancelbt.setText("取消");
		cancelbt.setVisibility(View.VISIBLE);	
		
		startDateEdit=(EditText) findViewById(R.id.edit_Time_name);
		startDateEdit.setOnClickListener(this);
		
		endDateEdit=(EditText) findViewById(R.id.edit_Time_name1);
		endDateEdit.setOnClickListener(this);
		
		// Index 0 is the start and 1 the end; an empty start means no range is saved, as written
		// by the clear button.
		String[] recordDates = UserSession.getInstance().getDateRange();
	    if (recordDates[0].equals("")){
	    	// "--" marks an unset start date; the start picker and the confirm button both test
	    	// for this exact text.
	    	startDateEdit.setText("--");
	    	Calendar ca=Calendar.getInstance();
	    	Date curDate=ca.getTime();
	    	String str=dateFormat.format(curDate);
	    	endDateEdit.setText(str);
	    }else{
	    	startDateEdit.setText(recordDates[0]);
	    	endDateEdit.setText(recordDates[1]);
	    }
	    
	    clearButton=(Button) findViewById(R.id.button_clear);
		clearButton.setOnClickListener(this);
		
		confirmButton=(Button) findViewById(R.id.button_setpwd_btn);
		confirmButton.setOnClickListener(this);
	}
	
    @Override
    public void topRightTwoClick(View v) {
    	finish();
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case  R.id.edit_Time_name:
			   //选择器
			    LayoutInflater inflater = LayoutInflater.from(mContext);  
				View timepickerview = inflater.inflate(R.layout.timepicker, null);  
				wheelPicker = new DatePickerWheel(timepickerview);  
				wheelPicker.screenWidth = ScreenUtils.getScreenWidth(mContext);
				String time=startDateEdit.getText().toString();
				if (time.equals("--")){
					// With no start chosen, the picker opens one month before today.
					Calendar ca=Calendar.getInstance();
					ca.add(Calendar.MONTH, -1);
					Date lastmonth=ca.getTime();
					time=dateFormat.format(lastmonth);
				}
				
				Calendar calendar=Calendar.getInstance();
		    	// Text that fails the strict check leaves calendar at now, so the wheel opens on
		    	// today.
		    	if (isDate(time, "yyyy年MM月dd日")) {    
		    		try {
		    			calendar.setTime(dateFormat.parse(time));
		    		} catch (ParseException e) {
		    			e.printStackTrace();
		    		}
		    	}
		    	
				int year=calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based (January is 0) and is passed to setDate unchanged.
				int month=calendar.get(Calendar.MONTH);
				int day=calendar.get(Calendar.DAY_OF_MONTH);
				wheelPicker.setDate(year, month, day);
				
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext);  
				builder.setTitle("选择时间")
                .setView( timepickerview )  
                .setPositiveButton( "确定", new DialogInterface.OnClickListener() {  
                  
                   @Override  
                public void onClick( DialogInterface dialog , int which) {  
                    // The picker's text is stored as it is; confirm later parses it with
                    // dateFormat.
                    startDateEdit.setText(wheelPicker.getDate());
                }  
            })  
                 .setNegativeButton( "取消", new DialogInterface.OnClickListener() {  
                 
                   @Override  
                public void onClick( DialogInterface dialog , int which) {  
                }  
            }).show();
			break;
		case R.id.edit_Time_name1:
			 //选择器
		    LayoutInflater inflaterc = LayoutInflater.from(mContext);  
			View timepickerviewc = inflaterc.inflate(R.layout.timepicker, null);  
			// The field is replaced on each tap, so the positive-button listener reads the picker
			// of the dialog just shown.
			wheelPicker = new DatePickerWheel(timepickerviewc);  
			wheelPicker.screenWidth = ScreenUtils.getScreenWidth(mContext);
			String timec=endDateEdit.getText().toString();
			Calendar calendarc=Calendar.getInstance();
	    	// Unlike the start field there is no "--" fallback; text that fails the check opens
	    	// the picker on today.
	    	if (isDate(timec, "yyyy年MM月dd日")) {    
	    		try {
	    			calendarc.setTime(dateFormat.parse(timec));
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    	
			int yearc=calendarc.get(Calendar.YEAR);
			int monthc=calendarc.get(Calendar.MONTH);
			int dayc=calendarc.get(Calendar.DAY_OF_MONTH);
			wheelPicker.setDate(yearc, monthc, dayc);
			
			AlertDialog.Builder builderc=new AlertDialog.Builder(mContext);  
			builderc.setTitle("选择时间")
            .setView( timepickerviewc )  
             .setPositiveButton( "确定", new DialogInterface.OnClickListener() {  
               
               @Override  
            public void onClick( DialogInterface dialog , int which) {  
                endDateEdit.setText(wheelPicker.getDate());
            }  
        })  
             .setNegativeButton( "取消", new DialogInterface.OnClickListener() {  
             
               @Override  
            public void onClick( DialogInterface dialog , int which) {  
            }  
        }).show();
			
			break;
		case R.id.button_clear:
			//保存
			UserSession.getInstance().saveDateRange("",""); 	    
	    	startDateEdit.setText("--");
			// The launching intent is reused as the result, and the screen stays open.
			Intent resultIntent=getIntent();
	    	resultIntent.putExtra("startDate", "");
			setResult(RESULT_OK,resultIntent);		
		break;
		case R.id.button_setpwd_btn:
			//保存
			String fDateString=startDateEdit.getText().toString();
			String tDateString=endDateEdit.getText().toString();
			// An unset start stops confirm here, before any parsing.
			if (fDateString.equals("--")){
				Toast.makeText(this, "请选择日期!", Toast.LENGTH_LONG).show();
				break;
			}
			Date fromDate,toDate;
			try {
				// A ParseException on either field is only printed, so the screen stays open with
				// no message.
				fromDate = dateFormat.parse(fDateString);
				toDate = dateFormat.parse(tDateString);
				// Equal dates pass, since after() is false for the same instant.
				if (fromDate.after(toDate)){
					Toast.makeText(this, "开始日期不能晚于截止日期，请重新选择日期范围.", Toast.LENGTH_LONG).show();
				} else {
					UserSession.getInstance().saveDateRange(fDateString,tDateString);
					Intent intent=getIntent();
					intent.putExtra("startDate", fDateString);
					intent.putExtra("endDate", tDateString);
					setResult(RESULT_OK,intent);					
					finish();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
    /**
     * Returns true only for non-empty input that parses under a non-lenient formatter with the
     * given pattern; for example a month of 13 fails instead of rolling into the next year.
     */
    public boolean isDate(String str_input,String rDateFormat){    
        boolean isSuccess=false;
        if(!StringUtil2.isEmpty(str_input))
        {
	        SimpleDateFormat formatter = new SimpleDateFormat(rDateFormat);    
	        formatter.setLenient(false);    
	        try{    
	            // Formatting the parsed date throws nothing new; only parse success sets the
	            // result.
	            formatter.format(formatter.parse(str_input));    
	            isSuccess=true;    
	        }catch(Exception e){    
	        }    
        }
        return isSuccess;    
    } 
}
