/*
 * Contract StepController uses to start each startup step and read its progress.
 */
package com.raldenor.txsdk.controller;

/**
 * One startup step run by StepController. State 0 = not started, 1 = running, 2 = done.
 */
public interface IStepHandler {

    void doing();

    int getState();

    void setState(int state);
}
