// Stand-in for Boxing (com.bilibili.boxing, media picker): what the picker offers and how many items it lets the user pick.
package com.bilibili.boxing.model.config;

import android.os.Parcel;
import android.os.Parcelable;

public class BoxingConfig implements Parcelable {
    public enum Mode {
        SINGLE_IMG, MULTI_IMG, VIDEO, ALL_MEDIA
    }

    public static final int DEFAULT_SELECTED_COUNT = 9;

    private Mode mMode = Mode.SINGLE_IMG;
    private boolean mNeedCamera;
    private boolean mNeedGif;
    private boolean mNeedPaging = true;
    private int mMaxCount = DEFAULT_SELECTED_COUNT;
    private int mCameraRes;
    private int mMediaPlaceHolderRes;
    private int mAlbumPlaceHolderRes;
    private int mMediaCheckedRes;
    private int mMediaUnCheckedRes;
    private int mVideoDurationRes;

    public BoxingConfig() {
    }

    public BoxingConfig(Mode mode) {
        mMode = mode;
    }

    protected BoxingConfig(Parcel in) {
        mMode = Mode.values()[in.readInt()];
        mNeedCamera = in.readByte() != 0;
        mNeedGif = in.readByte() != 0;
        mNeedPaging = in.readByte() != 0;
        mMaxCount = in.readInt();
        mCameraRes = in.readInt();
        mMediaPlaceHolderRes = in.readInt();
        mAlbumPlaceHolderRes = in.readInt();
        mMediaCheckedRes = in.readInt();
        mMediaUnCheckedRes = in.readInt();
        mVideoDurationRes = in.readInt();
    }

    public Mode getMode() {
        return mMode;
    }

    public boolean isSingleImageMode() {
        return mMode == Mode.SINGLE_IMG;
    }

    public boolean isMultiImageMode() {
        return mMode == Mode.MULTI_IMG || mMode == Mode.ALL_MEDIA;
    }

    public boolean isVideoMode() {
        return mMode == Mode.VIDEO;
    }

    public BoxingConfig needCamera(int cameraRes) {
        mCameraRes = cameraRes;
        mNeedCamera = true;
        return this;
    }

    public boolean isNeedCamera() {
        return mNeedCamera;
    }

    public BoxingConfig needGif() {
        mNeedGif = true;
        return this;
    }

    public boolean isNeedGif() {
        return mNeedGif;
    }

    public BoxingConfig needPaging(boolean needPaging) {
        mNeedPaging = needPaging;
        return this;
    }

    public boolean isNeedPaging() {
        return mNeedPaging;
    }

    public BoxingConfig withMaxCount(int count) {
        if (count > 0) mMaxCount = count;
        return this;
    }

    public int getMaxCount() {
        return mMode == Mode.SINGLE_IMG ? 1 : mMaxCount;
    }

    public BoxingConfig withMediaPlaceHolderRes(int res) {
        mMediaPlaceHolderRes = res;
        return this;
    }

    public int getMediaPlaceHolderRes() {
        return mMediaPlaceHolderRes;
    }

    public BoxingConfig withAlbumPlaceHolderRes(int res) {
        mAlbumPlaceHolderRes = res;
        return this;
    }

    public BoxingConfig withMediaCheckedRes(int res) {
        mMediaCheckedRes = res;
        return this;
    }

    public BoxingConfig withMediaUncheckedRes(int res) {
        mMediaUnCheckedRes = res;
        return this;
    }

    public BoxingConfig withVideoDurationRes(int res) {
        mVideoDurationRes = res;
        return this;
    }

    public int getCameraRes() {
        return mCameraRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMode.ordinal());
        dest.writeByte((byte) (mNeedCamera ? 1 : 0));
        dest.writeByte((byte) (mNeedGif ? 1 : 0));
        dest.writeByte((byte) (mNeedPaging ? 1 : 0));
        dest.writeInt(mMaxCount);
        dest.writeInt(mCameraRes);
        dest.writeInt(mMediaPlaceHolderRes);
        dest.writeInt(mAlbumPlaceHolderRes);
        dest.writeInt(mMediaCheckedRes);
        dest.writeInt(mMediaUnCheckedRes);
        dest.writeInt(mVideoDurationRes);
    }

    public static final Parcelable.Creator<BoxingConfig> CREATOR = new Parcelable.Creator<BoxingConfig>() {
        @Override
        public BoxingConfig createFromParcel(Parcel source) {
            return new BoxingConfig(source);
        }

        @Override
        public BoxingConfig[] newArray(int size) {
            return new BoxingConfig[size];
        }
    };
}
