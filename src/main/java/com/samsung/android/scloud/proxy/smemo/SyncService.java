/*
 * Creates one SyncAdapter when the service starts and returns that adapter's binder on every bind,
 * so all sync-manager binds reach the same adapter instance.
 */
package com.samsung.android.scloud.proxy.smemo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service that Android's sync manager binds to run SyncAdapter. */
public class SyncService extends Service {
	private SyncAdapter mSyncAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mSyncAdapter.getSyncAdapterBinder();
	}
}
