/*
 * A bound service that fetches dashboard counts off the main thread and publishes them in the
 * static BaseMainActivity.dashboardData. Clients in the same process reach the instance through
 * LocalBinder.getService and then call sendRequest with account details.
 */
package com.ralvivia.android.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceException;

public class DashService extends Service {
    private static final String TAG = DashService.class.getSimpleName();
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * Returns the running instance itself, which works only for clients in the same process.
         */
        DashService getService() {
            return DashService.this;
        }
    }

    /**
     * Each call starts its own thread, and concurrent calls write the same static field, so the
     * last to finish wins. A ServiceException is only logged and leaves the previous data in
     * place.
     */
    public void sendRequest(String url, String accountId, String userId, String userPassword) {
    	Thread thread = new Thread(new ServiceRequestTask(url, accountId, userId, userPassword));
    	thread.start();
    }
    
    private class ServiceRequestTask implements Runnable {
    	String url;
    	String accountId;
    	String userId;
    	String password;
    	
    	public ServiceRequestTask(String url, String accountId, String userId, String password) {
    		this.url = url;
    		this.accountId = accountId;
    		this.userId = userId;
    		this.password = password;
    	}
		@Override
		public void run() {
			try {
				BaseMainActivity.dashboardData = MercuryClient.getInstance().fetchDashboardCounts(url, accountId, userId, password, 2, "Dashboard");
			} catch (ServiceException e) {
				Log.e(TAG, "FtdMercuryServiceException: " + e.getMessage());
			} 
		}
    }

    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stop the service
        stopSelf();
        super.onDestroy();
    }
}
