/*
 * Shows one chosen image in a square, zoomable frame and, on accept, crops the part inside the
 * frame out of the decoded source bitmap, saves it as a JPEG in internal storage and points the
 * chosen Image at the new file. The first matrix-change callback records the image's fitted
 * display rect and the ratio of bitmap pixels to display pixels. accept compares the current
 * display rect with that baseline to get the crop in fitted-image units, and cropBitmap scales it
 * to bitmap pixels. setImage must run after layout, once the frame has been made square.
 */
package com.teltarix.instavideo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltarix.instaflim.R;
import com.teltarix.instavideo.bean.Image;
import com.teltarix.instavideo.util.BitmapTool;
import com.teltarix.instavideo.util.CropImageFileCache;
import com.teltarix.instavideo.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CropImageActivity extends BaseActivity{

    private PhotoViewAttacher attacher;
	private Bitmap bitmapSource;
	private Image image;
	
	private int imageIndex;
	private float bitmapScale=0;
	private RectF rectFStart;
	private ImageView photoView;
	private float rectFStartLeft=0,rectFStartTop=0,rectFStartWidth=0,rectFStartHeight=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		
		// Position of the image to crop in ChoosedImagesBucket; the crop result is written back
		// into that same Image object.
		imageIndex=(Integer)this.getIntent().getExtras().get("chooseImagePostion");
		
		photoView=findViewById(R.id.photoView);
		// Posting waits for layout so getWidth is non-zero; both sides are then set to that width,
		// giving a square crop frame.
		photoView.post(new Runnable() {
			
			@Override
			public void run() {
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
						photoView.getWidth(),photoView.getWidth());
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				photoView.setLayoutParams(layoutParams);
				// Runs only after the frame is resized, so the first fitted rect the attacher
				// reports matches the square frame.
				setImage();
			}
		});
	}

	private void setImage(){
		image=ChoosedImagesBucket.getInstance().getImage(imageIndex);
		bitmapSource=BitmapTool.decodeFile(CropImageActivity.this, image.imageFile);
		// If decoding fails, no attacher is made; accept then throws, and its catch reports a
		// cancel.
		if (null!=bitmapSource) {
			BitmapDrawable drawable = new BitmapDrawable(bitmapSource);
			attacher = new PhotoViewAttacher(photoView);
			attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
			attacher.setOnMatrixChangeListener(new MatrixChangeListener());
			photoView.setImageDrawable(drawable);
		}
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();
		}
		// Returning false leaves every key unconsumed, including back after finish has been
		// called.
		return false;
	}
	
	@SuppressLint("NewApi") 
	/**
	 * 裁剪图片
	 * @param v
	 */
	public void accept(View v){
		try{
			RectF rectFEnd = attacher.getDisplayRect();
			float currentScale =attacher.getScale();
			float leftStart = 0f, topStart = 0f, widthStart = 0f, heightStart=0f;
			// Crop is computed in fitted-image units. Example: a landscape image fitted into a
			// 1000 px frame is 1000x500 at top 250. Zoomed 2x and panned to left -500, top 0, the
			// second branch gives left (0+500)/2=250, top 0, width 1000/2=500, height 500.
			if (rectFEnd.left >= 0 || rectFEnd.top >= 0) {
				if (rectFEnd.left >= 0) {
					leftStart = 0f;
					topStart = (rectFStartTop - rectFEnd.top) / currentScale;
					widthStart = rectFStartWidth;
					heightStart = rectFStartHeight  / currentScale;
				}
				if (rectFEnd.top >= 0) {
					leftStart = (rectFStartLeft - rectFEnd.left) / currentScale;
					topStart = 0f;
					heightStart = rectFStartHeight;
					widthStart = rectFStartWidth / currentScale;
				}
			} else {
				leftStart = -rectFEnd.left / currentScale;
				topStart = -rectFEnd.top / currentScale;
				if (rectFStartHeight > rectFStartWidth) {
					widthStart = rectFStartWidth - leftStart - (rectFEnd.right - rectFStartHeight)/ currentScale;
					heightStart = widthStart;
				} else {
					heightStart = rectFStartHeight - topStart - (rectFEnd.bottom - rectFStartWidth)/ currentScale;
					widthStart = heightStart;
				}
			}
			saveBitmap(cropBitmap(leftStart,topStart,widthStart,heightStart));
			setResult(RESULT_OK);
			finish();
		}catch(Exception e){
			setResult(RESULT_CANCELED);
			finish();
		}
	}


	/**
	 * 裁剪图片
	 * @param leftStart 起始位置坐标
	 * @param topStart 起始位置坐标
	 * @param widthStart 裁剪后的w
	 * @param heightStart 裁剪后的h
	 * @return
	 */
	private Bitmap cropBitmap(float leftStart, float topStart,
			float widthStart, float heightStart) {
		// bitmapScale turns fitted display units into source pixels; each value is truncated
		// toward zero.
		int left=(int)(bitmapScale * leftStart);
		int top=(int)(bitmapScale * topStart);
		int width=(int)(bitmapScale * widthStart);
		int height=(int)(bitmapScale * heightStart);
		// A region past the bitmap's bounds throws here; accept catches it and cancels.
		return Bitmap.createBitmap(bitmapSource, left, top, width, height);
	}
	
	
	//保存至应用内部存储
	private void saveBitmap(Bitmap bitm){

		ByteArrayOutputStream tempByte = new ByteArrayOutputStream();
		bitm.compress(Bitmap.CompressFormat.JPEG, 100, tempByte);
		InputStream isBm = new ByteArrayInputStream(tempByte
				.toByteArray());//转化为输入流

		Utility mUtility = new Utility(this);
		// The current time in milliseconds is the file name, so each crop gets its own name.
		String imageName=System.currentTimeMillis()+"";
		mUtility.saveCropImgFileToAppInternalStorage(isBm,imageName);
		
		// The saved file is found again through the crop cache under the same name to get its
		// absolute path.
		CropImageFileCache fileCache=new CropImageFileCache(this);
		File saveFile = fileCache.getFile(imageName);
		String filePath=saveFile.getAbsolutePath();
		image.imageFile=filePath;
		image.imagePath="file://"+filePath;
		// The crop is already compressed into bytes, so its pixel memory can be freed.
		bitm.recycle();
	}
	
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			// Only the first callback is kept, so the baseline is the fitted rect before any user
			// zoom or pan.
			if(null==rectFStart){
				rectFStart = rect;
				// Example: a 3000 px wide bitmap fitted to 1000 display px gives a scale of 3.
				bitmapScale = bitmapSource.getWidth()/ rectFStart.width(); 
				rectFStartLeft = rectFStart.left;
				rectFStartTop = rectFStart.top;
				rectFStartWidth=rectFStart.width();
				rectFStartHeight=rectFStart.height();
			}
		}

	}
	

}
