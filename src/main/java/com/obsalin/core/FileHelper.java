/*
 * Static file helpers for saving streams to disk, turning content Uris chosen by the user into
 * filesystem paths, and checking files before upload. getFilePath does most of the work. It
 * rewrites the Uri according to its provider authority and returns paths under /storage as they
 * are. Otherwise it queries the media DATA column, and if that query fails it copies the content
 * into app-private storage through getFileName, copyFile and copyStream. getFileType,
 * getFileSize(Activity, Uri) and uploadVerify(helper, Uri) all resolve through it, while the
 * verify methods read their limits from a Bundle and report a breach by throwing an Exception
 * carrying a code string.
 */
package com.obsalin.core;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.obsalin.media.MediaPlayerExtend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileHelper {
    /**
     * 创建标记信息文件名
     */
    public static String markFileName(){
        // AppConfig.filepath is joined directly to the millisecond timestamp, so it must already
        // end with a separator; two calls in the same millisecond return the same name.
        return AppConfig.filepath+System.currentTimeMillis()+".jpg";
    }

    /**
     * 创建文件
     */
    public static File creatSDFile(String fileName) throws IOException {
        // createNewFile returns false and keeps an existing file, which a later FileOutputStream
        // then truncates; the parent folder must already exist or an IOException is thrown.
        File file = new File(fileName);
        file.createNewFile();
        return file;
    }

    /**
     * 创建文件夹
     */
    public static File creatSDDir(String dirName) {
        // mkdirs also creates missing parents; its result is ignored, so the returned File may
        // still not exist.
        File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExist(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    public static Uri getUri(String path){
        return Uri.fromFile(new File(path));
    }


    /**
     * The authority is the package name plus ".fileprovider" and must match a FileProvider
     * declared in the manifest; getUriForFile throws IllegalArgumentException for a path outside
     * that provider's configured roots.
     */
    public static Uri getUri(Context ctx, String path) {
        File file = new File(path);
        // Wrap File object into a content provider
        return  FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public static File writeToSDFromInput(String path, InputStream input) {

        File file = null;
        OutputStream output = null;
        try {
            // The parent folder is the text before the last "/", so "/a/b/c.jpg" creates "/a/b"; a
            // path with no "/" throws here and the method returns null.
            creatSDDir(path.substring(0, path.lastIndexOf("/")));
            file = creatSDFile(path);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            int temp;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((temp = input.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, even if a partly written file remains on disk.
            file = null;
        } finally {
            try {
                // The caller's input stream is always closed here as well.
                input.close();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static String getFileType(Activity ctx, Uri uri) {
        String path = getFilePath(ctx, uri);
        // Returns the text after the last dot, so "/storage/x/a.mp4" gives "mp4"; with no dot
        // lastIndexOf is -1 and the whole path comes back.
        return path.substring(path.lastIndexOf(".")+1);
    }

    public static String getFilePath(Activity ctx, Uri pathUri) {

        // path starts as the raw Uri path; for document Uris id becomes the document id, for
        // example "image:42", and stays empty otherwise.
        String path = pathUri.getPath();
        String id = "";
        if (DocumentsContract.isDocumentUri(ctx, pathUri)) {
            // 如果是document类型的 uri, 则通过 document id 来进行处理
            id = DocumentsContract.getDocumentId(pathUri);
        }
        Uri uri;
        String selection = null;
        switch (pathUri.getAuthority()) {
            //小米
            case "com.miui.gallery.open":
                // Strips the first "/raw/" so "/raw//storage/emulated/0/a.jpg" becomes
                // "/storage/emulated/0/a.jpg", which then returns through the /storage check below
                // without a query.
                path = path.replaceFirst("/raw/","");
                break;
            //多媒体内容提供者（media provider）提供
            case "com.android.providers.media.documents":
                // "/document/image:42" loses ":42" and then "/document/", leaving "image"; every
                // type other than "video" or empty, audio included, is looked up in the Images
                // table.
                String type = path.replaceAll(":\\d+","").replace("/document/","");
                switch (type) {
                    case "video":
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "":
                        uri = pathUri;
                        break;
                    default:
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                pathUri = uri;
                // Keeps only digits of the id, so "image:42" gives the selection "_id=42".
                selection = "_id=" + id.replaceAll("[^\\d]+","");
                break;
            //下载内容提供者
            case "com.android.providers.downloads.documents":
                if (!id.matches("\\d+")) break;//非数字id（如raw:、msf:）按原uri读取
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                pathUri = uri;
                break;
        }

        // Paths already under /storage need no resolver query.
        if (path.startsWith("/storage")) {
            return path;
        }

        Cursor cursor = null;
        try {
            // Images.Media.DATA is the shared "_data" column name, so the same projection also
            // works for video and download Uris.
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = ctx.getContentResolver().query(pathUri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // With no matching row, path keeps the Uri path computed above.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
            // Fallback: on API 24 and later the content is copied to filesDir/<last path segment>
            // and that path is returned; below 24, or when no name can be taken, the result is
            // null. A copy with the same name overwrites the earlier file.
            path = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File filesDir = ctx.getFilesDir(); // 获取应用的内部私有目录
                String fileName = getFileName(pathUri);
                if (!TextUtils.isEmpty(fileName)) {
                    File file = new File(filesDir + File.separator + fileName);
                    copyFile(ctx, pathUri, file);
                    path = file.getAbsolutePath();
                }
            }
        }
        return path;
    }
    public static String getFileName(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        // Takes the last path segment, so "/document/image:42" gives "image:42"; returns null when
        // the path has no "/".
        path = cut != -1 ? path.substring(cut + 1) : null;
        return path;
    }
    /**
     * Errors are printed and swallowed, so the caller cannot tell whether the target file was
     * fully written, partly written or never created.
     */
    public static void copyFile(Context ctx, Uri uri, File file) {
        try {
            InputStream input = ctx.getContentResolver().openInputStream(uri);
            if (input == null) {
                return;
            }
            OutputStream output = new FileOutputStream(file);
            copyStream(input, output);
            input.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the number of bytes copied using a 2 KB buffer, and always closes both streams in
     * its finally block, ignoring close errors; count is an int, so totals past Integer.MAX_VALUE
     * wrap negative.
     */
    public static int copyStream(InputStream input, OutputStream output)throws Exception,IOException{
        final int BUFFER_SIZE = 1024 * 2; // Read 2kb at a time
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try
        {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1)
            {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        }finally{
            try
            {
                out.close();
            }catch (IOException e){ }
            try
            {
                in.close();
            }catch (IOException e) { }
        }
        return count;
    }

    /**
     * 获取文件大小 KB
     */
    public static long getFileSize(Activity ctx,Uri uri) {
        return getFileSize(getFilePath(ctx,uri));
    }

    /**
     * 获取文件大小 KB
     */
    public static long getFileSize(String filepath) {
        File file = new File(filepath);
        // Whole kilobytes by integer division: 1500 bytes gives 1 and anything under 1024 gives 0;
        // folders and missing paths also give 0.
        if (file.isFile()) return file.length()/1024;
        return 0;
    }

    public static File getFile(String filepath) {
        return new File(filepath);
    }

    public static void installApk(Context ctx,String filepath) {
        // Returns silently unless ".apk" occurs somewhere in the path.
        if(filepath.lastIndexOf(".apk") == -1) return;
        Intent i = new Intent();
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets it
        // open the FileProvider Uri.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setDataAndType(getUri(ctx, filepath),"application/vnd.android.package-archive");
        ctx.startActivity(i);
    }

    /**
     * 删除指定文件夹下所有文件
     * 
     * param dirname 文件夹完整绝对路径
     */
    public static void deleteDir(String dirname) {
        deleteDir(new File(dirname));
    }
    public static void deleteDir(File file) {
        // Recurses into subfolders first, because File.delete only removes a folder once it is
        // empty; a missing path or a plain file does nothing.
        if(file!=null && file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                if(item.isFile()){
                    item.delete();
                }else if(item.isDirectory()){
                    deleteDir(item);
                }
            }
            file.delete();
        }
    }

    /**
     * 验证文件时长
     */
    public static void verifyDuration(String filepath,int maxsecond) throws Exception {
        // Only lowercase "mp3" and "mp4" extensions are checked; every other file passes.
        String fix = filepath.substring(filepath.lastIndexOf(".")+1);
        switch (fix) {
            case "mp3":
            case "mp4":
                // The duration divided by 1000 uses integer division, so 10999 gives 10 and passes
                // a limit of 10.
                if (MediaPlayerExtend.getDuration(filepath) / 1000 > maxsecond) {
                    throw new Exception("158");
                }
            default:
        }
    }
    /**
     * 验证文件时长
     */
    public static void verifyDuration(String filepath,Bundle bundle) throws Exception {
        // Limit comes from the "duration" key, defaulting to 10.
        verifyDuration(filepath,bundle.getInt("duration",10));
    }

    /**
     * 验证文件大小
     */
    public static long verifySize(String filepath,int maxfilesize) throws Exception {
        long size = getFileSize(filepath);
        // Both sides are in KB; the default limit of 20480 KB is 20 MB.
        if(size > maxfilesize )
        {
            throw new Exception("141");
        }
        return size;
    }
    /**
     * 验证文件大小
     */
    public static long verifySize(String filepath,Bundle bundle) throws Exception {
        // Limit comes from the "filesize" key, defaulting to 20480.
        return verifySize(filepath,bundle.getInt("filesize",20480));
    }

    /**
     * 在文件上传前对文件进行检测
     */
    public static boolean uploadVerify(JsAdapterHelper helper,String filepath) throws Exception {
        // Duration is checked before size, and the first limit exceeded throws; true is returned
        // only when both pass.
        verifyDuration(filepath,helper.jsondict);
        verifySize(filepath,helper.jsondict);
        return true;
    }
    public static boolean uploadVerify(JsAdapterHelper helper,Uri uri) throws Exception {
        // The Uri is first resolved to a path with the helper's activity.
        return uploadVerify(helper,getFilePath(helper.activity,uri));
    }
}
