/*
 * Shows a static health tips page by setting a fixed layout and module title, with no other
 * behavior.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.os.Bundle;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;

/**
 * 小贴士
 */
public class TipsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_label_layout);
		showModuleTitle("健康小贴士");
	}
}
