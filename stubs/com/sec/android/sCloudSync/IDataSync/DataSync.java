package com.sec.android.sCloudSync.IDataSync;

import android.content.SyncResult;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the other app's DataSync service: counts syncs per account and authority. */
public class DataSync extends IDataSync.Stub {
	public final Map<String, Integer> syncs = new HashMap<>();
	public boolean canceled;

	@Override
	public synchronized DataSyncResult performSync(String accountName, String authority,
			DataSyncResult dataSyncResult) {
		DataSyncResult result = DataSyncResult.CREATOR.createFromParcel(null);
		result.setSyncResult(new SyncResult());
		result.getSyncResult().stats.numEntries = dataSyncResult.getBundle().size();
		result.getSyncResult().stats.numUpdates = syncs.merge(accountName + "/" + authority, 1, Integer::sum);
		return result;
	}

	@Override
	public void cancelSync() {
		canceled = true;
	}
}
