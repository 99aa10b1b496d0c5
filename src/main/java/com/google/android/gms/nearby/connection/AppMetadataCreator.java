/*
 * Reads and writes AppMetadata through a Parcel with the same numbered-field layout as
 * AppIdentifierCreator: field 1 holds the list of AppIdentifier entries and field 1000 the version
 * code. Each list entry is rebuilt through AppIdentifier.CREATOR, so this list depends on
 * AppIdentifierCreator's field numbers as well.
 */
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

import java.util.ArrayList;

public class AppMetadataCreator implements Parcelable.Creator<AppMetadata>
{
  public static final int CONTENT_DESCRIPTION = 0;

  static void writeToParcel(AppMetadata metadata, Parcel parcel, int flags)
  {
    int start = zzb.zzK(parcel);
    zzb.zzc(parcel, 1, metadata.getAppIdentifiers(), false);
    zzb.zzc(parcel, 1000, metadata.getVersionCode());
    zzb.zzH(parcel, start);
  }

  public AppMetadata createFromParcel(Parcel parcel)
  {
    int versionCode = 0;
    int end = zza.zzJ(parcel);
    // Raw ArrayList that stays null when field 1 is absent, and is then passed to the constructor
    // as null.
    ArrayList appIdentifiers = null;
    while (parcel.dataPosition() < end)
    {
      int header = zza.zzI(parcel);
      switch (zza.zzaP(header))
      {
      default: 
        zza.zzb(parcel, header);
        break;
      case 1: 
        appIdentifiers = zza.zzc(parcel, header, AppIdentifier.CREATOR);
        break;
      case 1000: 
        versionCode = zza.zzg(parcel, header);
      }
    }
    // Same end-position rule as for a single identifier: stopping short of or past end throws
    // instead of returning.
    if (parcel.dataPosition() != end)
      throw new zza.zza_2("Overread allowed size end=" + end, parcel);
    return new AppMetadata(versionCode, appIdentifiers);
  }

  public AppMetadata[] newArray(int size)
  {
    return new AppMetadata[size];
  }
}
