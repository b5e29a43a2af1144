/*
 * Drives the memo sync adapter through the SyncManager stub under Robolectric, with a DataSync
 * stub answering for the remote service. The tests check four things. A DataSyncResult survives
 * parceling. The first sync only requeues itself with the same extras, and the requeued sync
 * reaches DataSync and then unbinds. Cancelling while waiting, or a refused bind, ends a sync with
 * no remote call. Cancelling during the remote call reaches DataSync and unbinds.
 */
package com.samsung.android.scloud.proxy.smemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.sec.android.sCloudSync.IDataSync.DataSync;
import com.sec.android.sCloudSync.IDataSync.DataSyncResult;

import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
	private final Bundle extras = new Bundle();
	private Account account;

	{
		// The bundle has one entry, so the DataSync stub's numEntries, which is the bundle size,
		// comes back as 1.
		extras.putString("folder", "all");
	}

	/** A sync manager whose first sync has been requeued. */
	private SyncManager requeued(DataSync dataSync) throws Exception {
		SyncManager manager = new SyncManager(dataSync);
		// The account field is only set here, with the account type read from the manifest, so
		// tests must call this helper before reading it.
		account = new Account("user@example.com", manager.accountType);
		manager.sync(account, extras);
		return manager;
	}

	@Test
	public void dataSyncResultKeepsExtrasAndSyncResultThroughParcel() {
		SyncResult syncResult = new SyncResult();
		syncResult.stats.numInserts = 3;
		DataSyncResult sent = DataSyncResult.CREATOR.createFromParcel(null);
		sent.setBundle(extras);
		sent.setSyncResult(syncResult);
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// Rewinds so the read starts at the bundle, which was written first.
		parcel.setDataPosition(0);
		DataSyncResult received = DataSyncResult.CREATOR.createFromParcel(parcel);
		assertEquals("all", received.getBundle().getString("folder"));
		// Compares the text forms, so the insert count of 3 must survive the trip.
		assertEquals(syncResult.toString(), received.getSyncResult().toString());
	}

	@Test
	public void firstSyncIsRequeuedAndTheRequeuedSyncRunsOnDataSync() throws Exception {
		DataSync dataSync = new DataSync();
		SyncManager manager = requeued(dataSync);
		var status = ShadowContentResolver.getStatus(account, manager.authority);
		assertEquals(1, status.syncRequests);
		// The requeued request holds the very Bundle passed to the first sync, not a copy.
		assertSame(extras, status.syncExtras);
		// The first sync never bound the DataSync service.
		assertTrue(shadowOf(manager.app).getBoundServiceConnections().isEmpty());
		SyncResult result = manager.syncRequested(account);
		// DataSync counts calls per "name/authority" key, so one call gives a count of 1.
		assertEquals(Map.of(account.name + "/" + manager.authority, 1), dataSync.syncs);
		assertEquals(1, result.stats.numEntries);
		// numUpdates is that key's count after the merge: 1 on the first call.
		assertEquals(1, result.stats.numUpdates);
		// The connection was released once the remote call returned.
		assertEquals(1, shadowOf(manager.app).getUnboundServiceConnections().size());
	}

	@Test
	public void cancelWhileWaitingOrRefusedBindEndsTheSyncWithoutRemoteCall() throws Exception {
		DataSync dataSync = new DataSync();
		SyncManager manager = requeued(dataSync);
		// The main looper is not idled, so the sync thread is left waiting for the DataSync
		// connection, and only cancel can end it.
		manager.start(account, extras);
		Thread thread = SyncManager.syncThread();
		manager.cancel();
		thread.join(5000);
		assertFalse(thread.isAlive());

		// From here on, binding the DataSync action fails, so the next sync must finish with an
		// empty SyncResult.
		shadowOf(manager.app).declareActionUnbindable(SyncManager.DATA_SYNC_ACTION);
		assertEquals(new SyncResult().toString(), manager.sync(account, extras).toString());
		// Neither the cancelled sync nor the refused one reached performSync.
		assertTrue(dataSync.syncs.isEmpty());
	}

	@Test
	public void cancelDuringRemoteSyncCancelsDataSyncAndUnbinds() throws Exception {
		// inSync signals that performSync was entered. cancelArrived holds performSync until
		// cancelSync arrives.
		Semaphore inSync = new Semaphore(0);
		Semaphore cancelArrived = new Semaphore(0);
		DataSync dataSync = new DataSync() {
			@Override
			public DataSyncResult performSync(String accountName, String authority,
					DataSyncResult dataSyncResult) {
				inSync.release();
				// Interrupting the caller does not end a binder call.
				cancelArrived.acquireUninterruptibly();
				return dataSyncResult;
			}

			@Override
			public void cancelSync() {
				super.cancelSync();
				cancelArrived.release();
			}
		};
		SyncManager manager = requeued(dataSync);
		Thread thread;
		// With the adapter's lock held, the service connects before the sync thread can wait.
		synchronized (ReflectionHelpers.getStaticField(SyncAdapter.class, "sServiceLock")) {
			manager.start(account, extras);
			thread = SyncManager.syncThread();
			// Idling delivers the bind result while the sync thread is still blocked on the lock.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(inSync.tryAcquire(5, TimeUnit.SECONDS));
		manager.cancel();
		thread.join(5000);
		// The cancel went on to the remote service, not only to the local thread.
		assertTrue(dataSync.canceled);
		assertEquals(1, shadowOf(manager.app).getUnboundServiceConnections().size());
	}
}
