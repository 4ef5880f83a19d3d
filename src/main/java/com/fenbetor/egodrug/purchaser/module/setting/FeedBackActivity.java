/*
 * Collects feedback text and a contact string that is not checked, then posts them with a
 * timestamp through OutpatientApi.submitFeedback. initUi binds the three views and attaches the
 * submit handler. The request is sent only when the trimmed feedback is non-empty. The screen
 * closes only when the server returns code 1.
 */
package com.fenbetor.egodrug.purchaser.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

	private EditText feedbackEdit;	//建议反馈内容
	private EditText contactEdit;	//联系方式
	private Button submitButton;	//提交按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		showModuleTitle(R.string.feedback_title_level);

		initUi();
	}

	public void initUi(){

		feedbackEdit = (EditText) findViewById(R.id.feedback_value);
		contactEdit = (EditText)findViewById(R.id.edittxt_contact);
		submitButton = (Button)findViewById(R.id.button_feedback);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Trimming is done only for this check. The text sent below keeps its leading and
				// trailing spaces, and input that is only whitespace counts as empty.
				if ("".equals(feedbackEdit.getText().toString().trim())) {	//输入内容为空判断
					makeToast("请输入您的反馈意见");
				} else {

					Map<String,String> inMap = new HashMap<>();

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					// Local device time as 14 digits: a four-digit year, then month, day, 24-hour
					// hour, minute and second, two digits each.
					String date = dateFormat.format(new Date());
					inMap.put("feedbackDate", date);

					inMap.put("feedbackContent",feedbackEdit.getText().toString());
					inMap.put("phoneNumer", contactEdit.getText().toString());

					System.out.println(inMap);
					OutpatientApi.submitFeedback(inMap,new JsonResponseCallback(FeedBackActivity.this) {
						@Override
						public void onSuccess(ResponseEntity response) {
							// Any other code keeps the screen open and shows the server's message,
							// so the user can edit and retry.
							if(response.getReturnCode()==1){
								makeToast("提交成功，感谢您的反馈！");
								finish();
							}else{
								makeToast(response.getReturnMsg());
							}
						}
					});
				}
			}
		});
	}

}
