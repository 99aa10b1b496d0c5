/*
 * Carries a player's session id, play state and surface rectangle as a Parcelable. SSPlayer builds
 * one in getPlayerControl, and its SSPlayerControl constructor copies the fields back to resume
 * the same session and then take session control. writeToParcel and createFromParcel must handle
 * the fields in the same order.
 */
package com.google.android.spotlightstories.api;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Parcelable snapshot of a player's session id, play state and surface bounds.
 */
public class SSPlayerControl implements Parcelable {

  private final static String TAG = "SSPlayerControl";

  UUID mUid;
  int mPlayState;
  int mX, mY, mWidth, mHeight;

  public SSPlayerControl(UUID uid, int playState, int x, int y, int w, int h) {
    mUid = uid;
    mPlayState = playState;
    mX = x; mY = y; mWidth = w; mHeight = h;
  }


  /*
   ***** Parcelable-implementation *****
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The UUID goes in as a ParcelUuid because Parcel has no direct UUID writer. It is followed by
    // five ints.
    parcel.writeParcelable(new ParcelUuid(mUid), flags);
    parcel.writeInt(mPlayState);
    parcel.writeInt(mX);
    parcel.writeInt(mY);
    parcel.writeInt(mWidth);
    parcel.writeInt(mHeight);
  }

  public static final Parcelable.Creator<SSPlayerControl> CREATOR
    = new Parcelable.Creator<SSPlayerControl>() {
    @Override
    public SSPlayerControl createFromParcel(Parcel parcel) {
      ParcelUuid puuid = parcel.readParcelable(null);
      UUID uid = puuid.getUuid();
      // Reads the ints in write order: state, x, y, width, height.
      int playState = parcel.readInt();
      int x = parcel.readInt();
      int y = parcel.readInt();
      int w = parcel.readInt();
      int h = parcel.readInt();
      return new SSPlayerControl(uid, playState, x, y, w, h);
    }

    @Override
    public SSPlayerControl[] newArray(int size) {

      return new SSPlayerControl[size];
    }
  };

}
