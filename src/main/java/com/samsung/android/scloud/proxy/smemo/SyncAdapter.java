/*
 * Forwards each sync run to a remote IDataSync service. onPerformSync binds to the service named
 * by BIND_INTENT and blocks on sServiceLock until onServiceConnected stores the binder and
 * notifies. It then calls performSync, copies the returned counts into the framework's SyncResult
 * and unbinds. The first run for each authority does no remote work: it marks the authority in
 * SharedPreferences and queues a new sync instead. onSyncCanceled either forwards the cancel to
 * the service or wakes a run still waiting for the connection, and mService and mBound are shared
 * between the sync thread and the connection callbacks.
 */
package com.samsung.android.scloud.proxy.smemo;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.android.sCloudSync.IDataSync.DataSyncResult;
import com.sec.android.sCloudSync.IDataSync.IDataSync;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter-SMemo-Proxy";
    private static final String BIND_INTENT = "com.sec.android.sCloudSync.SMemo";
    public static final String META_NAME = "SyncMetaDataSMemo";
    private IDataSync mService = null;
    private boolean mBound = false;
    private static final Object sServiceLock = new Object();
    private Context mContext = null;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    /**
     * Returns true only on the first call for a given authority: the preference defaults to true
     * when absent and is then committed as false, so later calls, even after a restart, get false;
     * synchronized stops two concurrent calls on this adapter from both seeing true.
     */
    protected synchronized boolean syncRequestControl(String authority) {
        SharedPreferences metadatas = mContext.getSharedPreferences(META_NAME,
                Context.MODE_PRIVATE);

        boolean firstRequest = metadatas.getBoolean(authority, true);
        if (firstRequest) {
            LOG.f(TAG, "First request");
            metadatas.edit().putBoolean(authority, false).commit();
        }

        return firstRequest;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {

        LOG.f(TAG, "onPerformSync - started.");
        // On that first request the sync is re-queued with the same extras and this run ends
        // without binding, so the forwarding happens on the re-queued run.
        if(syncRequestControl(authority)){
            ContentResolver.requestSync(account, authority, extras);
            LOG.f(TAG, "onPerformSync - ignored and finished.");
            return;
        }

        Intent bindIntent = new Intent(BIND_INTENT);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // mDataSyncConnection, not on this thread.
        boolean bound = mContext.bindService(bindIntent, mDataSyncConnection, Context.BIND_AUTO_CREATE);

        if (!bound) {
            LOG.f(TAG, "bind DataSync service is FAILED.");
            return;
        }
        // Recorded so that unbindService only releases a binding that was actually made.
        mBound = true;

        DataSyncResult dataSyncResult = DataSyncResult.CREATOR.createFromParcel(null);
        dataSyncResult.setBundle(extras);
        dataSyncResult.setSyncResult(syncResult);

        // Blocks until onServiceConnected or onSyncCanceled calls notify, and skips the wait if
        // mService is already set; an interrupt just ends the wait, and the null check below then
        // skips the remote call.
        synchronized (sServiceLock) {
            if (mService == null) {
                try {
                    sServiceLock.wait();
                } catch (InterruptedException e) {
                    LOG.f(TAG, "onPerformSync - interrupted.");
                }
            }
        }
        try {
            if (mService != null) {
                // performSync runs in the remote service; syncResult is the object the framework
                // reads, so the returned values must be written into it rather than replacing the
                // reference.
                SyncResult result = mService.performSync(account.name, authority, dataSyncResult).getSyncResult();

                // Copy the remote result field by field into the caller's SyncResult
                syncResult.databaseError= result.databaseError;
                syncResult.delayUntil = result.delayUntil;
                syncResult.fullSyncRequested= result.fullSyncRequested;
                syncResult.moreRecordsToGet= result.moreRecordsToGet;
                syncResult.partialSyncUnavailable= result.partialSyncUnavailable;
                syncResult.stats.numAuthExceptions = result.stats.numAuthExceptions;
                syncResult.stats.numConflictDetectedExceptions = result.stats.numConflictDetectedExceptions;
                syncResult.stats.numDeletes = result.stats.numDeletes;
                syncResult.stats.numEntries = result.stats.numEntries;
                syncResult.stats.numInserts = result.stats.numInserts;
                syncResult.stats.numIoExceptions = result.stats.numIoExceptions;
                syncResult.stats.numParseExceptions = result.stats.numParseExceptions;
                syncResult.stats.numSkippedEntries = result.stats.numSkippedEntries;
                syncResult.stats.numUpdates = result.stats.numUpdates;
                syncResult.tooManyDeletions = result.tooManyDeletions;
                syncResult.tooManyRetries = result.tooManyRetries;
            } else {
                LOG.f(TAG, "DATA SYNC service is not connected.");
            }
        } catch (RemoteException e) {
            LOG.f(TAG, "onPerformSync: FAILED - IDataSync.");
            // A failed remote call is reported to the framework as an I/O error.
            syncResult.stats.numIoExceptions++;
        } finally {
            // Runs on every path after a successful bind, including the RemoteException case.
            unbindService();
        }
        LOG.f(TAG, "onPerformSync - finished.");
    }

    /**
     * Callbacks arrive on the main thread while onPerformSync runs on the sync thread, so the two
     * hand off mService through sServiceLock.
     */
    private ServiceConnection mDataSyncConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IDataSync.Stub.asInterface(service);
            // Only a non-null interface wakes the waiting sync thread.
            if (mService == null) {
                LOG.f(TAG, "onServiceConnected : There is BindingService Error.");
            } else {
                synchronized (sServiceLock) {
                    sServiceLock.notify();
                }
                LOG.f(TAG, "onServiceConnected : Binded.");
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // With mService cleared, a later cancel takes the notify branch instead of calling the
            // service.
            mService = null;
            LOG.f(TAG, "onServiceDisconnected");
        }
    };

    /**
     * synchronized plus the mBound check keep a sync run and a cancel from both unbinding the same
     * connection; mService is cleared so a later cancel does not call the released binder.
     */
    private synchronized void unbindService(){
        if(mBound){
            mContext.unbindService(mDataSyncConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        LOG.f(TAG, "onSyncCanceled - started.");
        try {
            // With a connected service the cancel is forwarded and the binding released; otherwise
            // a run may still be waiting for the connection, so it is woken and then finds
            // mService null.
            if (mService != null) {
                mService.cancelSync();
                unbindService();
            } else {
                synchronized (sServiceLock) {
                    sServiceLock.notify();
                }
            }
        } catch (RemoteException e) {
            LOG.f(TAG, "onSyncCanceled: FAILED - IDataSync.");
        }
        LOG.f(TAG, "onSyncCanceled - finished.");
    }
}
