package com.ralvivia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.util.Encryption;
import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests share: the stand-in server's account, a saved sign-in, the network, waiting. */
public final class TestSupport {
	public static final String SERVICE_URL = "https://md2.orders.example/ws/";
	public static final String ACCOUNT_ID = "10045";
	public static final String USER_ID = "petals";
	public static final String PASSWORD = "bloom123";

	private TestSupport() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves the settings as a good sign-in does: encrypted, under the keys the screens read. */
	public static void saveAccount(String driverName, String employeePassword, int jobFunction, int systemType) {
		SharedPreferences.Editor ed = context().getSharedPreferences("settings_preferences", 0).edit();
		ed.putString("account_id", Encryption.encrypt("account_id", ACCOUNT_ID));
		ed.putString("account_user_id", Encryption.encrypt("account_user_id", USER_ID));
		ed.putString("account_user_password", Encryption.encrypt("account_user_password", PASSWORD));
		ed.putString("account_url", SERVICE_URL);
		ed.putString("account_driver_name", Encryption.encrypt("account_driver_name", driverName));
		ed.putString("employee_password", Encryption.encrypt("employee_password", employeePassword));
		ed.putInt("job_function", jobFunction);
		ed.putInt("system_type", systemType);
		ed.commit();
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	/** Waits for the screen the activity starts next and returns its Intent. */
	public static Intent next(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Puts connection in MercuryClient's place and returns the one it replaced. */
	public static Object useConnection(Object connection) throws ReflectiveOperationException {
		Field f = MercuryClient.class.getDeclaredField("connection");
		f.setAccessible(true);
		Object replaced = f.get(MercuryClient.getInstance());
		f.set(MercuryClient.getInstance(), connection);
		return replaced;
	}

	/** Runs the main looper until the condition holds (the app's workers run on their own threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
