/*
 * Watches connectivity changes while its manifest component is enabled, and uses them to start
 * SynchronizationService once the device is back online. enableListening switches the component on
 * or off and, when the state changes, resets the shared offline flag from the live network. Each
 * broadcast is compared with that flag, so repeats of the same state are dropped. Going online
 * turns listening off and starts the sync if one is due or any row is not uploaded. Going offline
 * keeps listening only while such work remains.
 */
package com.belbevan.async.synchronization;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.AccountDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.MessageDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.PrescriptionDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
	
	/**
	 * Static, so every receiver instance and enableListening share it; starting at true makes the
	 * first online broadcast count as a change.
	 */
	private static boolean mOffline = true;

	public static final void enableListening(Context context, boolean enable) {
		final ComponentName compName = new ComponentName(context
				.getApplicationContext(), NetworkChangeReceiver.class);

		int finalState;
		if (enable) {
			finalState = 1;
		} else {
			finalState = 2;
		}

		// A component still in its default state differs from both targets, so the first call
		// always writes.
		if (context.getPackageManager().getComponentEnabledSetting(compName) != finalState) {
			// Refreshed from the live network before toggling, so the next broadcast is compared
			// with the current state rather than a stale one.
			mOffline = !networkEnabled(context);
			context.getPackageManager().setComponentEnabledSetting(compName,
					finalState, PackageManager.DONT_KILL_APP);
		}
	}

	private static boolean networkEnabled(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// A missing extra reads as false, i.e. online.
			boolean isOffline = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			onConnectivity(context, isOffline);
		}
	}
	
	private synchronized void onConnectivity(final Context context, final boolean isOffline) {
		// E.g. stored true and a broadcast saying offline: nothing changes, so it returns; a
		// broadcast saying online passes and updates the flag.
		if (isOffline(isOffline)) {
			return;
		}
		
		setOffline(isOffline);

		if (isOffline) {
			onOffline(context);
		} else {
			onOnline(context);
		}
	}

	private void onOnline(Context context) {
		// Runs after setOffline, and may overwrite the flag from the live network if the component
		// was still enabled.
		enableListening(context, false);
		if (!needSync(context)) {
			return;
		}
		Intent intentForService =
			new Intent(context, SynchronizationService.class);
		startWakefulService(context, intentForService);
	}
	
	private void onOffline(Context context) {
		// With work pending, the receiver stays enabled so the next online broadcast can start the
		// sync.
		if (needSync(context)) {
			return;
		}
		
		enableListening(context, false);
	}
	
	private boolean needSync(Context context) {
		// The database is queried only when the service's own check returns false; the DAOs are
		// tried in order and the first match stops the search.
		return SynchronizationService.syncMustBeTriggered(context) || unsyncItems(context);
	}
	
	private boolean unsyncItems(Context context) {
		final DaoSession daoSession = OAGreenDao.getDaoSession(context);
		return existsUnsync(daoSession.getOALogDao(), OALogDao.Properties.UploadStatus) 
				|| existsUnsync(daoSession.getMessageDao(), MessageDao.Properties.UploadStatus) 
				|| existsUnsync(daoSession.getPrescriptionDao(), PrescriptionDao.Properties.UploadStatus) 
				|| existsUnsync(daoSession.getAccountDao(), AccountDao.Properties.UploadStatus);		
	}
	
	// true if at least one row has an upload status other than 5
	private boolean existsUnsync(AbstractDao dao, Property status) {
		return dao.queryBuilder().where(status.notEq(5)).limit(1).buildCount().forCurrentThread().count() > 0;
	}
	
	private boolean isOffline(boolean isOffline) {
		return mOffline == isOffline;
	}
	
	private void setOffline(boolean isOffline) {
		mOffline = isOffline;
	}
}
