package com.samsung.android.scloud.proxy.smemo;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Android's sync manager: finds and binds the app's sync service through its
 * manifest, and starts, cancels and requeues syncs as the system.
 */
public class SyncManager {
	public static final String DATA_SYNC_ACTION = "com.sec.android.sCloudSync.SMemo";
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	public final Application app = RuntimeEnvironment.getApplication();
	public final String authority;
	public final String accountType;
	private final ISyncAdapter mSyncAdapter;
	private SyncResult mFinished;
	private final ISyncContext mSyncContext = new ISyncContext.Stub() {
		@Override
		public void sendHeartbeat() {
		}

		@Override
		public void onFinished(SyncResult result) {
			mFinished = result;
		}
	};

	public SyncManager(IBinder dataSync) throws Exception {
		Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
		var pm = app.getPackageManager();
		var info = pm.queryIntentServices(intent, PackageManager.GET_META_DATA).get(0).serviceInfo;
		var xml = info.loadXmlMetaData(pm, "android.content.SyncAdapter");
		while (xml.next() != XmlPullParser.START_TAG) {
		}
		authority = xml.getAttributeValue(ANDROID_NS, "contentAuthority");
		accountType = xml.getAttributeValue(ANDROID_NS, "accountType");
		// Stands in for the memo app's provider, which the adapter never reads.
		ShadowContentResolver.registerProviderInternal(authority, new SearchRecentSuggestionsProvider());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(DATA_SYNC_ACTION),
				new ComponentName("com.sec.android.sCloudSync", "DataSyncService"), dataSync);
		var service = Robolectric.setupService(Class.forName(info.name).asSubclass(Service.class));
		mSyncAdapter = ISyncAdapter.Stub.asInterface(service.onBind(intent));
		// Android's sync manager calls the adapter across processes from the system uid. This stub
		// calls it in-process and only fakes that uid through the shadow binder.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
	}

	public static Thread syncThread() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().startsWith("SyncAdapterThread-")).findFirst().orElse(null);
	}

	/** Starts a sync; returns once it has ended or stops with the DataSync connection pending. */
	public void start(Account account, Bundle extras) throws Exception {
		mFinished = null;
		mSyncAdapter.startSync(mSyncContext, authority, account, extras);
		Thread thread;
		while ((thread = syncThread()) != null && (thread.getState() == Thread.State.RUNNABLE
				|| shadowOf(Looper.getMainLooper()).isIdle())) {
			Thread.sleep(5);
		}
	}

	public SyncResult sync(Account account, Bundle extras) throws Exception {
		start(account, extras);
		shadowOf(Looper.getMainLooper()).idle();
		Thread thread = syncThread();
		if (thread != null) {
			thread.join(5000);
		}
		return mFinished;
	}

	/** Runs the sync that the adapter requeued. */
	public SyncResult syncRequested(Account account) throws Exception {
		// Android schedules a requested sync by itself. This stub runs it only when this method is
		// called, first taking one request off the shadow's pending count.
		var status = ShadowContentResolver.getStatus(account, authority);
		status.syncRequests--;
		return sync(account, status.syncExtras);
	}

	public void cancel() throws Exception {
		mSyncAdapter.cancelSync(mSyncContext);
	}
}
