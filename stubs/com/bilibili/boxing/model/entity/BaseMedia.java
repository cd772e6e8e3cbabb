// Stand-in for Boxing (com.bilibili.boxing, media picker): one picked media file.
package com.bilibili.boxing.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.Pair;

public abstract class BaseMedia implements Parcelable {
    public enum TYPE {
        IMAGE, VIDEO
    }

    protected String mId;
    protected String mPath;
    protected long mSize;
    protected int mWidth;
    protected int mHeight;

    public BaseMedia(String id, String path) {
        mId = id;
        mPath = path;
    }

    protected BaseMedia(Parcel in) {
        mId = in.readString();
        mPath = in.readString();
        mSize = in.readLong();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    public abstract TYPE getType();

    public String getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setWidthHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Width and height as the media store gave them; read from the file when it gave none.
     */
    public Pair<Integer, Integer> getRealWH() {
        if ((mWidth <= 0 || mHeight <= 0) && mPath != null) {
            readWidthHeight();
        }
        return new Pair<>(mWidth, mHeight);
    }

    protected void readWidthHeight() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mPath);
        dest.writeLong(mSize);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }
}
