// Stand-in for the zxing camera scanner Activity: it cannot scan; it finishes at once with RESULT_OK,
// handing back as "result" whatever "result" extra it was started with.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("result", getIntent().getStringExtra("result"));
		setResult(RESULT_OK, data);
		finish();
	}
}
