// Stand-in for Boxing (com.bilibili.boxing, media picker): a picked image.
package com.bilibili.boxing.model.entity.impl;

import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;

public class ImageMedia extends BaseMedia {
    private String mMimeType;

    public ImageMedia(String id, String path) {
        super(id, path);
    }

    public ImageMedia(File file) {
        super(String.valueOf(System.currentTimeMillis()), file.getAbsolutePath());
        mSize = file.length();
    }

    protected ImageMedia(Parcel in) {
        super(in);
        mMimeType = in.readString();
    }

    @Override
    public TYPE getType() {
        return TYPE.IMAGE;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public boolean isGif() {
        return "image/gif".equals(mMimeType);
    }

    @Override
    protected void readWidthHeight() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            setWidthHeight(options.outWidth, options.outHeight);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mMimeType);
    }

    public static final Parcelable.Creator<ImageMedia> CREATOR = new Parcelable.Creator<ImageMedia>() {
        @Override
        public ImageMedia createFromParcel(Parcel source) {
            return new ImageMedia(source);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };
}
