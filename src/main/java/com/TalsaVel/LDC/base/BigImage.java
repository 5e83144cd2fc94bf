/*
 * Full-screen viewer for the image whose URL arrives as the "url" extra. Universal Image Loader
 * fetches it, center() scales it to the screen width and centres it vertically, and onTouch then
 * moves it with one finger or scales and rotates it with two. At the start of each gesture the
 * image's matrix is copied into currentMatrix, and matrix is rebuilt from that copy on every move.
 * Offsets are therefore measured from the gesture's start rather than added up.
 */
package com.TalsaVel.LDC.base;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_big_image)
public class BigImage extends BaseActivity implements OnTouchListener {

	@ViewInject(R.id.iv)
	private ImageView imageView;
	@ViewInject(R.id.close)
	private ImageView close;
	private PointF startPoint = new PointF();

	/**
	 * 0 means no gesture; single and multi mark one- and two-finger gestures.
	 */
	private int mode = 0;
	private int single = 1;
	private int multi = 2;
	private Matrix matrix = new Matrix();
	private Matrix currentMatrix = new Matrix();
	private float startDistance;
	private float startRotation;
	private PointF midPoint;

	@Override
	public void init() {
		ImageLoader.getInstance().loadImage(
				getIntent().getStringExtra("url"),
				HZImageLoaderUtil.imageSize, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The failure image also stands in while loading.
						imageView.setImageResource(R.mipmap.load_fail);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						imageView.setImageBitmap(loadedImage);

						center(true, true, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						imageView.setImageResource(R.mipmap.load_fail);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						imageView.setImageResource(R.mipmap.load_fail);
					}
				});

		imageView.setOnTouchListener(this);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		/** 手指按下 */
		case MotionEvent.ACTION_DOWN:
			mode = single;
			currentMatrix.set(imageView.getImageMatrix());
			startPoint.set(event.getX(), event.getY());
			break;
		/** 第二个手指接触 */
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = multi;
			startDistance = getDistance(event);
			startRotation = getRotation(event);
			getMidPoint(event);
			currentMatrix.set(imageView.getImageMatrix());
			midPoint = getMidPoint(event);

			break;
		/** 手指滑动 */
		case MotionEvent.ACTION_MOVE:
			if (mode == single) {

				// Example: down at (100, 200) and now at (130, 180) moves the start matrix by (30,
				// -20).
				float translationX = event.getX() - startPoint.x;
				float translationY = event.getY() - startPoint.y;
				matrix.set(currentMatrix);
				matrix.postTranslate(translationX, translationY);

			} else if (mode == multi) {
				float endDistance = getDistance(event);
				float endRotate = getRotation(event);
				// Moves with the fingers 10 px apart or closer leave the matrix as it was.
				// Example: fingers 200 px apart at the start and 300 px now scale by 1.5 about the
				// start midpoint, and an angle going from 10 to 30 degrees rotates by 20.
				if (endDistance > 10f) {
					// 缩放

					float sclace = endDistance / startDistance;
					// 旋转
					float rotate = endRotate - startRotation;
					matrix.set(currentMatrix);
					matrix.postScale(sclace, sclace, midPoint.x, midPoint.y);
					matrix.postRotate(rotate, midPoint.x, midPoint.y);

				}
			}
			break;
		// Lifting either finger ends the gesture; the finger still down moves nothing until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:

			mode = 0;
			break;
		}
		imageView.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Uses pointers 0 and 1, so, like getDistance and getRotation, it is called only while two
	 * fingers are down.
	 */
	private PointF getMidPoint(MotionEvent event) {

		float midX = (event.getX(0) + event.getX(1)) / 2.0f;
		float midY = (event.getY(0) + event.getY(1)) / 2;
		return new PointF(midX, midY);

	}

	private float getDistance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);

	}

	/**
	 * Angle in degrees of the line from the second finger to the first, taken from atan2 and lying
	 * between -180 and 180.
	 */
	private float getRotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Example: a 1080 x 1920 screen and a 540 x 400 bitmap give bili1 = 2 and a scaled height of
	 * 800, so the image moves down by 960 - 400 = 560.
	 */
	private void center(boolean horizontal, boolean vertical, Bitmap bitmap) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		float bili1 = (float) ((double) dm.widthPixels / bitmap.getWidth());

		// Scaled about the top left corner, so the image spans the screen from its left edge.
		matrix.postScale(bili1, bili1);

		imageView.setImageMatrix(matrix);
		// Then down by half the room left above and below the scaled height.
		matrix.postTranslate(0, screenHeight / 2F - bitmap.getHeight() * bili1 / 2F);

		imageView.setImageMatrix(matrix);
	}

}
