/*
 * Downloads an update package in the background, shows progress in a notification, then opens the
 * system installer on the file. onStartCommand builds the notification and a handler on the
 * current looper, then starts a worker thread. The worker writes the body to a temp file and posts
 * progress, complete or cancel messages. The handler updates or removes the notification, installs
 * or shows a toast, and stops the service. The precent and mCancel fields are shared between the
 * worker and the handler.
 */
package com.prirevio.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.prirevio.R;
import com.utils.FileUtils;
import com.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {

	private NotificationManager nm;
	private Notification no;
	private RemoteViews rv;
	/**
	 * The same id is used for notify and cancel, so updates replace the one notification and
	 * cancel removes it.
	 */
	private int nid = 12345;
	private MyHandler mHandler;
	/**
	 * These are the message codes MyHandler switches on; UPDATE_START has no case there and falls
	 * to default.
	 */
	public static final int UPDATE_START = 0;
	public static final int UPDATE_PROCESS = 1;
	public static final int UPDATE_COMPLETE = 2;
	public static final int UPDATE_CANCEL = 3;
	/**
	 * Holds the last percent reported. The worker writes it, the handler reads it when drawing
	 * progress, and completion resets it to zero.
	 */
	private int precent = 0;
	private File tempFile;
	/**
	 * The worker checks this after every read; when it is set, the loop stops and no completion
	 * message is sent.
	 */
	private boolean mCancel = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// a restart after the process died brings no url to download
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		String ticker = intent.getStringExtra("com.prirevio.bundle.tag");
		
		if (ticker == null) {
			ticker = "1626更新";
		}
		nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		no = new Notification();
		no.icon = android.R.drawable.stat_sys_download;
		no.tickerText = ticker;
		no.when = System.currentTimeMillis();
		no.defaults = Notification.DEFAULT_LIGHTS;
		rv = new RemoteViews(getPackageName(), R.layout.remote_ui_update);
		no.contentView = rv;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, App.getInstance().getHome()), 0);
		no.contentIntent = contentIntent;
		nm.notify(nid, no);
		// Uses the looper of the thread running onStartCommand, the main thread for service
		// callbacks, so handleMessage can touch the notification.
		mHandler = new MyHandler(Looper.myLooper(), this);
    	// Posts a first progress update so the bar appears before any bytes arrive.
    	Message msg = mHandler.obtainMessage(UPDATE_PROCESS, 0);
		mHandler.sendMessage(msg);
		LogUtil.trace("update url=" + intent.getStringExtra("bundle.key.url"), this);
		download(intent.getStringExtra("bundle.key.url"));
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs on a new thread so network IO stays off the looper thread; every outcome reaches the
	 * handler as a message.
	 */
	private void download(final String url) {
		new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					int status = response.getStatusLine().getStatusCode();
					// Any status other than 200 becomes an HttpResponseException, which is caught
					// below and reported as a cancel.
					if (status != HttpStatus.SC_OK) {
						throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
					}

					HttpEntity entity = response.getEntity();
					long len = entity.getContentLength();
					InputStream is = entity.getContent();

					if (is != null) {
						File root = new File(FileUtils.appTempDir, File.separator + FileUtils.TEMP_INSTALL_FILE_NAME);

						if (!root.exists() && !root.isDirectory()) {
							root.mkdirs();
						}
						tempFile = new File(FileUtils.appTempDir, File.separator + FileUtils.TEMP_INSTALL_FILE_NAME + File.separator + "temp1626InstallApk.apk");
						LogUtil.trace("root=" + root.getAbsolutePath() + ",root exists=" + root.exists() + "," + root.isDirectory() + ",temp=" + tempFile.getAbsolutePath() + ",temp exists=" + tempFile.exists(), UpdateService.this);
						// An old package is deleted so the new download starts from an empty file.
						if (tempFile.exists()) {
							tempFile.delete();
						}
						tempFile.createNewFile();
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						long count = 0;
						int read = 0;
						LogUtil.trace("<input length>" + len, UpdateService.this);
						byte[] b = new byte[1024];
						while ((read = bis.read(b)) != -1) {
							if (mCancel) {
								break;
							}

							bos.write(b, 0, read);
							count += read;
							// This is the truncated percent of the declared length: 10240 of
							// 200000 bytes gives 5.12, so 5.
							int precent = (int) (((double) count / len) * 100);
							LogUtil.trace("<input read>" + read + ",count=" + count + ",precent=" + precent, UpdateService.this);

							// Only gains of five points or more are posted. From 5, values up to 9
							// send nothing and 10 sends an update, which limits notification
							// refreshes.
							if (precent - UpdateService.this.precent >= 5) {
								UpdateService.this.precent = precent;
								Message msg = mHandler.obtainMessage(UPDATE_PROCESS, precent);
								mHandler.sendMessage(msg);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
					}
					// If the body stream was null, tempFile may still be null; the handler then
					// skips install.
					if (!mCancel) {
						Message msg = mHandler.obtainMessage(UPDATE_COMPLETE, tempFile);
						mHandler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(UPDATE_CANCEL, "下载更新文件失败");
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(UPDATE_CANCEL, "下载更新文件失败");
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(UPDATE_CANCEL, "下载更新文件失败");
					mHandler.sendMessage(msg);
				}
			}
		}.start();
		
	}

	/**
	 * Opens the file with the package-installer MIME type. NEW_TASK is required because the
	 * context passed in is the service, not an activity.
	 */
	private void install(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");

		context.startActivity(intent);
	}

	/**
	 * This is the only code that changes the notification after it is built, and the only code
	 * that stops the service.
	 */
	class MyHandler extends Handler {
    	
    	public MyHandler(Looper looper, Context context) {
    		super(looper);
    		this.mContext = context;
    	}
    	
    	private Context mContext;
    	
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case UPDATE_PROCESS:
					// Draws progress from the shared precent field; msg.obj is not read here.
					rv.setTextViewText(R.update_id.tvProcess, "已下载" + precent + "%");
					rv.setProgressBar(R.update_id.pbDownload,100,precent,false);
					no.contentView = rv;
					nm.notify(nid, no);
	    			LogUtil.trace("<update precent>" + precent, UpdateService.this);
					break;
				case UPDATE_COMPLETE:
					// Resets precent so a later run starts counting from zero.
					precent = 0;
					nm.cancel(nid);
					File tf = (File) msg.obj;
	    			LogUtil.trace("<update complete>" + tf, UpdateService.this);
					if (tf != null) {
						install(tf, mContext);
					}
					UpdateService.this.stopSelf();
					break;
				case UPDATE_CANCEL:
					nm.cancel(nid);
					Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
					UpdateService.this.stopSelf();
					break;
				default:
					break;
				}
			}
		}
		
    }
	
	
}
