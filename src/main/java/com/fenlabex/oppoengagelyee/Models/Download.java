/*
 * Carries one download's progress percentage from DownloadService to its receivers, as a
 * Parcelable inside the message_progress broadcast.
 */
package com.fenlabex.oppoengagelyee.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of a file that DownloadService saves, in percent.
 */
public class Download implements Parcelable {

    private int progress;

    public Download(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors inside.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads back exactly this one int, so both sides must change together.
        dest.writeInt(progress);
    }

    public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in.readInt());
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
}
