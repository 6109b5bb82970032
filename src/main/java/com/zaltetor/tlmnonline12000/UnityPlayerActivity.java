/*
 * Hosts the Unity player as the app's activity and wires platform callbacks to the native
 * libraries and helper singletons the game uses. onCreate first shows a localized start dialog
 * that appears until answered once. It then loads native libraries, configures login, billing and
 * other helper singletons, passes the launch intent to the link handlers, and finally creates the
 * UnityPlayer as the content view. Later lifecycle, result, permission and input callbacks are
 * forwarded to the player or to those helpers, and new intents go through the same link handlers
 * as the launch intent.
 */
package com.zaltetor.tlmnonline12000;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.zaltetor.gzflurryunityandroid.GZFlurryUnity;
import com.zaltetor.gztimunity.GZTIMUnity;
import com.zaltetor.gzwebgameutilunityandroid.GZWebgameUtilUnityAndroid;
import com.gz.gzumunityandroid.GZUMUnityAndroid;
import com.umeng.message.UmengNotifyClickActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import oceania.solomon.makira.XLNAudioUtil;
import oceania.solomon.makira.XLNCameraUtil;
import oceania.solomon.makira.XLNLogin;
import oceania.solomon.makira.XLNPhotoPicker;
import oceania.solomon.makira.XLNTIMUtilUnity;
import oceania.solomon.makira.XLNUnityAndroidLib;
import oceania.solomon.makira.XLNUrlHandler;
import oceania.solomon.makira.mediaFile.XLNMediaFileUtil;
import oceania.solomon.makira.newGZ.GZGPPay;
import oceania.solomon.makira.newGZ.GZLogin;
import oceania.solomon.makira.newGZ.thirdparty.GZCNChat;

public class UnityPlayerActivity extends UmengNotifyClickActivity
{
	/**
	 * Created at the end of onCreate. Every lifecycle and input override below dereferences it, so
	 * they rely on onCreate having reached that point.
	 */
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Only the language code is compared: "zh" and "vi" get their own strings, and every other
		// locale gets the English ones.
		final String language = getLanguage();
		if("zh".equals(language))
		{
			createDialog(UnityPlayerActivity.this, getString(R.string.cn_title), getString(R.string.cn_content), getString(R.string.cn_ok_button), getString(R.string.cn_cancel_button));
		}
		else if("vi".equals(language))
		{
			createDialog(UnityPlayerActivity.this, getString(R.string.vi_title), getString(R.string.vi_content), getString(R.string.vi_ok_button), getString(R.string.vi_cancel_button));
		}
		else
		{
			createDialog(UnityPlayerActivity.this, getString(R.string.en_title), getString(R.string.en_content), getString(R.string.en_ok_button), getString(R.string.en_cancel_button));
		}

		System.loadLibrary("XLNUtilityUnity");

		XLNUnityAndroidLib.registerActivity(this);

		GZLogin.sharedInstance().setAppId("YOUR_APP_ID");
		GZLogin.sharedInstance().registerFacebookLogin();
		GZLogin.sharedInstance().setLoginUrl("https://center.example/user_center/service/login.php");
		GZLogin.sharedInstance().setBindingUrl("https://center.example/user_center/service/bind_other_account.php");
		GZLogin.sharedInstance().setRegisterUrl("https://center.example/user_center/service/register.php");

		// Both connection callbacks only print the response code or the disconnect to standard
		// output.
		GZGPPay.sharedInstance().connectToGP(new GZGPPay.GZGPPayConnectDelegate()
		{
			@Override
			public void onBillingSetup(int responseCode)
			{
				System.out.println("Google Play Billing连接完毕，返回值：" + responseCode);
			}

			@Override
			public void onBillingDisconnected()
			{
				System.out.println("Google Play Billing 断连");
			}
		});
		GZGPPay.sharedInstance().setAppId("YOUR_APP_ID");
		GZGPPay.sharedInstance().setAppSecret("YOUR_APP_SECRET");
		GZGPPay.sharedInstance().setOrderUrl("https://lobby.example/pay/service/google_pay.php");
		GZGPPay.sharedInstance().setVerifyUrl("https://lobby.example/pay/notify/google_pay_verify.php");

                XLNAudioUtil.sharedInstance().setAppId("YOUR_MEDIA_APP_ID");
                XLNMediaFileUtil.sharedInstance().initWithAppId("YOUR_MEDIA_APP_ID", "https://lobby.example");
        
                XLNTIMUtilUnity.registerWithUrl("https://sig.example/tls_sig_bak2/service/Sign.php");

		GZFlurryUnity.sharedInstance().initWithApp(this);
		System.loadLibrary("GZFlurryUnity");

		// 友盟推送相关
		System.loadLibrary("GZUMUnity");
		GZUMUnityAndroid.sharedInstance().initActivity(this);

		// 腾讯TIM相关
		System.loadLibrary("GZTIMUnity");
		GZTIMUnity.sharedInstance().setApp(this);
		
		//分享相关
		System.loadLibrary("GZWebGameUtilShare");
		GZWebgameUtilUnityAndroid.sharedInstance().setApp(this);

		// 设置推送通知图标
		GZUMUnityAndroid.sharedInstance().initActivity(this,R.drawable.umeng_push_notification_default_small_icon, R.drawable.umeng_push_notification_default_large_icon);

		XLNUrlHandler.sharedInstance().registerApp("fun99tlmn");
		// The launch intent goes to the same three handlers that onNewIntent uses for later
		// intents.
		XLNUrlHandler.sharedInstance().handleURLScheme(getIntent());
		XLNUrlHandler.sharedInstance().handleFacebookAppLink(getIntent());
		GZCNChat.sharedInstance().getIntentBackInfo(getIntent());

		// The window format is set before the player view is attached as content.
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Focus goes to the player so that key events reach it.
		mUnityPlayer.requestFocus();
	}

	/**
	 * Shows the dialog only while the stored StartInterface flag is not "1". Either button stores
	 * "1", so the dialog comes back on each launch until the user answers once. Because it is not
	 * cancelable, back or an outside tap cannot dismiss it without setting the flag.
	 */
	public static void createDialog(Context ctx, String title, String content, final String okBtn, final String cancelBtn)
	{
		final SharedPreferences sp = ctx.getSharedPreferences("StartInterface", MODE_PRIVATE);
		String flag = sp.getString("StartInterface", "0");
		final SharedPreferences.Editor editor = sp.edit();
		
		if(!flag.equals("1"))
		{
			new AlertDialog.Builder(ctx)
					.setTitle(title)
					.setMessage(content)
					.setCancelable(false)
					.setPositiveButton(okBtn, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Only the positive button calls jumpStartInterface before saving the
							// flag.
							GZUMUnityAndroid.sharedInstance().jumpStartInterface();
							editor.putString("StartInterface", "1");
							editor.commit();
							
						}
					})
					.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							editor.putString("StartInterface", "1");
							editor.commit();
						}
					})
					.setCancelable(false)
					.show();
		}
	}

	/**
	 * Returns the lowercase language part of the default locale, such as "zh" for a Chinese locale
	 * whatever its region.
	 */
	public static String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);
		// Push message intents are forwarded only when non-null, after the base class has handled
		// them.
		if (intent != null) {
			GZUMUnityAndroid.sharedInstance().onMessage(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is passed to all six handlers in turn. No request code filtering happens
		// here.
		super.onActivityResult(requestCode, resultCode, data);
		GZLogin.sharedInstance().onFacebookActivityResult(requestCode, resultCode, data);
		GZLogin.sharedInstance().onLineActivityResult(requestCode, resultCode, data);
		GZLogin.sharedInstance().onDuoLiaoActivityResult(requestCode, resultCode, data);
		XLNLogin.sharedInstance().onFacebookActivityResult(requestCode, resultCode, data);
		XLNCameraUtil.sharedInstance().onActivityResult(requestCode, resultCode, data);
		XLNPhotoPicker.sharedInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are forwarded only to the audio helper.
		XLNAudioUtil.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// setIntent makes later getIntent calls return this newer intent instead of the launch
		// one.
		setIntent(intent);
		XLNUrlHandler.sharedInstance().handleURLScheme(intent);
		XLNUrlHandler.sharedInstance().handleFacebookAppLink(intent);
		GZCNChat.sharedInstance().getIntentBackInfo(intent);

		// Unlike the launch intent in onCreate, each new intent is also passed to onLocalMessage.
		GZUMUnityAndroid.sharedInstance().onLocalMessage(intent);
	}

	@Override
	protected void onDestroy()
	{
		// The player is shut down before the activity's own teardown runs.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override
	protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
	}

	// Resume Unity
	@Override
	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}

	// Low Memory Unity
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level triggers lowMemory. Other trim levels reach only the
		// base class.
		if(level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Force injection of multiple-type key events by overriding dispatchKeyEvent().
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events skip normal dispatch and go straight to the player. All others
		// take the usual path and may then reach onKeyDown or onKeyUp below.
		if(event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The player's return value tells Android whether the key event was consumed.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touch and generic motion events go to the player whole, and its result decides whether
		// Android treats them as handled.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
}
