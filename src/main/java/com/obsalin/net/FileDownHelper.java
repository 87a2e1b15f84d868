/*
 * Downloads a URL to disk on a worker thread and reports start, progress, completion and errors to
 * the JS adapter as bundles tagged with the URL's lowercase MD5 marker, while driving a horizontal
 * progress dialog. The constructor reads the loadmsg, background and showinfo options from the
 * adapter's jsondict and may show the dialog at once. softUpdate shows the dialog, scales progress
 * to kilobytes and installs the file as an APK once it is saved. sysdown instead hands a download
 * to the system DownloadManager.
 */
package com.obsalin.net;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obsalin.core.AppConfig;
import com.obsalin.core.EncryptHelper;
import com.obsalin.core.FileHelper;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownHelper {	
	/**
	 * Byte counts are divided by this before they reach the dialog; 1 keeps bytes, and softUpdate
	 * sets 1024 so the bar counts kilobytes.
	 */
	public int cardinality=1;
	private Context activity;	
	private boolean showinfo=true;
	boolean isSoftUpdate=false;
	String httpurl="";
	public ProgressDialog loaddialog;
	Handler handler=new Handler();
	/**
	 * Used only on failure: it hides the dialog and, unless showinfo was set false, toasts the
	 * stored httpurl; the message contents are ignored.
	 */
	Handler MsgHandler=new Handler(){
		@Override
        public void handleMessage(Message msg) {
            loaddialog.hide();
            if(showinfo==true) Toast.makeText(activity, httpurl+"请求出错，请检查请求地址是否正确！",Toast.LENGTH_LONG).show();	          		 		
		};
	};
	/****************************************
	 * 若要显示加载进度条加入两个配置参数
	 * background:false          是否后台下载，false为显示进度
	 * loadmsg:'正在下载中...'    下载框显示的文本信息      
	 * showinfo:true      		是否显示下载失败提示信息
	 ****************************************/
	private Bundle jsondict; JsAdapterHelper jsAdapter;
	/**
	 * The dialog is shown here only when background is explicitly false; background and showinfo
	 * both default to true.
	 */
	public FileDownHelper(JsAdapterHelper adapter){
		this.activity=adapter.activity; this.jsAdapter=adapter;
		jsondict=adapter.jsondict; 
		loaddialog=new ProgressDialog(activity);
		loaddialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		loaddialog.setCancelable(false);
		loaddialog.setMessage(jsondict.getString("loadmsg","正在下载中..."));
		boolean isbackground=jsondict.getBoolean("background",true);
		if(isbackground==false) loaddialog.show();	
		showinfo=jsondict.getBoolean("showinfo",true);		
	}
	/**
	 * 软件更新下载APK安装包
	 * @param String httpurl
	 */
	public void softUpdate(String httpurl){
		loaddialog.show();
		cardinality=1024; isSoftUpdate=true;
		downFile(httpurl);	
	}

	/**
	 * 下载文件
	 * @param String httpurl 文件下载地址，链接地址
	 * String fpath 文件下载生成的保存文件实际磁盘路径,值为空则默认为缓存目录
	 */
	public void downFile(String httpurl){
		// Only this overload records the URL for the error toast; calling the two-argument form
		// directly leaves httpurl at its previous value.
		this.httpurl=httpurl;
		downFile(httpurl,null);
	}
	public void downFile(final String urlString,final String fpath) {
		new Thread() {
			public void run() {
				// Starts empty so the error callback still has a marker if the failure happens
				// before the MD5 is computed.
				String marker="";
				try {
					
					String filepath=fpath; int downsize=0;					
					int reads=0;
					URL url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();		    		    
		    		marker=EncryptHelper.Md5(urlString).toLowerCase();
		    		InputStream is = conn.getInputStream();
		    		if(fpath==null) {
		    			filepath=cachefile(urlString);
		    		}
		    		File file=new File(filepath);		    		 
		            // An existing file is deleted and recreated, so no bytes from an earlier
		            // download survive.
		            if(file.exists()){
		               file.delete();
		            }
		            file.createNewFile();
			    	FileOutputStream out = new FileOutputStream(file);
			    	byte[] buffer=new byte[1024]; int every=0,total=conn.getContentLength();
			    	// For example, 5,242,880 bytes with cardinality 1024 gives a max of 5120.
			    	// Without Content-Length, total is -1.
			    	loaddialog.setMax(total/cardinality);
			    	jsAdapter.RssAppDownFileCallBack(new RssBundle().onStart().keyvalue("path",filepath)
			    		.keyvalue("marker",marker).keyvalue("filesize",total).getBundle()); 		    		
			    	// Ends when total bytes are read or read returns 0 or -1 at end of stream.
			    	while(total<0||downsize<total){ //无Content-Length(分块传输)时total为-1，读到结束为止
						every=is.read(buffer);  
						if(every<=0) break;//表示结束		
						out.write(buffer, 0, every);	
						downsize+=every;		
				        loaddialog.setProgress(downsize/cardinality);	
				        ++reads;	        
				        // Each read returns at most 1024 bytes, so this mid-download report comes
				        // at most once per 10,485,760 bytes; the report after the loop always
				        // carries the final count.
				        if(reads%10240==0){ //每10240次循环返回下载状态
				        	jsAdapter.RssAppDownFileCallBack(new RssBundle().onProgress()
					    		.keyvalue("marker",marker).keyvalue("filesize",total).keyvalue("downsize",downsize).getBundle()); 	
				        	}
					}
			    	jsAdapter.RssAppDownFileCallBack(new RssBundle().onProgress()
				    		.keyvalue("marker",marker).keyvalue("filesize",total).keyvalue("downsize",downsize).getBundle()); 			    	
			    	is.close();
			    	out.close();		
			    	jsAdapter.RssAppDownFileCallBack(new RssBundle().onComplete().keyvalue("marker",marker).getBundle());	
			    	handler.post(new Runnable() {				
						@Override
						public void run() {
							loaddialog.hide();
						}
					});
			    	// Runs only after both streams are closed and onComplete has been sent.
			    	if(isSoftUpdate) FileHelper.installApk(activity, filepath);	
				} catch (Exception e) {					
					MsgHandler.post(new Runnable() {				
						@Override
						public void run() {
							MsgHandler.sendMessage(new Message());
						}
					});
					// Reports the exception message with the marker, which is empty if MD5 was not
					// reached.
					jsAdapter.RssAppDownFileCallBack(new RssBundle().onError(e.getMessage()).keyvalue("marker",marker).getBundle());
					e.printStackTrace();
				}
			};
		}.start();

	}
	
	/**
	 * 未指定保存路径时的下载文件：缓存目录下以网址MD5命名，保留网址路径末段的扩展名（没有则不加）
	 */
	public static String cachefile(String urlString){
		String name=Uri.parse(urlString).getEncodedPath();
		name=name==null?"":name.substring(name.lastIndexOf("/")+1);
		return AppConfig.cachepath+EncryptHelper.Md5(urlString).toLowerCase()+(name.contains(".")?name.substring(name.lastIndexOf(".")):"");
	}

	/*****************************
	@STRING MDN ACTION
	下载网址 durl  
	下载名称 fname
	下载标题 dname
	文件类型 mime
	******************************/
	public static void sysdown(Activity activity,String durl,String fname,String dname,String mime){
		Uri uri = Uri.parse(durl);
		// The file goes to the app's external Downloads directory under fname, with a notification
		// kept visible after completion.
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(activity,Environment.DIRECTORY_DOWNLOADS,fname);
		request.setTitle(dname);
		request.setMimeType(mime);
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
		Toast.makeText(activity, "已增加到下载列表中",Toast.LENGTH_SHORT).show();
	}
	
}
