/*
 * Collects, zips and prunes the SDK's log files under the log resource path through one lazily
 * created instance. getLogFiles reverses the file listing and keeps at most MAX_FILES names from
 * it. It then returns those whose name holds this device's id and whose embedded timestamp falls
 * in a window ending at the SDK start time. getLogZipFile zips that list and marks it in
 * preferences by an MD5 of the list, so the same set is not zipped twice. retainLogFile asks
 * FileUtils to prune the folder.
 */
package com.raldenor.txsdk.manager;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.res.ResPath;
import com.raldenor.txsdk.utils.CCIDUtils;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.MyMD5Util;
import com.raldenor.txsdk.utils.TxSharedPreference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class LogFileManager {

    /**
     * The cap applies before device and time filtering, so fewer than five paths may be returned
     * even when older files would match.
     */
    private final int MAX_FILES = 5;

    private LogFileManager(){

    }

    public static LogFileManager ins(){
        return Holder.INSTANCE;
    }

    public ArrayList<String> getLogFiles(long starttime){
        String folderPath = ResPath.getLogResourcePath();
        File dir = new File(folderPath);
        ArrayList<String> fileNames = new ArrayList<>();//拿到文件名称
        FileUtils.getSubFiles(dir,fileNames,"");
        String deviceUniqueId = CCIDUtils.getUniqueId(RaldenorSDK.ins().base.context);
        ArrayList<String> result = new ArrayList<>();

        //按最新的进行组装
        Collections.reverse(fileNames);
        //只取最近的MAX_FILES个文件
        int limit = Math.min(MAX_FILES,fileNames.size());
        ArrayList<String> fileNames2 = new ArrayList<>(fileNames.subList(0,limit));
        for (String logfilename : fileNames2) {
            File f = new File(folderPath+ File.separator+logfilename);
            String name = f.getName();
            //只要是当前设备的
            int end1 = name.lastIndexOf("_");
            int end2 = name.lastIndexOf(".");
            if(end1>end2){
                end2=name.length();
            }
            String cuid = name;
            // With no underscore the whole name is the id and the timestamp stays 0.
            String timestamp = "0";
            if(end1>0){
                cuid = name.substring(0,end1);
            }
            if(end1>0 && end1<name.length()){
                timestamp = name.substring(end1+1,end2);
            }

            if(cuid.indexOf(deviceUniqueId)>-1){
                // A non-numeric timestamp part makes parseLong throw NumberFormatException out of
                // this method.
                long ts = Long.parseLong(timestamp);
                long curTime = RaldenorSDK.ins().startTimestamp;
                // A negative starttime is an offset back from the SDK start time: -300 with
                // startTimestamp 1000 becomes 700, so files stamped 700 to 999 are kept.
                if(starttime<0){
                    starttime+=curTime;
                }

                if(ts>=starttime && ts<curTime){
                    result.add(f.getPath());
                }
            }
        }
        MyLogger.i("getLogFiles5:"+result.toString()+" count:"+result.size());
        return result;
    }

    public String getLogZipFile( long starttime){
        ArrayList<String> fileNames = getLogFiles(starttime);
        if(fileNames.size()<=0){
            MyLogger.i("未找到符合条件的log文件");
            return "";
        }

        String desc = fileNames.toString();
        // The MD5 of the list's string form identifies this exact set and order of paths, and
        // names both the preference key and the zip file.
        String md5 = MyMD5Util.getStrMD5(desc);

        //上次压缩的结果
        String lastResultKey = "log_"+md5;
        //用于保存已经成功的zip
        String lastresult = TxSharedPreference.get(lastResultKey);
        // A set already zipped returns an empty string, the same value used for no matching files
        // and for a failed zip.
        Boolean isZipped = "1".equals(lastresult);
        if(isZipped){
            MyLogger.i("这个日志已经压缩过了,不需要再次压缩");
            return "";
        }

        String rootPath = ResPath.getLogResourcePath();
        String fileName = md5+".zip";
        String zipPath = rootPath+ File.separator+fileName;
        MyLogger.i("getLogZipFile2:"+zipPath);

        String[] fileNames2 = fileNames.toArray(new String[]{});
        try {
            FileUtils.zipFiles(zipPath,fileNames2);
        } catch (IOException e) {
            MyLogger.e("压缩LOG文件失败");
            return "";
        }
        // The flag is written only after zipFiles returns, so a failed zip leaves the set eligible
        // for another attempt.
        TxSharedPreference.set(lastResultKey,"1");
        return zipPath;
    }

    /**
     * 保留指定数量的日志文件
     */
    public void retainLogFile(){
        String rootPath = ResPath.getLogResourcePath();
        File dir = new File(rootPath);
        // The keep count is passed to FileUtils.clearFolder, which decides which files are
        // removed.
        int KEEP_COUNT = 10;
        FileUtils.clearFolder(dir,KEEP_COUNT);
    }

    private static class Holder{
        /**
         * Created once, when Holder is first initialized by the first ins() call.
         */
        private static final LogFileManager INSTANCE = new LogFileManager();
    }
}
