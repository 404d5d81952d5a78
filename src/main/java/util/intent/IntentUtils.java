package util.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solnorio.android.galreto.R;

import app.common.ToastUtils;

/** ------------------------------------------------------------------------------------
 * Default Intent에 대한 유틸리티
 * ------------------------------------------------------------------------------------ */
public class IntentUtils {
	/*
	 * ------------------------------------------------------------------------------------
	 * 기본 Intents 에 Flags를 붙여서 실행
	 * ------------------------------------------------------------------------------------
	 * */

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP, FLAG_ACTIVITY_NEW_TASK 플래그를 붙여서 Activity를 실행한다.
	 *
	 * @param activity
	 *            Activity
	 * @param to
	 *            이동할 Activity Class<?>
	 */
	public static void startActivityClearTop(Activity activity, Class<?> to) {
		Intent intent = new Intent(activity, to);
		// CLEAR_TOP with NEW_TASK finishes the activities above an existing instance of the target
		// instead of stacking a new copy.
		startActivitySafely(activity, intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP, FLAG_ACTIVITY_NEW_TASK 플래그를 붙여서 Activity를 실행한다.
	 *
	 * @param context
	 *            Context
	 * @param to
	 *            이동할 Activity Class<?>
	 */
	public static void startActivityClearTop(Context context, Class<?> to) {
		Intent intent = new Intent(context, to);
		startActivitySafely(context, intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * 선택된 Chooser 창을 경유해서 선택된 Url 로 이동합니다.
	 * @param context Context
	 * @param url Intent가 실행할 URL경로
	 */
	public static void openUrlChooser(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		String title = context.getString(R.string.d0);
		// The chooser itself is checked through startActivitySafely, which shows the toast when
		// nothing can open it.
		Intent chooser = Intent.createChooser(intent, title);
		startActivitySafely(context, chooser);
	}

	/**
	 * 브라우저를 선택할수 있는 선택 창으로 이동합니다.
	 * @param context Context
	 * @param url 이동할 URL
	 */
	public static void openUrl(Context context, String url) {
		// A null or empty URL does nothing. Failure is caught as an exception here, not checked in
		// advance.
		if(TextUtils.isEmpty(url)) return;
		try {
			context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), context.getString(R.string.d0)));
		} catch (ActivityNotFoundException ignored) {
			Toast.makeText(context, R.string.ee, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public static void openWebPage(Context context, String url) {
		if(TextUtils.isEmpty(url)) return;

		// 设置activity的类名
		Intent it = new Intent();
		// The target is named by a string, so a renamed class is not caught at compile time.
		// startActivitySafely shows the toast when it does not resolve.
		it.setClassName(context, "com.solnorio.android.galreto.web.WebViewAct");

		// 添加请求的地址
		it.putExtra("url_key", url);
		// The title extra is fixed whatever URL is passed.
		it.putExtra("title_key", "用户隐私协议");

		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		IntentUtils.startActivitySafely(context, it);
	}
	
	/**
	 * 텍스트를 공유하기 위한 Chooser 창으로 이동합니다.
	 * @param context Context
	 * @param subject Main title message
	 * @param content Sub message
	 */
	public static void shareText(Context context, String subject, String content) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		startActivitySafely(context, Intent.createChooser(shareIntent, subject));
	}
	
	/*
	 * ------------------------------------------------------------------------------------
	 * startActivity(Activity activity, Class<?> clazz)
	 * startActivityForResult(Activity activity, Class<?> clazz, int requestCode)
	 * ------------------------------------------------------------------------------------
	 * */

	public static void startActivityForResult(Activity activity, Class<?> to, int requestCode) {
		// There is no resolve check, so an ActivityNotFoundException reaches the caller.
		activity.startActivityForResult(new Intent(activity, to), requestCode);
	}

	public static void startActivity(Activity activity, Class<?> to, Bundle bundles) {
		startActivitySafely(activity, new Intent(activity, to)
				.putExtras(bundles));
	}

	/**
	 * startActivityForResult(Activity activity, Class<?> clazz, Bundle bundles, int
	 * requestCode)
	 */
	public static void startActivityForResult(Activity activity, Class<?> to,
			Bundle bundles, int requestCode) {
		Intent intent;
		// A null bundle starts the activity without extras. Both branches use the same request
		// code.
		if (bundles == null) {
			intent = new Intent(activity, to);
			activity.startActivityForResult(intent, requestCode);
		} else {
			intent = new Intent(activity, to).putExtras(bundles);
			activity.startActivityForResult(intent, requestCode);
		}

	}

	public static void startFragmentForResult(Fragment fragment, Class<?> to,
			int requestCode) {
		// There is no resolve check here. The Intent is built from the fragment's context as
		// returned by getContext().
		fragment.startActivityForResult(new Intent(fragment.getContext(), to),
				requestCode);
	}

	public static void startFragmentForResult(Fragment fragment, Class<?> to,
			Bundle bundles, int requestCode) {
		fragment.startActivityForResult(new Intent(fragment.getContext(), to)
				.putExtras(bundles), requestCode);
	}

	/**
	 * Default 원형의 startActivity(Intent)를 호출하는 메소드 <br />
	 * createChooser를 거치지 않는다. ActivityNotFoundException 에러시 짧은 길이의 토스트 출력
	 * 
	 * @param activity
	 *            Context
	 * @param to
	 *            이동할 Activity Class<?>
	 */
	public static void startActivity(Activity activity, Class<?> to) {
		startActivitySafely(activity, new Intent(activity, to));
	}

	/**
	 * 안드로이드 Intent로 Share하기 위한 함수 Share(Share 순번 선택창)를 거쳐 이동하는 함수
	 * 
	 * @param activity
	 *            Context
	 */
	public static void shareApp(Activity activity) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.i5));
		shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.i4));
		startActivitySafely(activity,
				Intent.createChooser(shareIntent, activity.getString(R.string.i2)));
	}

	/**
	 * Default 원형의 startActivity(Intent)를 호출하는 메소드 <br />
	 * createChooser를 거치지 않는다. ActivityNotFoundException 에러시 짧은 길이의 토스트 출력
	 * 
	 * @param context
	 *            Context
	 * @param to
	 *            이동할 Activity Class<?>
	 */
	public static void startActivity(Context context, Class<?> to) {
		startActivitySafely(context, new Intent(context, to));
	}

	/**
	 * Application의 Info 화면으로 이동합니다. statusBar - applications - Manage
	 * applications - selected application
	 * 
	 * @param context
	 *            Context
	 * @return true: applicaton info open <br />
	 *         false: error occured
	 */
	public static boolean openAppSettings(Context context) {
		// Returns true once startActivity returns and false only on ActivityNotFoundException.
		// Other exceptions propagate.
		final String packageName = context.getPackageName();
		boolean status = false;
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The "package:" URI selects this app's own details page.
			intent.setData(Uri.parse("package:" + packageName));
			context.startActivity(intent);
			status = true;
		} catch (ActivityNotFoundException e) {
			status = false;
		}

		return status;
	}

	/**
	 * ACTION_SENDTO Mail 을 시작한다. 단순히 수신자의 email 주소만 정의한다.
	 * 
	 * @param activity
	 *            Context
	 */
	public static void sendFeedbackEmail(Activity activity) {
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
		String email = "";
		try {
			String versionCode = "";
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
			// Concatenation turns the int into text, for example 42 becomes "42", which then
			// replaces VERSIONCODE in the resource string.
			versionCode += packageInfo.versionCode;
			email = activity.getResources().getString(R.string.ir)
					.replace("VERSIONCODE", versionCode);
		} catch (Exception ex) {
			// Any failure while reading the package info or the resource falls back to the fixed
			// address below.
			ex.printStackTrace();
			email = "mailto:feedback@mail.example";
		}
		mailIntent.setData(Uri.parse(email));
		startActivitySafely(activity, mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * 패키지명과 클래스명으로 지정된 컴포넌트를 실행한다.
	 * 
	 * @param context
	 *            Context
	 * @param packageName
	 *            실행할 컴포넌트의 패키지명
	 * @param className
	 *            실행할 컴포넌트의 클래스명
	 */
	public static void startComponent(Context context, String packageName,
			String className) throws ActivityNotFoundException {
		// Uses an explicit component without a resolve check. ActivityNotFoundException is
		// declared and left to the caller.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		context.startActivity(intent);
	}

	/**
	 * Default 원형의 startActivity(Intent)를 호출하는 메소드 <br />
	 * createChooser를 거치지 않는다. ActivityNotFoundException 에러시 짧은 길이의 토스트 출력
	 * 
	 * @param context
	 *            Context
	 * @param intent
	 *            실행할 Intent
	 */
	public static void startActivitySafely(Context context, Intent intent) {
		try {
			// Starts only when some activity resolves, otherwise shows a short toast. The catch
			// shows the same toast if the start fails anyway.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			} else {
				Toast.makeText(context, R.string.ee, Toast.LENGTH_SHORT).show();
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.ee, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Default 원형의 startActivityForResult(Intent, int)를 호출하는 메소드 <br />
	 * createChooser를 거치지 않는다. ActivityNotFoundException 에러시 토스트 출력
	 * 
	 * @param activity
	 *            Context
	 * @param intent
	 *            실행할 Intent
	 * @param requestCode
	 *            request 코드 int
	 */
	public static void startActivityForResultSafely(Activity activity, Intent intent,
			int requestCode) {
		try {
			// Same rule as startActivitySafely, but for results, with the toast shown through
			// ToastUtils.
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				ToastUtils.showResId(activity, R.string.ee);
			}
		} catch (ActivityNotFoundException e) {
			ToastUtils.showResId(activity, R.string.ee);
		}
	}
}
