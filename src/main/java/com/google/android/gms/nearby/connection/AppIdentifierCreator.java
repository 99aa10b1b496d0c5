/*
 * Reads and writes AppIdentifier objects through a Parcel using numbered fields: field 1 carries
 * the identifier string and field 1000 the version code. writeToParcel and createFromParcel must
 * use the same field numbers, or a written parcel will not read back into the same object.
 */
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class AppIdentifierCreator implements Parcelable.Creator<AppIdentifier>
{
  public static final int CONTENT_DESCRIPTION = 0;

  /**
   * Writes field 1 before field 1000 between the start and end calls; the reader matches on field
   * numbers, so this order is not what it depends on.
   */
  static void writeToParcel(AppIdentifier identifier, Parcel parcel, int flags)
  {
    int start = zzb.zzK(parcel);
    zzb.zza(parcel, 1, identifier.getIdentifier(), false);
    zzb.zzc(parcel, 1000, identifier.getVersionCode());
    zzb.zzH(parcel, start);
  }

  public AppIdentifier createFromParcel(Parcel parcel)
  {
    int versionCode = 0;
    int end = zza.zzJ(parcel);
    String identifier = null;
    // Reads one header per pass until the position reaches end; if field 1 never appears,
    // identifier stays null and versionCode stays 0.
    while (parcel.dataPosition() < end)
    {
      int header = zza.zzI(parcel);
      switch (zza.zzaP(header))
      {
      default: 
        zza.zzb(parcel, header);
        break;
      case 1: 
        identifier = zza.zzo(parcel, header);
        break;
      case 1000: 
        versionCode = zza.zzg(parcel, header);
      }
    }
    // A read that stops anywhere but exactly at end throws, so a field that overran its bound
    // cannot yield a half-read object.
    if (parcel.dataPosition() != end)
      throw new zza.zza_2("Overread allowed size end=" + end, parcel);
    return new AppIdentifier(versionCode, identifier);
  }

  public AppIdentifier[] newArray(int size)
  {
    return new AppIdentifier[size];
  }
}
