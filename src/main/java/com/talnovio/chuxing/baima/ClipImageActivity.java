/*
 * Passes a bitmap from the app's shared data into a clipping view and returns the cropped result
 * the same way. onCreate loads the image and clip size, and the OK button stores the crop under a
 * fixed key and sends that key back.
 */
package com.talnovio.chuxing.baima;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.talnovio.chuxing.application.AppActivity;
import com.widget.ClipImageView;

public class ClipImageActivity extends AppActivity implements
		OnClickListener {

	private ClipImageView imageHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		imageHead = (ClipImageView)findViewById(R.id.image_head);
		Intent intent = getIntent();

		// The image to clip is passed through the app's shared data under the name given in "Clip_Name"
		Object data = app.getSharedData(intent.getStringExtra("Clip_Name"));
		if (data instanceof Bitmap) {
			imageHead.setImageBitmap((Bitmap) data);
			// Each clip dimension keeps the view's current value when its extra is absent.
			imageHead.setmClipWidth(intent.getIntExtra("Clip_Width", imageHead.getClipWidth()));
			imageHead.setmClipHeight(intent.getIntExtra("Clip_Height", imageHead.getClipHeight()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:

			finish();
			break;
		case R.id.button_ok:
			
			Bitmap clipedImage = imageHead.getClipImage();			
			Intent intent = new Intent();
			if (clipedImage != null) {
				app.putSharedData("ClipImageActivity_Return", clipedImage);
				// The caller reads "return_name" to find which shared-data key holds the crop.
				intent.putExtra("return_name", "ClipImageActivity_Return");
				setResult(Activity.RESULT_OK, intent);
			} else {
				// A null crop still closes the screen, but with no key to read.
				setResult(Activity.RESULT_CANCELED, intent);
			}
			finish();
			break;
		default:
			break;
		}
	}
}
