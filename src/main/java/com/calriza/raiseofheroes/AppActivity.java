package com.calriza.raiseofheroes;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/**
 * The game's activity. The game engine is not part of this project: this screen stands in
 * for it and shows the data files found in the OBB directory.
 */
public class AppActivity extends Activity {
	// the app context for the static path getters; kept by onCreate and getObbVersionCode
	private static Context sContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = getApplicationContext();
		String[] names = new File(getObbDirectoryPath()).list();
		if (names == null) {
			names = new String[0];
		}
		Arrays.sort(names);
		TextView text = new TextView(this);
		text.setText(getObbDirectoryPath() + "\n" + TextUtils.join("\n", names));
		setContentView(text);
	}

	public static String getObbDownloadUrl() {
		return System.getProperty("obb.url", "https://obb.gameservice.example/");
	}

	public static int getObbVersionCode(Context context) {
		sContext = context.getApplicationContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static int getObbPatchCode() {
		return Integer.parseInt(System.getProperty("obb.patch", "0"));
	}

	public static String getObbDirectoryPath() {
		return new File(sContext.getFilesDir(), "obb").getPath();
	}

	public static String getObbPatchPath() {
		return new File(sContext.getFilesDir(), "patch").getPath();
	}
}
