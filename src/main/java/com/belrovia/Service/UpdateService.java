/*
 * A started service that downloads a new installer package off the main thread and then asks the
 * system to install it. onStartCommand passes the file name from the intent to
 * FileUtil.createFile, which prepares FileUtil.updateFile. CommonUtil.downFileByHttp fills that
 * file, and an ACTION_VIEW intent carrying a FileProvider URI opens the installer. The service
 * stops itself afterwards in every case.
 */
package com.belrovia.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.belrovia.Util.CommonUtil;
import com.belrovia.Util.FileUtil;

import tv.danmaku.ijk.media.vr.XGConstant;

/**
 * 
 * 下载新版本安装包，下载完成后请求系统安装
 *
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Used only as a started service, never bound.
		return null;
	}

	/**
	 * The apk goes to the file FileUtil.createFile prepares for "app_name". The download runs on
	 * its own thread; the service stops itself once the install screen has been asked for.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String app_name = intent.getStringExtra("app_name");
		new Thread(new Runnable() {

			@Override
			public void run() {
				FileUtil.createFile(app_name);
				// createFile does nothing when external storage is not mounted
				if (FileUtil.updateFile != null) {
					CommonUtil.downFileByHttp(XGConstant.UpdateUrl,
							FileUtil.updateFile.getAbsolutePath());
					Intent install = new Intent(Intent.ACTION_VIEW);
					// getUriForFile needs the authority that a FileProvider in this package is
					// registered under, here the package name plus ".fileprovider"; the read grant
					// below lets the installer open that content URI.
					install.setDataAndType(FileProvider.getUriForFile(UpdateService.this,
							getPackageName() + ".fileprovider", FileUtil.updateFile),
							"application/vnd.android.package-archive");
					// NEW_TASK is needed because the activity is started from a service context
					// rather than from an activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(install);
				}
				stopSelf();
			}
		}).start();
		// The system does not restart the service if the process dies during the download.
		return START_NOT_STICKY;
	}

}
