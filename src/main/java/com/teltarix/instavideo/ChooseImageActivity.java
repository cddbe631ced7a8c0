/*
 * Shows pictures in a three-column grid and hands a tapped one to CropImageActivity. loadImages
 * fills the images list that the adapter wraps, then notifies the adapter. The list comes from the
 * JSON feed at the intent's "url" extra or, once the read-images permission is held, from
 * MediaStore. A tap gives the picture a local file, stores it in ChoosedImagesBucket and sends its
 * bucket position; a RESULT_OK reply redraws the grid.
 */
package com.teltarix.instavideo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.teltarix.instaflim.R;
import com.teltarix.instavideo.bean.Image;
import com.teltarix.instavideo.constant.ImageLoaderConstants;
import com.teltarix.instavideo.util.MyLog;
import com.loopj.android.http.FourTeamHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** A grid of the Instagram feed of the "url" extra, or else of the device's photos, to crop. */
public class ChooseImageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Android 13 moved picture reading to READ_MEDIA_IMAGES, so the permission is picked once by
	 * SDK level.
	 */
	private static final String PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
			? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

	private ArrayList<Image> images = new ArrayList<Image>();
	private ArrayAdapter<Image> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_image);
		// Each cell is a square a third of the screen wide, e.g. 360 px on a 1080 px wide screen.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		adapter = new ArrayAdapter<Image>(this, 0, images) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(ChooseImageActivity.this);
					imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Binds on every call, including for a recycled cell that still shows its earlier
				// position's picture.
				ImageLoaderConstants.imageLoader.displayImage(images.get(position).imagePath, imageView,
						ImageLoaderConstants.image_display_options);
				return imageView;
			}
		};
		GridView grid = findViewById(R.id.imageGrid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		loadImages();
	}

	protected void loadImages() {
		String url = getIntent().getStringExtra("url");
		// The feed path needs no permission. The photo path loads at once when the permission is
		// granted, or after onRequestPermissionsResult when it must be asked for.
		if (url != null) {
			FourTeamHttpClient.get(url, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					try {
						JSONArray data = response.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							// Feed items keep a null file and only the standard_resolution URL;
							// onItemClick later looks for the file in ImageLoader's disk cache.
							addImage(null, data.getJSONObject(i).getJSONObject("images")
									.getJSONObject("standard_resolution").getString("url"));
						}
					} catch (Exception e) {
						// A malformed item ends the loop, but the items added before it stay and
						// are shown.
						MyLog.e("feed: " + e);
					}
					adapter.notifyDataSetChanged();
				}
			});
		} else if (checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED) {
			loadPhotos();
		} else {
			requestPermissions(new String[] { PERMISSION }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a grant loads photos; a denial or an empty result, as from a cancelled request,
		// leaves the grid empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPhotos();
		}
	}

	private void loadPhotos() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		while (cursor.moveToNext()) {
			addImage(cursor.getString(0), "file://" + cursor.getString(0));
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}

	protected void addImage(String file, String path) {
		Image image = new Image();
		image.imageFile = file;
		image.imagePath = path;
		images.add(image);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Image image = images.get(position);
		if (image.imageFile == null) {
			// A feed picture is cropped from the file that ImageLoader cached on disk.
			File file = DiskCacheUtils.findInCache(image.imagePath, ImageLoaderConstants.imageLoader.getDiskCache());
			// A picture that isn't cached yet keeps a null file, and the lookup is tried again on
			// its next tap.
			image.imageFile = file == null ? null : file.getAbsolutePath();
		}
		Intent intent = new Intent(this, CropImageActivity.class);
		// Only the bucket position travels, under "chooseImagePostion"; each tap appends, so
		// tapping one picture twice gives two positions.
		intent.putExtra("chooseImagePostion", ChoosedImagesBucket.getInstance().add(image));
		startActivityForResult(intent, position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}
}
