/*
 * Carries a sync's extras Bundle and its SyncResult across an IDataSync binder call. writeToParcel
 * and CREATOR must keep the same order: the bundle first, then the typed SyncResult. Reading them
 * in any other order would misread the parcel.
 */
package com.sec.android.sCloudSync.IDataSync;

import android.content.SyncResult;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** What crosses an IDataSync call: the sync's extras and its SyncResult. */
public class DataSyncResult implements Parcelable {
	private Bundle mBundle;
	private SyncResult mSyncResult;

	public static final Creator<DataSyncResult> CREATOR = new Creator<DataSyncResult>() {
		@Override
		public DataSyncResult createFromParcel(Parcel in) {
			DataSyncResult result = new DataSyncResult();
			// A null parcel yields an empty result with both fields null; callers use this to get
			// a fresh instance and then set its fields.
			if (in != null) {
				result.mBundle = in.readBundle();
				result.mSyncResult = in.readTypedObject(SyncResult.CREATOR);
			}
			return result;
		}

		@Override
		public DataSyncResult[] newArray(int size) {
			return new DataSyncResult[size];
		}
	};

	public Bundle getBundle() {
		return mBundle;
	}

	public void setBundle(Bundle bundle) {
		mBundle = bundle;
	}

	public SyncResult getSyncResult() {
		return mSyncResult;
	}

	public void setSyncResult(SyncResult syncResult) {
		mSyncResult = syncResult;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(mBundle);
		// writeTypedObject writes a presence marker before the object, so a null mSyncResult comes
		// back as null from readTypedObject.
		dest.writeTypedObject(mSyncResult, flags);
	}
}
