/*
 * Drives QrCodeActivity end to end. An empty text gives no image, and typed text becomes a QR
 * bitmap that ZXing's reader decodes back to the same string. The scan button starts
 * CaptureActivity for a result, and the text that comes back is shown in a toast.
 */
package com.obvolia.musicalarm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvolia.musicalarm.AppTest;
import com.obvolia.musicalarm.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class QrCodeActivityTest extends AppTest {

	@Test
	public void typedTextBecomesAQrImageAndAScanResultShows() throws Exception {
		QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
		assertTrue(qr.onCreateOptionsMenu(new RoboMenu(qr)));
		ImageView image = (ImageView) qr.findViewById(R.id.imageQr);

		qr.findViewById(R.id.btnGenQr).performClick();
		// With the text box empty, generating leaves the image unset.
		assertNull(image.getDrawable());

		((EditText) qr.findViewById(R.id.editQrString)).setText("起床 7:30");
		qr.findViewById(R.id.btnGenQr).performClick();
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Reads every pixel as an ARGB int, the form RGBLuminanceSource takes, before decoding
		// with the plain QR reader.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		assertEquals("起床 7:30", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

		// The camera (the host's part) reads a code; its stand-in hands the text back.
		qr.findViewById(R.id.btnScanBarcode).performClick();
		Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The "result" extra supplies the scanned text, and the capture screen must end with
		// RESULT_OK.
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan.putExtra("result", "wake-up")).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// Hands the capture result back to QrCodeActivity, as the framework would on return.
		shadowOf(qr).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// The toast shows the scanned text after "result = ".
		assertEquals("result = wake-up", ShadowToast.getTextOfLatestToast());
	}
}
