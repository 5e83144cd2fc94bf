/*
 * Base for the app's activities. onCreate hides the title bar, lets xUtils inject the layout and
 * the @ViewInject fields, creates a MyDialog, runs the subclass's init() and adds the activity to
 * AppManager. Each resume registers a receiver for the "com.lele.loginOrder" broadcast, and the
 * receiver is built on the first resume. onDestroy unregisters it and passes the activity to
 * AppManager.finishActivity. That broadcast shows a notice that the account has logged in on
 * another device; closing the notice opens MainActivity and finishes this screen.
 */
package com.TalsaVel.LDC.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.utils.DialogCallBack;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.MyDialog;

import org.xutils.x;

public abstract class BaseActivity extends FragmentActivity {
	public Context context;
	public Resources resources;
	public MyDialog dialog = null;

	private Toast toast = null;
	/**
	 * Set to one of the four constants below by onResume, onPause, onStop and onDestroy.
	 */
	public int activityState;
	private static final int ACTIVITY_RESUME = 0;
	private static final int ACTIVITY_STOP = 1;
	private static final int ACTIVITY_PAUSE = 2;
	private static final int ACTIVITY_DESTROY = 3;
	public SystemBarTintManager tintManager = null;
	public LoginBroadcastReceiver loginBroadcastReceiver;
	private IntentFilter intentFilter;

	/**
	 * Made along with the activity, so it posts to the main thread; subclasses hand it to
	 * OkHttpUtils.get.
	 */
	public Handler baseHandler = new Handler();

	/**
	 * Called at the end of onCreate, after injection, so injected views, context and dialog are
	 * already set when it runs.
	 */
	public abstract void init();

	public void paddingHead(View view, boolean isTile) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消掉系统标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		resources = getResources();

		// Must follow requestWindowFeature, which Android accepts only before content is set,
		// since the injection sets the @ContentView layout.
		x.view().inject(BaseActivity.this);
		context = BaseActivity.this;
		dialog = new MyDialog(context);
		init();
		AppManager.getAppManager().addActivity(this);

	}

	// 初始化广播接收者
	private void initBroadcastReceiver() {
		loginBroadcastReceiver = new LoginBroadcastReceiver();
		intentFilter = new IntentFilter();
		// 设置该广播接收对象接收的广播
		intentFilter.addAction("com.lele.loginOrder");
		// 动态注册
		context.registerReceiver(loginBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("BaseActivity", "---------onStart ");
	}

	@Override
	protected void onResume() {
		super.onResume();

		activityState = ACTIVITY_RESUME;
		Log.v("BaseActivity", "---------onResume ");
		// The first resume builds and registers the receiver; later resumes register the same one
		// again, and a failure there is only logged.
		if (loginBroadcastReceiver != null) {
			try {
				registerReceiver(loginBroadcastReceiver, intentFilter);
			} catch (Exception e) {
				Log.d("BaseActivity", "e:" + e);
			}
		} else {
			initBroadcastReceiver();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		activityState = ACTIVITY_STOP;
		Log.v("BaseActivity", "---------onStop ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityState = ACTIVITY_PAUSE;
		Log.v("BaseActivity", "---------onPause ");

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("BaseActivity", "---------onRestart ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityState = ACTIVITY_DESTROY;
		Log.v("BaseActivity", "---------onDestroy ");
		AppManager.getAppManager().finishActivity(this);
		// The receiver registered on resume goes with the activity (TitleFragment's back may have
		// unregistered it already).
		try {
			unregisterReceiver(loginBroadcastReceiver);
		} catch (Exception e) {
			Log.d("BaseActivity", "e:" + e);
		}

	}

	/**
	 * Hides currmentFragment if one is given. A fragment not yet held under tag is added into
	 * container id; otherwise the given fragment is shown. Nothing goes on the back stack.
	 */
	public void addFragment(int id, Fragment fragment, String tag,
			Fragment currmentFragment) {

		android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		android.support.v4.app.Fragment mfragment = fragmentManager
				.findFragmentByTag(tag);

		if (currmentFragment != null) {
			transaction.hide(currmentFragment);
		}

		if (mfragment == null) {
			transaction.add(id, fragment, tag);
		} else {
			transaction.show(fragment);
		}
		transaction.commit();

	}

	/**
	 * One Toast is reused, so a new message replaces the shown text instead of queuing; length
	 * takes effect only when the toast is first made.
	 */
	protected void showToast(String msg, int length) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, length);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	protected void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public void reInit() {

	}

	/**
	 * Inner rather than static, so closing the dialog can finish the enclosing activity.
	 */
	public class LoginBroadcastReceiver extends BroadcastReceiver {
		/** 日志标签 */
		public static final String TAG = "MyBroadcastReceiver";

		@Override
		public void onReceive(final Context context, Intent intent) {

			HZAppUtil.showDialogDismiss(context, "用户账户在其他设备登录,请重新登陆",
					new DialogCallBack() {

						@Override
						public void closeDialog() {
							startActivity(new Intent(context, MainActivity.class));
							BaseActivity.this.finish();
						}
					});

		}
	}
}
