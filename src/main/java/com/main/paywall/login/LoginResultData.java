package com.main.paywall.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result a social sign-in screen hands back: the provider's access token.
 */
public class LoginResultData implements Parcelable {

    private final String token;

    public LoginResultData(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }

    public static final Creator<LoginResultData> CREATOR = new Creator<LoginResultData>() {
        @Override
        public LoginResultData createFromParcel(Parcel in) {
            return new LoginResultData(in.readString());
        }

        @Override
        public LoginResultData[] newArray(int size) {
            return new LoginResultData[size];
        }
    };
}
