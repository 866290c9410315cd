/*
 * Gives AbstractConfig an app-wide store: the private preference file "ab_configs" and its editor,
 * opened once at construction.
 */
package com.torlaren.config;

import android.content.Context;

/**
 * 应用配置文件
 */
public class AppConfig extends AbstractConfig {
	private static final String filename = "ab_configs";

	protected AppConfig(Context context) {
		super(context);
		try {
			mSharedPreferences = mContext.getSharedPreferences(filename,
					Context.MODE_PRIVATE);
			edit = mSharedPreferences.edit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
