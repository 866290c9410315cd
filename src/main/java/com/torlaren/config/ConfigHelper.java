/*
 * Hands out one shared UserConfig and one shared AppConfig, built lazily under one lock with
 * double-checked locking over volatile fields.
 */
package com.torlaren.config;

import android.content.Context;

public class ConfigHelper {
	private static volatile UserConfig userConfigs;
	private static volatile AppConfig appConfigs;
	private static final Object lock = new Object();

	public static UserConfig getUserConfig(Context context,String uid) {
		if (userConfigs == null) {
			synchronized (lock) {
				if (userConfigs == null) {
					// Only the first call's context and uid are used; later calls return this same
					// instance.
					userConfigs = new UserConfig(context,uid);
				}
			}
		}
		return userConfigs;
	}

	public static AppConfig getAppConfig(Context context) {
		if (appConfigs == null) {
			synchronized (lock) {
				if (appConfigs == null) {
					appConfigs = new AppConfig(context);
				}
			}
		}
		return appConfigs;
	}

}
