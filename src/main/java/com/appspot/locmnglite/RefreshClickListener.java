/*
 * Starts voice input through the activity whenever the attached view is clicked. The clicked view
 * itself is never read.
 */
package com.appspot.locmnglite;

import android.view.View;

/**
 * クリックで距離を更新
 */
final class RefreshClickListener implements View.OnClickListener {

	final LocMngActivity activity;
	
	/**
	 * コンストラクタ
	 * @param activity 呼び出し元
	 */
	RefreshClickListener(final LocMngActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * クリックしたときの処理。
	 */
	public void onClick(View v) {
		LocMngActivity.startVoiceInput(this.activity);      // 音声入力
	}
	
}
