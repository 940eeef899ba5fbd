/*
 * Downloads APK files over HTTP into external storage, resuming from the bytes already on disk.
 * Progress shows in a notification with a pause button, and the package installer opens when a
 * file is complete. onStartCommand starts one thread per APK name not already in
 * PTConstantUtil.DOWNLIST; each thread runs loadFile and posts Holder messages to the handler: 1
 * progress, 2 done, -1 error. The pause button's broadcast becomes message 1001 and a dialog;
 * choosing cancel clears the shared downFlag, every download loop then stops, and message 1002
 * resets state and stops the service.
 */
package com.pt.gamesdk.server;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTConstantUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class DownloadService extends Service {

	private Context context = this;
	private long downloadsize = 0;
	private NotificationManager notificationMrg;
	/**
	 * Shared by every download thread: once the dialog sets it false, each loop stops at its next
	 * chunk, and message 1002 sets it back to true.
	 */
	private boolean downFlag = true;
	/**
	 * URL and name of the most recently started download; the handler compares against apkurl to
	 * pick which notification gets the name as title and which completion shows a toast.
	 */
	private String apkurl;
	private String apkName;
	private Holder holder;
	private static final String TAG = "DownloadService";
	/**
	 * Notification per download URL, so progress updates keep using the one built in loadFile.
	 */
	private Map<String, Notification> notificationCache = new HashMap<String, Notification>();
	/**
	 * Source of notification ids: each new thread takes the next value, 1, 2 and so on, and
	 * message 1002 resets it to 0.
	 */
	private int flag = 0;
	
	/**
	 * Broadcast action used both for the pause button's PendingIntent and for the receiver's
	 * filter.
	 */
	private String NOTIFY_CANCEL = "0";
	private int removeId;		
	private boolean receiverRegistered = false;
	

	/**
	 * Carries one update from a download thread to the handler: percent in count, the URL, the
	 * notification id in flag, the notification, and on completion the file Uri and APK name.
	 */
	public class Holder {
		int count;
		String url;
		int flag;
		Notification notify;
		Uri uri;
		String apkname;
	}

	private BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					NOTIFY_CANCEL)) {
               
				int removeid = intent.getIntExtra("remove", 0);
				String apkname = intent.getStringExtra("apkname");
				LogUtil.e(TAG, "收到广播:"+apkname+">>>>"+removeid);
				
				// removeid is the notification id from the button intent, 0 if absent; message
				// 1001 makes the handler show the choice dialog.
				Message msg = new Message();
				msg.what = 1001;
				msg.obj = apkname;
				msg.arg1 = removeid;
				handler.sendMessage(msg);
				
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// 通过Context.NOTIFICATION_SERVICE获得Notification Manager服务的引用
		notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		String url = intent.getStringExtra("url");
		apkurl = url;
		apkName = intent.getStringExtra("apkName");

		LogUtil.e(TAG, "下载URL：" + url);
		LogUtil.e(TAG, "下载APK：" + apkName);

		// An APK name already in DOWNLIST is ignored, so starting the same file again does not
		// open a second download.
		if (!PTConstantUtil.DOWNLIST.contains(apkName)) {
			LogUtil.e(TAG, "不存在，新添加");
			PTConstantUtil.DOWNLIST.add(apkName);
			Toast.makeText(getApplication(), "正在下载，可在任务栏中查看", Toast.LENGTH_LONG).show();
			startThread();
		}
        


		// If the process is killed, the system restarts the service with the last intent again.
		return Service.START_REDELIVER_INTENT;
	}
	
	private void startThread() {
		// The thread keeps this intent's values; the next intent may change the fields first.
		final String url = apkurl, name = apkName;
		// Pre-increment makes the first id 1.
		final int id = ++flag;
		Thread thread = new Thread() {
			@Override
			public void run() {
				loadFile(url, id, name);
			}
		};
		thread.start();
	}

	@Override
	public void onDestroy() {
		LogUtil.e(TAG,"停止服务，关闭onDestroy");
		super.onDestroy();		
		// Unregisters only if loadFile registered the receiver; unregistering a receiver that was
		// never registered throws.
		if (receiverRegistered) {
			unregisterReceiver(onClickReceiver);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	/**
	 * 下载文件
	 * 
	 * @param downloadApkUrl
	 * @param flag
	 * @param apkname
	 */
	public void loadFile(String downloadApkUrl, int flag, String apkname) {
			/** 添加CancelReceiver回调,暂停下载 */
			IntentFilter filter = new IntentFilter();
			filter.addAction(NOTIFY_CANCEL);
			registerReceiver(onClickReceiver, filter);
			// Tells onDestroy that the receiver must be unregistered.
			receiverRegistered = true;
			Intent buttonIntent = new Intent(NOTIFY_CANCEL);			
			buttonIntent.putExtra("remove",flag);
			buttonIntent.putExtra("apkname", apkname);
			// Both the pause button and the notification body fire this broadcast with this
			// download's id and APK name.
			PendingIntent contentIntent = PendingIntent.getBroadcast(
					getApplication(), 0, buttonIntent, 0);

			Notification notification =new Notification(Helper.getResDraw(context, "pt_ic_launcher"), "DnwoLoadManager", 100);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(getPackageName(), Helper.getLayoutId(context, "pt_notification"));
			contentView.setTextViewText(Helper.getResId(context, "pt_title"), "准备下载");
			contentView.setTextViewText(Helper.getResId(context, "pt_text"), "当前进度：" + "0" + "% ");
			contentView.setProgressBar(Helper.getResId(context, "pt_progress"), 100, 0,false);
			contentView.setOnClickPendingIntent(Helper.getResId(context, "pt_pause_btn"), contentIntent);
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;

			double nextRatio = 0;
			// 开启一个http请求
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(downloadApkUrl);

			RandomAccessFile fos = null;
			HttpEntity httpEntity = null;
			InputStream is = null;
			long contentLength = 0;
			// The file is named after the APK in the root of external storage; its current length
			// is where the download resumes.
			File localFile = new File(Environment.getExternalStorageDirectory(), apkname);
			long localSize = localFile.exists() ? localFile.length() : 0;// 本地文件大小
			try {
				// Asks for the part that is not yet on disk. 206 sends that part, 416 means the
				// file is already whole, and any other reply sends the whole file from the start.
				get.addHeader(new BasicHeader("Range", "bytes=" + localSize + "-"));
				HttpResponse response = client.execute(get);
				int status = response.getStatusLine().getStatusCode();
				httpEntity = response.getEntity();
				if (status != HttpStatus.SC_PARTIAL_CONTENT && status != HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
					localSize = 0;
				}
				// Total expected size: 400 bytes on disk and a 206 reply of 600 bytes gives 1000,
				// and writing resumes at offset 400; on a 200 reply localSize is 0 and the file is
				// rewritten from the start; on 416 the total equals the local size, so the copy
				// loop is skipped and the file counts as complete.
				contentLength = status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE ? localSize : localSize + httpEntity.getContentLength();
				fos = new RandomAccessFile(localFile, "rw");

			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(-1, 0, downloadApkUrl, notification, 0, null, apkname);
				return;
			}

			try {
				fos.seek(localSize);
				
				double length = contentLength;
				is = httpEntity.getContent();
				if (localSize < length) {
					byte[] buf = new byte[1024];
					int ch = -1;
	                float count = localSize;
					while ((ch = is.read(buf)) != -1) {
						if (downFlag) {
							fos.write(buf, 0, ch);
							count += ch;
							double ratio = count / length;
							// Progress is posted about every tenth of the file: nextRatio starts
							// at 0, so the first chunk always posts, and each post raises the
							// threshold by 0.10; after a resume the threshold rises one step per
							// chunk until it passes the current ratio.
							if (ratio >= nextRatio) {
								nextRatio = nextRatio + 0.10;
								// For example, 512 of 1000 bytes gives 51 percent.
								int percent = (int) (100.0F * count / length);
								sendMsg(1, percent, downloadApkUrl, notification,flag, null, apkname);
							}
						}else{
						    // Cancelling stops this download at the next chunk and skips the
						    // completion step below; message 1002 then stops the whole service.
						    handler.sendEmptyMessage(1002);
							break;
						}

					}
					if (downFlag) {
						// Final percent after the loop; the handler removes the notification for
						// any value of 99 or more.
						int percent = (int) (100.0F * count / length);
						sendMsg(1, percent, downloadApkUrl, notification, flag, null, apkname);
					}
				}
				if (downFlag) {
					Uri uri = Uri.fromFile(localFile);
				    LogUtil.i(TAG, "下载完成，传递文件位置Url  "+uri);
				    // Message 2 makes the handler open the installer for this file.
				    sendMsg(2, 0, downloadApkUrl, notification, 0, uri, apkname);
				}
				// 关闭输入输出流
				is.close();
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();
				// Message -1 removes the APK name from DOWNLIST, so the same file can be started
				// again.
				sendMsg(-1, 0, downloadApkUrl, notification, 0, null, apkname);
				try {
					fos.close();
					if (is != null) is.close();
				} catch (Exception ignored) {
				}
			}
	}
	
	/**
	 * 发送Msg
	 * @param pWhat
	 * @param pCount
	 * @param url
	 * @param pNotification
	 * @param pFlag
	 * @param pUri
	 * @param pApkName
	 */
	private void  sendMsg(int pWhat,int pCount,String url,Notification pNotification,int pFlag,Uri pUri,String pApkName){
		Message msg = new Message();
		msg.what = pWhat;
		msg.arg1 = 0;
		// Each message gets a new Holder, so queued messages never share one; the holder field
		// keeps only the latest.
		holder = new Holder();
		holder.count = pCount;
		holder.url = url;
		holder.flag = pFlag;
		holder.notify = pNotification;
		holder.uri = pUri;
		holder.apkname = pApkName;
		msg.obj = holder;
		handler.sendMessage(msg);
	}

	// 显示下载尽度
	/**
	 * 
	 * @param notification
	 * @param count
	 *            进度百分比
	 * @param flag
	 *            记录下载的Notification的标志
	 * @param url
	 *            通知到对应的通知栏
	 */
	private Notification displayNotificationMessage(Notification notification,
			int count, int flag, String url) {
            RemoteViews  contentView = notification.contentView; 
		LogUtil.i(TAG, "updata   flag=="+flag);
		LogUtil.i(TAG, "updata   count=="+count);
			// Only the newest download gets its APK name as title; others keep the text set in
			// loadFile.
			if (url.equals(apkurl)) {
			   
				contentView.setTextViewText(Helper.getResId(context, "pt_title"), apkName);	
			}
			
			contentView.setTextViewText(Helper.getResId(context, "pt_text"), "当前进度：" + count + "% ");
			contentView.setProgressBar(Helper.getResId(context, "pt_progress"), 100,count, false);
			notification.contentView = contentView;
			// flag is the notification id, so each download updates its own entry.
			notificationMrg.notify(flag,notification);
		return notification;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Holder data = (Holder) msg.obj;
				LogUtil.i(TAG, "handlemessage中的 case 1: data.count     "+data.count);
				LogUtil.i(TAG, "handlemessage中的 case 1: flag          "+data.flag);
				// At 99 percent or more the progress notification is removed instead of updated.
				if (data.count >= 99) {
					notificationMrg.cancel(data.flag);
					break;
				}

				// Both branches redraw and store the notification under the URL; the first update
				// for a URL takes the one built in loadFile.
				if (notificationCache.containsKey(data.url)) {
					Notification notificatio = notificationCache
							.get(data.url);
					
                     notificatio = displayNotificationMessage(notificatio,data.count, data.flag, data.url);

					notificationCache.put(data.url, notificatio);
				}
				else {
					Notification notificatio = data.notify;
					notificatio = displayNotificationMessage(notificatio,data.count, data.flag,data.url);
					notificationCache.put(data.url, notificatio);
				}
				break;
			case 2:
				
				Holder holder = (Holder) msg.obj;
				// Only the newest download shows the success toast, but every completed download
				// opens the installer.
				if (holder.url.equals(apkurl)) {
					
					Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
				}
							
				LogUtil.i(TAG, "case 2中Uri ：  "+holder.uri);
				openfile(holder.uri, holder.apkname);
				
				break;
			case -1:
				Toast.makeText(context, "下载出错", Toast.LENGTH_LONG).show();
				PTConstantUtil.DOWNLIST.remove(((Holder) msg.obj).apkname);
				break;	
			case 1001:
				String apkname = (String) msg.obj;
				int id = msg.arg1;
				showDialog(id,apkname);
				break;
			case 1002:
			    LogUtil.e(TAG,"停止下了啊,并停止服务");
			    // Cancel-all reset: an empty DOWNLIST, no notifications, ids restart at 1, and
			    // downFlag back to true so later downloads can run.
			    PTConstantUtil.DOWNLIST = new ArrayList<String>();
			    notificationMrg.cancelAll();
			    flag = 0;
			    downFlag = true;
			    DownloadService.this.stopSelf();
				break;
			case 1003:
				
                 notificationMrg.cancel(((Holder) msg.obj).flag);
                
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	private void showDialog(final int removeid,final String apkname ){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示信息");
		builder.setMessage("请选择您的操作")
			   .setCancelable(false)
		       .setPositiveButton("继续下载",  new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       })
		       .setNegativeButton("全部取消", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Affects every running download, as the button label says.
		        	   downFlag = false;
		                dialog.cancel();	                
		           }
		       });
		AlertDialog dialog = builder.create();
		// A service has no activity window, so the dialog uses the system alert window type, which
		// needs the system alert window permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * 安装APK
	 */
	public void openfile(Uri uri,String apkName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a service context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
		// Removing the name lets the same APK be downloaded again later.
		PTConstantUtil.DOWNLIST.remove(apkName);
		LogUtil.e(TAG,"下载完成移除："+apkName);
	}

}
