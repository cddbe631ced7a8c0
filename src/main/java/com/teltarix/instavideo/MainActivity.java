/*
 * Home screen that shows either the signed-in Instagram user or a login entry, and starts image
 * picking and editing. The access token is kept in shared preferences; onCreate and initLoginView
 * choose the layout from it, and getUserInstagramInfo shows the cached name and avatar, then
 * refreshes them from the API. Login runs in an embedded WebView with the OAuth token flow: the
 * WebViewClient watches for the redirect URL, takes the token from the fragment and messages
 * mHandler, which clears cookies and rebuilds the login view. toEdit copies bundled raw resources
 * into internal storage before opening the editor.
 */
package com.teltarix.instavideo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarix.instaflim.R;
import com.teltarix.instavideo.bean.Image;
import com.teltarix.instavideo.constant.ImageLoaderConstants;
import com.teltarix.instavideo.data.MySharedPreferencesEdit;
import com.teltarix.instavideo.util.MyLog;
import com.teltarix.instavideo.util.Utility;
import com.teltarix.instavideo.view.RemoveAllDialog;
import com.loopj.android.http.FourTeamHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * Cleared by checkInstagram and sent as the "insta" extra when mHandler gets message 2.
	 */
	private ArrayList<Image> urlList = new ArrayList<Image>();

	private RelativeLayout loginView;
	private WebView loginWebView;

	/**
	 * In-memory copy of the token; reloaded from preferences in onCreate and checkInstagram, and
	 * set from the login redirect.
	 */
	private String token;
	private ProgressDialog pDialog;
	private RelativeLayout loginInstagramLayout;
	private RelativeLayout loginOutLayout;
	private ImageButton signOutText;

	private TextView userNameText;
	private ImageView userLogoImage;
	private RelativeLayout instagramLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Not cancelable by the user; only the message-2 path dismisses it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loding data...");
		pDialog.setCancelable(false);

		TextView mainNameText = findViewById(R.id.mainNameText);
		// One typeface loaded from assets is shared by every text view below.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"HelveticaNeueLTPro-ThEx.otf");
		mainNameText.setTypeface(tf);

		TextView mainDescText = findViewById(R.id.mainDescText);
		mainDescText.setTypeface(tf);

		TextView instagramText = findViewById(R.id.instagramText);
		instagramText.setTypeface(tf);

		TextView photoLibraryText = findViewById(R.id.photoLibraryText);
		photoLibraryText.setTypeface(tf);
		signOutText = findViewById(R.id.signOutText);

		userNameText = findViewById(R.id.userNameText);
		userNameText.setTypeface(tf);
		userLogoImage = findViewById(R.id.userLogoImage);
		//判断是否登录过ins
		token = MySharedPreferencesEdit.getInstancePublic(this).getTokenID();

		loginOutLayout = findViewById(R.id.loginOutLayout);
		instagramLayout = findViewById(R.id.instagramLayout);
		loginInstagramLayout = findViewById(R.id.loginInstagramLayout);
		// A non-empty stored token shows the signed-in layout and starts the profile refresh.
		if (token != null && token.length() > 0) {
			loginOutLayout.setVisibility(View.VISIBLE);
			instagramLayout.setVisibility(View.INVISIBLE);
			getUserInstagramInfo();

		} else {
			loginOutLayout.setVisibility(View.INVISIBLE);
			instagramLayout.setVisibility(View.VISIBLE);
		}
		signOutText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final RemoveAllDialog dialog=new RemoveAllDialog(MainActivity.this);
				dialog.setTitle(getString(R.string.logout_instagram));
				dialog.setDialogEvent(new RemoveAllDialog.DialogEvent() {
					
					@Override
					public void yes() {
						// Sign-out clears the token, name and avatar URL in preferences and
						// switches back to the login entry.
						MySharedPreferencesEdit.getInstancePublic(MainActivity.this).setTokenID(null);
						MySharedPreferencesEdit.getInstancePublic(MainActivity.this).setUserInstagramName(null);
						MySharedPreferencesEdit.getInstancePublic(MainActivity.this).setUserInstagramLogoUrl(null);
						
						loginOutLayout.setVisibility(View.INVISIBLE);
						instagramLayout.setVisibility(View.VISIBLE);
						dialog.dismiss();
					}
					
					@Override
					public void no() {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

	}

	private void getUserInstagramInfo() {
		//先设置本地的吧
		if(MySharedPreferencesEdit.getInstancePublic(this).getUserInstagramName()!= null && MySharedPreferencesEdit.getInstancePublic(this).getUserInstagramName().length() >0){
			userNameText.setText(MySharedPreferencesEdit.getInstancePublic(this).getUserInstagramName());
		}
		if(MySharedPreferencesEdit.getInstancePublic(this).getUserInstagramLogoUrl()!= null && MySharedPreferencesEdit.getInstancePublic(this).getUserInstagramLogoUrl().length() >0){
			ImageLoaderConstants.imageLoader.displayImage(MySharedPreferencesEdit.getInstancePublic(this).getUserInstagramLogoUrl(), userLogoImage, ImageLoaderConstants.image_display_options);
		}
		RequestParams params	= new RequestParams();
		params.put("access_token", token);
		// Fetches the signed-in user's profile with the token as the access_token parameter. Name
		// and avatar are updated, in both the view and preferences, only when they differ from the
		// cached values. A JSON error is printed and the cached values stay.
		FourTeamHttpClient.get("https://api.instagram.com/v1/users/self/", params, new JsonHttpResponseHandler() {
						
								@Override
							public void onStart() {
								super.onStart();
							}
							@Override
							public void onSuccess(int statusCode, JSONObject response) {
								MyLog.e("response:"+response);
								try {
									JSONObject data=response.getJSONObject("data");
									String username=data.getString("username");
									if(!username.equals(MySharedPreferencesEdit.getInstancePublic(MainActivity.this).getUserInstagramName())){
										MySharedPreferencesEdit.getInstancePublic(MainActivity.this).setUserInstagramName(username);
										userNameText.setText(username);
									}
									String profile_picture=data.getString("profile_picture");
									if(!profile_picture.equals(MySharedPreferencesEdit.getInstancePublic(MainActivity.this).getUserInstagramLogoUrl())){
										ImageLoaderConstants.imageLoader.displayImage(profile_picture, userLogoImage,ImageLoaderConstants.image_display_options);
										MySharedPreferencesEdit.getInstancePublic(MainActivity.this).setUserInstagramLogoUrl(profile_picture);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								
								
								super.onSuccess(statusCode, response);
							}
							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								
								}
						});
	}


	public void choosePhoto(View v) {

		Intent intent = new Intent(this, ChooseImageActivity.class);
		startActivity(intent);
	}

	public void toEdit(View v) {
		saveInputImgToAppInternalStorage();// 保存图片到存储卡

		Intent intent = new Intent(this, EditActivity.class);
		startActivity(intent);
	}

	private void saveInputImgToAppInternalStorage() {
		// 把资源文件保存到存储卡（InternalStorage）
		Utility mUtility = new Utility(this);
		// Old files are deleted first, so the folder holds only this fresh set.
		mUtility.deleteImgFileToAppInternalStorage();
		int i = 0;
		String imgName = "";
		// Indices 0 to 6 give seven resources, img000 to img006. The extension comes from the
		// enum's name, so a file is saved as e.g. "img003.JPEG". Each name must exist as a raw
		// resource, or opening it throws.
		while (i <= 6) {
			imgName = String.format("img%03d", i);
			int imgResId = getResources().getIdentifier(imgName, "raw",
					getPackageName());
			mUtility.saveImgFileToAppInternalStorage(getResources()
					.openRawResource(imgResId), imgName + "."
					+ Bitmap.CompressFormat.JPEG);
			i++;
		}
		int musicResId = getResources().getIdentifier("music", "raw",
				getPackageName());
		mUtility.saveAudioFileToAppInternalStorage(getResources()
				.openRawResource(musicResId), "music.mp3");
		mUtility.saveAudioFileToAppInternalStorage(getResources()
				.openRawResource(musicResId), "water.png");
	}

	private WebViewClient mWebClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every URL loads in this same view; returning true keeps the system from handling it.
			view.loadUrl(url);
			Message msg = new Message();
			// Anchored at the start, so only the configured redirect URI is caught.
			String regEx = "^http://justforredirect";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(url);
			if (m.find()) {
				try {
					// 不记录 URL 片段中的 access token
					MyLog.e("url-------------:" + url.split("#")[0]);
					token = url.split("#")[1].split("=")[1];
					msg.what = 0;
					// The message is handled on the main thread after this callback returns, so
					// the preference is already saved by then.
					mHandler.sendMessage(msg);// 保存token
					MySharedPreferencesEdit.getInstancePublic(MainActivity.this).setTokenID(token);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel(); // Cancel loading on SSL certificate errors

		}
	};

	/**
	 * Message codes: 0 after a token is caught, 1 for a login error toast, 2 to open the chooser
	 * with urlList.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				CookieSyncManager.createInstance(MainActivity.this);
				// Cookies are removed so the next login starts without the old session.
				CookieManager.getInstance().removeAllCookie(); // 删除cookie
				loginWebView.clearView();
				loginView.setVisibility(View.GONE);
				// With the token field now set, initLoginView switches to the signed-in layout and
				// fetches the profile.
				initLoginView();

				break;
			case 1:
				Toast.makeText(MainActivity.this, "ERROR", Toast.LENGTH_LONG)
						.show();
				break;
			case 2:

				Intent intent = new Intent(MainActivity.this,
						ChooseImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("insta", urlList);
				intent.putExtras(bundle);
				startActivity(intent);
				pDialog.dismiss();

				break;

			}
		}
	};

	/**
	 * loginView stays null until this first runs, which is why onKeyDown checks it for null.
	 */
	private void initLoginView() {
		loginView = findViewById(R.id.loginView);
		loginWebView = findViewById(R.id.webView);
		loginWebView.setWebViewClient(mWebClient);
		// Cache, history and saved passwords are all turned off, so no earlier session is reused.
		loginWebView.clearCache(true);
		loginWebView.clearView();
		loginWebView.clearHistory();
		loginWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		loginWebView.getSettings().setSavePassword(false);
		// response_type=token makes the server put the token in the redirect URL's fragment, which
		// mWebClient parses.
		loginWebView
				.loadUrl("https://instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=http://justforredirect&response_type=token");
		if (token != null && token.length() > 0) {
			loginOutLayout.setVisibility(View.VISIBLE);
			instagramLayout.setVisibility(View.INVISIBLE);
			getUserInstagramInfo();

		} else {
			loginOutLayout.setVisibility(View.INVISIBLE);
			instagramLayout.setVisibility(View.VISIBLE);
		}
	}

	public void checkInstagram(View v) {

		urlList.clear();

		token = MySharedPreferencesEdit.getInstancePublic(this).getTokenID();

		// Only a null token sends the user to login; any other value opens the chooser on the
		// user's feed.
		if (token != null) {
			Intent intent = new Intent(this, ChooseImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "https://api.instagram.com/v1/users/self/feed?access_token="
					+ token);
			intent.putExtras(bundle);
			startActivity(intent);

		} else {
			initLoginView();

			// Shows the login page and gives it focus for typing.
			if (loginView.getVisibility() != View.VISIBLE) {
				loginView.setVisibility(View.VISIBLE);
				loginWebView.requestFocus();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the login page is shown, back only hides it instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& loginView != null
				&& loginView.getVisibility() == View.VISIBLE) {
			loginView.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
