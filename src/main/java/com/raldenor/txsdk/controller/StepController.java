/*
 * Runs a configured queue of numbered steps. init reads QUEUE_START as a comma-separated list of
 * step numbers and starts the first. doStep asks the handler registered for the current number to
 * act according to its state. A handler completes by setting state 2 and getting doStep run again,
 * which moves on to the next number, and numbers with no handler are skipped. backToStep rewinds
 * and resets the state of every step from the target onward.
 */
package com.raldenor.txsdk.controller;

import android.text.TextUtils;

import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.utils.MyLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StepController {

    public int curr = -1;
    public List<String> steps;
    public HashMap<Integer, IStepHandler> stepMap = new HashMap<Integer, IStepHandler>();

    public void init(){
        MyLogger.i("step init ------");
        String s = InitConfig.getSetting("QUEUE_START");

        // For example "1,2,3" gives ["1","2","3"]; lookups compare strings, so an entry with
        // spaces would never match curr.
        steps = Arrays.asList(TextUtils.split(s, ","));

        // Only the first start takes the first entry; a curr already set is kept.
        if(curr == -1) {
            curr = Integer.parseInt(steps.get(0));
        }
        doStep();
    }

    public void doStep(){
        MyLogger.i("do step ------");
        // Nothing runs until at least one handler is registered.
        if(stepMap.size()>0){
            IStepHandler step = stepMap.get(curr);
            if(step==null){
                next();
                return;
            }
            int state = step.getState();
            MyLogger.i("dostep: "+curr+" state= "+state);

            switch (state){
                case 0:
                    step.doing();
                    break;
                // State 1 means in progress; only step 2 is rerun, and other steps wait for their
                // own completion.
                case 1:
                    // 第 2 步处理中时重新执行
                    if(curr == 2){

                        step.doing();
                    }
                    break;
                case 2:
                    next();
                    break;
            }

        }
    }

    private void next(){
        // If curr is not in the list, indexOf gives -1 and the queue restarts at the first entry;
        // the last entry ends in allOver.
        int tmp = steps.indexOf(curr+"");
        if(tmp>=steps.size()-1){
            allOver();
        }else {
            curr = Integer.parseInt(steps.get(tmp+1));
            doStep();
        }
    }
    /** @param target 要寻找的字符串*/
    private int findArr(String[] arr, String target){
        for (int i = 0; i < arr.length; i++) {
            if(arr[i].equals(target)){
                return i;
            }
        }
        return -1;
    }


    public void registStep(int _k, IStepHandler handler){
        stepMap.put(_k,handler);
    }

    public void allOver(){
        MyLogger.i("step all over !!!!");
        MyLogger.i("-----------------完成登陆流程----------------");
        MyLogger.i("                               ");
    }

    /**
     * 回退到step
     * @param _step 正数为指定位置，负数为倒退位置
     * **/
    public void backToStep(int _step){
        List<String> tmps;
        if(_step>=0){
            int tmp = steps.indexOf(_step+"");
            if(tmp<0){
                return;
            }
            // A non-negative target not in the list is ignored.
            tmps = steps.subList(tmp, steps.size());
            curr = _step;
        }else {
            // With steps ["1","2","3"], curr 3 and _step -1, the index becomes 1 and curr becomes
            // 2, and the states of 2 and 3 are reset. An unknown curr counts back from the last
            // entry, and the index is clamped at 0.
            int tmp = steps.indexOf(curr+"");
            if(tmp==-1){
                tmp = steps.size()-1;
            }
            tmp = Math.max(0, tmp+_step);
            tmps = steps.subList(tmp, steps.size());
            curr = Integer.parseInt(steps.get(tmp));
        }
        MyLogger.i("=====back to step===="+curr);
        for (int i = 0; i < tmps.size(); i++) {
            int _k = Integer.parseInt(tmps.get(i));
            clearStepState(_k);
        }
        doStep();
    }

    private void clearStepState(int _k){

        IStepHandler step = stepMap.get(_k);
        if(step==null) return;
        step.setState(0);
    }
}
