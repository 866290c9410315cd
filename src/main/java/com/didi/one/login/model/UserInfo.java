package com.didi.one.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user profile kept by LoginStore under "UserInfo", stored as the bytes of its parcel. No
 * profile field is read by the login screens, so the parcel carries none.
 */
public class UserInfo implements Parcelable {

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo();
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
