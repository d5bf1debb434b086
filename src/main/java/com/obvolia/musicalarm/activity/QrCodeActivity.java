/*
 * Test screen for QR codes with two buttons. The scan button starts CaptureActivity for a result,
 * and a successful scan's "result" string is logged and shown in a toast. The generate button
 * encodes the text field into a 350-pixel QR bitmap with EncodingHandler and shows it in the image
 * view.
 */
package com.obvolia.musicalarm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.obvolia.musicalarm.R;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import java.io.UnsupportedEncodingException;

public class QrCodeActivity extends Activity {

	private static final String TAG = QrCodeActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_activity);
		
		//  扫描二维码测试
		Button scanBarCodeButton = (Button)this.findViewById(R.id.btnScanBarcode);
		scanBarCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(QrCodeActivity.this, CaptureActivity.class);
				// Request code 0 is not checked in onActivityResult, so any returned result is
				// handled the same way.
				startActivityForResult(openCameraIntent, 0);				
			}

		});
		
		// 生成二维码
		Button btnGenQr = (Button)this.findViewById(R.id.btnGenQr);
		btnGenQr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EditText editQrString = (EditText)findViewById(R.id.editQrString);
				String qrString = editQrString.getText().toString();
				try { 
					// Re-decodes the bytes from the platform default charset as UTF-8; a failure
					// only prints the exception and keeps the original string.
					qrString = new String(qrString.getBytes(), "UTF-8"); 
				} catch(UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// Empty input does nothing, leaving any previous QR image on screen.
				if (!qrString.equals("")) { 
					try {
						// 生成二维码图片
	                    Bitmap qrCodeBitmap = EncodingHandler.createQRCode(qrString, 350);
	                    
	                    ImageView imageQr = (ImageView)findViewById(R.id.imageQr);
	                    imageQr.setImageBitmap(qrCodeBitmap);
	                    
	                } catch (WriterException e) {
	                     // On an encoding failure, the image is cleared and a toast reports the
	                     // error.
	                     e.printStackTrace();
	                     ((ImageView)findViewById(R.id.imageQr)).setImageBitmap(null);
	                     Toast.makeText(QrCodeActivity.this, "生成二维码失败", Toast.LENGTH_LONG).show();
	                 }
	             }
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
		
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK is handled; a cancelled scan is ignored, and a missing "result" extra
    	// shows as "null".
    	if (resultCode == RESULT_OK) {  
             Bundle bundle = data.getExtras();  
             String scanResult = bundle.getString("result");
             Log.d(TAG, "result = " + scanResult);
             Toast.makeText(QrCodeActivity.this, "result = " + scanResult, Toast.LENGTH_LONG).show();
        }
    }


	
}
