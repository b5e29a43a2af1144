package com.samsung.android.scloud.proxy.smemo;

import android.accounts.Account;
import android.os.Bundle;

import com.sec.android.sCloudSync.IDataSync.DataSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: as the sync manager, syncs the memo authority for -Daccount, then the requeued sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncRun {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		SyncManager manager = new SyncManager(new DataSync());
		Account account = new Account(System.getProperty("account", "user@example.com"), manager.accountType);
		Bundle extras = new Bundle();
		extras.putString("folder", "all");
		System.out.println("First sync for " + account.name + ": " + manager.sync(account, extras));
		System.out.println("Requeued sync: " + manager.syncRequested(account));
	}
}
