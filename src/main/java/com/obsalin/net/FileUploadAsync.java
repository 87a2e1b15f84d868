/*
 * Uploads one file as a multipart POST on an AsyncTask, reporting start, percentage progress,
 * completion and errors through the adapter's upload callback. The path, url, width, header and
 * form options come from the adapter's jsondict, which is also the params bundle, so UpLoad(path)
 * writes the path there before doInBackground reads it. jpg and png files are replaced by a
 * thumbnail, and Compress first shrinks mp4 files and uploads the result when compression
 * finishes. Factory routes a JS action either to a picker, camera or recorder flow or straight to
 * an upload.
 */
package com.obsalin.net;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.obsalin.core.CompressHelper;
import com.obsalin.core.FileHelper;
import com.obsalin.core.GraphicHelper;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;
import com.obsalin.core.StringExtend;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FileUploadAsync extends AsyncTask<Void,Long,Void>{
	private FileUploadAsync upload; 
	/**
	 * Shared between the upload thread and progress callbacks: length is the running count of
	 * bytes written, filesize the entity length, progress the last percent sent.
	 */
	long length=0; int filesize=0; boolean issucceed=false; int progress=0;
	JsAdapterHelper jsAdapter; Bundle params;
	
	public FileUploadAsync(JsAdapterHelper adapter){
		this.jsAdapter=adapter;
		params=adapter.jsondict;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		// For example, 50,000 of 200,000 bytes gives 25. A percent is sent only when it changes,
		// stays at or below 100, and the upload has not yet succeeded.
		int p=(int)((double)values[0]/filesize*100D);
		if(issucceed==false&&p<=100&&p!=progress) {
			progress=p;
			jsAdapter.RssAppUpFileCallBack(new RssBundle().onProgress().keyvalue("progress",progress).getBundle());
		}		
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Resets state; with no network it returns without sending any callback.
		filesize=0; progress=0;  length=0; issucceed=false;
		if(!NetHelper.isNetworkConnected(jsAdapter.activity)) return null;
		try{
		try{
			 String path=params.getString("path","");			 
			 // Each validation failure throws with its text or code as the message, which the
			 // catch below reports through onError.
			 if(path.isEmpty()) throw new Exception("338");					 
			 if(!StringExtend.matches(path, "\\.\\w{1,10}"))  throw new Exception("140");				
			 if(params.getString("url","").isEmpty()) throw new Exception("文件上传服务器端接口数据地址没有设置！");
			 File file=new File(path); 		
	 		 // Only paths ending in jpg or png are swapped for a thumbnail named "thumbnail" plus
	 		 // the original extension; width defaults to 480.
	 		 if(path.matches(".*(jpg|png)$"))  {
	 			String thumbfile=GraphicHelper.Thumbnail(path, "thumbnail"+file.getName().substring(file.getName().lastIndexOf('.')),params.getInt("width",480));
	    	    file=new File(thumbfile);
	    	 } FileHelper.uploadVerify(jsAdapter, file.getPath());
	 		 HttpPost request = new HttpPost(params.getString("url"));	    	 		
	    	 // Each key of the optional header JSON object becomes a request header.
	    	 JSONObject hparams=new JSONObject(params.getString("header","{}"));
	    	 Iterator<String> keys=hparams.keys(); 
	    	 while(keys.hasNext()){	String key=keys.next();	    		 
	    		 request.setHeader(key,hparams.getString(key));
	    	 }
	 		 // Wraps the output so every array write adds its count to length and publishes it;
	 		 // single-byte writes are passed through without being counted.
	 		 MultipartEntity entity=new MultipartEntity(){
	 			 public void writeTo(OutputStream outstream) throws IOException {
	 				 super.writeTo(new FilterOutputStream(outstream) {
	 					 public void write(byte[] buffer, int offset, int count)
	 					 throws IOException {
	 						 out.write(buffer, offset, count);
	 						 length += count;   				
	 						 FileUploadAsync.this.publishProgress(length);
	 						 } 
	 					 public void write(int oneByte) throws IOException { 
	 						 out.write(oneByte); 
	 					 } });
	  		   }  };    	    		 
	    	entity.addPart("upfile",new FileBody(file));
	    	JSONObject fparams=new JSONObject(params.getString("form","{}"));
	    	keys=fparams.keys(); 
		    while(keys.hasNext()){	String key=keys.next();	    		 
		    	entity.addPart(key,new StringBody(fparams.getString(key),Charset.forName("utf-8")));
		    }			 
		    request.setEntity(entity); 		     		
	    	// The entity length, cast to int, is the denominator for all progress percentages.
	    	filesize=(int)entity.getContentLength();	    	
	    	jsAdapter.RssAppUpFileCallBack(new RssBundle().onStart().keyvalue("size",filesize).getBundle());
	    	HttpClient httpclient = new DefaultHttpClient();
	    	HttpContext localContext = new BasicHttpContext(); //创建请求上下文
	    	HttpResponse response = httpclient.execute(request,localContext);
	    	String getresp=EntityUtils.toString(response.getEntity()); 
	    	int sta=response.getStatusLine().getStatusCode();	    	
	    	if(sta==HttpStatus.SC_OK){ issucceed=true;
	    	  	RssBundle bundle=new RssBundle().onComplete().parseJson(getresp);
	    	  	// A 200 response still becomes onError unless its JSON rsscode is "100", with that
	    	  	// rsscode copied into the error key.
	    	  	jsAdapter.RssAppUpFileCallBack(bundle.getString("rsscode").equals("100")?bundle.getBundle()
	    	  			:bundle.adapter("onError").keyvalue("error", bundle.getString("rsscode")).getBundle());
	     	} else{	     		   throw new Exception(getresp); }	      	 
		}catch(Exception e){
			jsAdapter.RssAppUpFileCallBack(new RssBundle().onError(e).getBundle());
	    	e.printStackTrace();			     	
	    }
		}catch(Throwable t){
			// 其余错误一律忽略
		}		
		return null;
	}
	
	public void UpLoad(){
		// An AsyncTask instance can be executed only once, so each upload needs a new
		// FileUploadAsync.
		execute();
	} 
	public void Compress(final String path){
		try {
			// The type is the text after the last dot; a path with no dot yields the whole path,
			// which is then uploaded directly.
			String type = path.substring(path.lastIndexOf(".") + 1);		
			if (type.equals("mp4")) {
				// Only mp4 is checked for duration and compressed; the upload starts from the
				// completion callback with the compressed path.
				FileHelper.verifyDuration(path, jsAdapter.jsondict);			
				final CompressHelper compress = new CompressHelper(jsAdapter);
				compress.setOnComplete(new Runnable() {
					@Override
					public void run() {
						UpLoad(compress.compresspath);
					}
				}).compress(path);
			} else UpLoad(path);
		} catch (Exception e) {
			// Failures before the upload starts, such as from the duration check, are reported as
			// onError with the exception message.
			jsAdapter.RssAppUpFileCallBack(new RssBundle().onError(e.getMessage()).getBundle());
		}
	} 
	public void UpLoad(String path){
		Log.v("upfilefilepath",path);
		// Because params refers to this same bundle, doInBackground reads this path.
		jsAdapter.jsondict.putString("path",path);
		execute(); 
	}
	
	/************************
	@STRING MDN FACTORY
	选择并上传 path url width header form   
	方式action webview gallery takephoto shooting file upload  
	*************************/
	public static void Factory(JsAdapterHelper adapter){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// An action matching no case does nothing.
		switch(adapter.jsondict.getString("action")){
		case "webview":
			intent.setType("*/*");				
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// The request codes 16 and 20 set apart the webview and file pickers when their
			// results return.
			adapter.activity.startActivityForResult(intent,
					16);break;			
		case "shooting": adapter.RecordVideo(); break;
		case "file":
			intent.setType("*/*");				
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			adapter.activity.startActivityForResult(intent,
					20); break;
		case "gallery": 
			// Gallery and photo flows get their action rewritten to "upload", or "cutupload" when
			// a cut key is present, for the step that follows the selection.
			adapter.jsondict.putString("action",(adapter.jsondict.containsKey("cut")?"cut":"")
							+"upload");
			adapter.GallerySelect(); break;
		case "takephoto":
			adapter.jsondict.putString("action",(adapter.jsondict.containsKey("cut")?"cut":"")+"upload");
			adapter.TakePhotos(); break;		
		case "upload":
			FileUploadAsync fileupload=new FileUploadAsync(adapter);
			fileupload.UpLoad(adapter.getString("path")); break;
		}
	}
	
}
