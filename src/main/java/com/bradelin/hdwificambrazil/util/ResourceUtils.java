/*
 * Picks one of four app languages from the device locale, forces it onto the application resources
 * and the JVM default, then serves strings, colors, drawables and asset text through the
 * application context. init must run first, since most other methods read appContext or the locale
 * it sets.
 */
package com.bradelin.hdwificambrazil.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public class ResourceUtils {

	private static Locale currentLocale;
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		initLocale();
	}

	@SuppressWarnings("deprecation")
	public static void initLocale() {
		String language;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Only the first preferred locale is used, in its string form such as "pt_BR".
			language = LocaleList.getDefault().get(0).toString();
		} else {
			language = Locale.getDefault().toString();
		}

		int flag = 2; // 1:"zh" 2:"en" 3:"es" 4:"pt"
		String tag = null;

		// Matched by substring in this order: Portuguese, then Spanish, then Chinese; anything
		// else keeps flag 2 and becomes English, while e.g. "pt_BR" sets flag 4 and ends as new
		// Locale("pt").
		if (language.contains("pt")) {
			flag = 4;
			tag = "pt";
		} else if (language.contains("es")) {
			flag = 3;
			tag = "es";
		} else {
			if (language.contains("zh")) {
				flag = 1;
				tag = "zh";
			}
		}

		// Maps the flag to its tag again, which supplies "en" in the default case where tag was
		// left null.
		if (flag == 1) {
			tag = "zh";
		} else if (flag == 2) {
			tag = "en";
		} else if (flag == 3) {
			tag = "es";
		} else if (flag == 4) {
			tag = "pt";
		}

		if (flag >= 0) {
			forceLocale(new Locale(tag));
		}
	}

	// 强制刷新当前的语言
	@SuppressWarnings("deprecation")
	public static void forceLocale(Locale locale) {
		// Changes the application resources' configuration, then records the locale for getString
		// and isEnglish and makes it the JVM default.
		Configuration config = appContext.getResources().getConfiguration();
		updateConfiguration(config, locale);
		appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());
		currentLocale = locale;
		Locale.setDefault(locale);
	}

	// 更新系统的Configuration
	public static void updateConfiguration(Configuration configuration, Locale locale) {
		// setLocale exists only from API 17; older releases set the public locale field instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			configuration.setLocale(locale);
		} else {
			configuration.locale = locale;
		}
	}

	// 判断是否是英文环境
	public static boolean isEnglish() {
		// Value comparison; it matches any locale equal to Locale.ENGLISH, including the
		// new Locale("en") made by initLocale.
		return Locale.ENGLISH.equals(currentLocale);
	}

	public static int getColor(int color) {
		return ContextCompat.getColor(appContext, color);
	}

	public static Drawable getDrawable(int drawable) {
		return ContextCompat.getDrawable(appContext, drawable);
	}

	// 根据locale获取对应的Resources对象
	@SuppressWarnings("deprecation")
	private static Resources getResourcesByLocale(Resources resources, Locale locale) {
		// Copies the configuration so the shared one is left untouched; the returned Resources
		// resolves ids for the given locale only.
		Configuration conf = new Configuration(resources.getConfiguration());
		conf.locale = locale;
		return new Resources(resources.getAssets(), resources.getDisplayMetrics(), conf);
	}

	// 按当前语言重新创建Resources对象
	@SuppressWarnings("deprecation")
	private static void resetLocale(Resources resources) {
		Configuration conf = new Configuration(resources.getConfiguration());
		conf.locale = currentLocale;
		new Resources(resources.getAssets(), resources.getDisplayMetrics(), conf);
	}

	public static String getString(int resId) {
		// Ids below 1 get the fallback text, as does any failure during the lookup.
		if (resId < 1) {
			return "未知";
		}
		Resources resources;
		String str = "未知";
		try {
			resources = appContext.getResources();
			// Resolves through a Resources built for currentLocale, so the result follows the
			// forced language.
			Resources localResource = getResourcesByLocale(resources, currentLocale);
			resetLocale(resources);
			str = localResource.getString(resId);
		} catch (Exception e) {
			e.printStackTrace();
			str = "未知";
		}

		return str;
	}

	public static String getStringFromAssetsFile(String fileName) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			AssetManager assetManager = appContext.getAssets();
			BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				// Lines are joined with no separator, so line breaks in the asset are lost; if
				// opening or reading fails, the text read so far, possibly empty, is returned.
				stringBuilder.append(line);
			}
		} catch (Exception ignored) {

		}
		return stringBuilder.toString();
	}
}
