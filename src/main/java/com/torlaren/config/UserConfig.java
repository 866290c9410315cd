/*
 * Keeps preferences per user in a file named "ab_configs_" plus the uid, e.g. uid "42" opens
 * "ab_configs_42"; refresh switches the store to another uid.
 */
package com.torlaren.config;

import android.content.Context;
import android.text.TextUtils;

public class UserConfig extends AbstractConfig {
	private static final String filename = "ab_configs";
	private  String uid;

	protected UserConfig(Context context, String uid) {
		super(context);
		refresh(uid);
	}
	
	public boolean userValid(String uid){
		return !TextUtils.isEmpty(this.uid)&&this.uid.equals(uid);
	}
	
	public void refresh(String uid){
		this.uid = uid;
		initUserConfig();
	}
	
	private void initUserConfig(){
		// An empty or null uid leaves the previous store, if any, in place.
		if(TextUtils.isEmpty(this.uid)){
			return;
		}
		try {
		String name = filename+"_"+uid;
					mSharedPreferences = mContext.getSharedPreferences(name,
							Context.MODE_PRIVATE);
					edit = mSharedPreferences.edit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
