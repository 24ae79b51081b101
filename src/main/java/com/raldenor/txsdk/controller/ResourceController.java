/*
 * Runs startup step 5. doing marks the step running and starts core resource setup in
 * MyResourceHelper. initCoreResourceFinished must be called when that setup ends: it marks the
 * step done and posts MSG_DO_STEP so StepController moves on. The other methods pass progress and
 * database writes through to BaseController and DatabaseManager.
 */
package com.raldenor.txsdk.controller;

import android.content.ContentValues;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.res.DatabaseManager;
import com.raldenor.txsdk.res.MyResourceHelper;
import com.raldenor.txsdk.utils.MyLogger;

import java.util.Map;

//核心资源处理 (第 5 步)
public class ResourceController implements IStepHandler {

    private int _state = 0;

    @Override
    public int getState() {
        return _state;
    }

    @Override
    public void setState(int val) {
        _state = val;
    }

    @Override
    public void doing() {
        setState(1);
        MyResourceHelper.getInstance().initCoreResource();
    }

    //本环节结束
    public void initCoreResourceFinished() {
        setState(2);
        MyLogger.i("-----------------完成核心资源处理----------------");
        RaldenorSDK.ins().sendEmptyMessage2SDK(RaldenorSDK.MSG_DO_STEP);
    }

    /**
     * Digits only (a percent such as "45") set the progress bar, any other text the status line.
     * Callers may be on a worker thread: BaseController posts both to the UI thread.
     */
    public void updateProgress(String text) {
        BaseController base = RaldenorSDK.ins().base;
        // Needs one or more digits and nothing else: "45" moves the bar, while "45%" or an empty
        // string goes to the status text.
        if (text.matches("\\d+")) {
            base.setMyUpdateProgress(text);
        } else {
            base.setTxUpdateText(text);
        }
    }

    public void saveResVersion(int version) {
        DatabaseManager.getInstance().saveResVersion(version);
    }

    public void updateOrInsert(String tableName, String filePath, ContentValues cv) {
        DatabaseManager.getInstance().updateOrInsert(tableName, filePath, cv);
    }

    public void initCurResMap(Map<String, MyResourceHelper.ResStruct> map) {
        DatabaseManager.getInstance().initCurResMap(map);
    }
}
