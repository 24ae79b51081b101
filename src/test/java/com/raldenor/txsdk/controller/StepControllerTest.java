/*
 * Checks StepController's queue handling with handlers that either finish at once or wait. A queue
 * is read from QUEUE_START and run in its order. Unregistered entries are skipped, unqueued
 * registered steps never run, and doStep asks a waiting step again. backToStep accepts a step
 * number or a negative offset from the current step.
 */
package com.raldenor.txsdk.controller;

import static com.raldenor.txsdk.AppHarness.setting;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepControllerTest {

    private final StepController step = new StepController();
    private final List<Integer> ran = new ArrayList<>();
    /**
     * Per-step state, indexed by step number 0–9: 0 not run, 1 waiting, 2 done.
     */
    private final int[] state = new int[10];

    /** Registers a step that runs to its end at once, or waits (state 1) when wait is set. */
    private void regist(int k, boolean wait) {
        step.registStep(k, new IStepHandler() {
            public void doing() {
                ran.add(k);
                // A finishing step sets state 2 and calls doStep itself to move the queue on, as
                // real steps do.
                state[k] = wait ? 1 : 2;
                if (!wait) {
                    step.doStep();
                }
            }

            public int getState() {
                return state[k];
            }

            public void setState(int s) {
                state[k] = s;
            }
        });
    }

    @Test
    public void runsTheQueueInItsOrderSkipsUnregisteredAndWaitsForARunningStep() {
        // 9 is queued but unregistered, and 4 is registered but not queued.
        setting("QUEUE_START", "3,9,1,2,5");
        regist(1, false);
        regist(2, true);
        regist(3, false);
        regist(4, false);
        regist(5, false);
        step.init();
        // init runs 3, skips 9, runs 1, and stops in 2, which waits.
        assertEquals(List.of(3, 1, 2), ran);
        step.doStep();
        assertEquals("a waiting step 2 is asked again", List.of(3, 1, 2, 2), ran);
        // Marking step 2 done lets the next doStep move on to 5.
        state[2] = 2;
        step.doStep();
        assertEquals(List.of(3, 1, 2, 2, 5), ran);
        assertEquals("not queued", 0, state[4]);

        // Step 5 registered again, now as a waiting step.
        regist(5, true);
        step.backToStep(5);
        step.doStep();
        assertEquals("a waiting step other than 2 is not", List.of(3, 1, 2, 2, 5, 5), ran);
    }

    @Test
    public void backToStepClearsFromTheTargetOnAndRunsAgain() {
        setting("QUEUE_START", "1,2,3,4");
        for (int k = 1; k <= 4; k++) {
            regist(k, k == 4);
        }
        step.init();
        ran.clear();

        // Resets the target and every step after it, then runs 2, 3 and 4, stopping in 4, which
        // waits. Step 1 stays done.
        step.backToStep(2);
        assertEquals(List.of(2, 3, 4), ran);
        assertEquals("before the target kept", 2, state[1]);

        ran.clear();
        // Counts back from curr, which is 4 here: -1 lands on step 3, so 3 and 4 run.
        step.backToStep(-1);
        assertEquals(List.of(3, 4), ran);
        step.curr = 7;
        // curr 7 is not queued, so the last queued step 4 is taken instead, and -2 lands on step
        // 2.
        step.backToStep(-2);
        assertEquals("from the end when curr is not queued", List.of(3, 4, 2, 3, 4), ran);
        assertEquals(4, step.curr);

        ran.clear();
        // Step 7 is not queued, so nothing runs and curr and the states stay as they were.
        step.backToStep(7);
        assertEquals("not queued: nothing", List.of(), ran);
        assertEquals(4, step.curr);
        assertEquals(2, state[3]);
    }
}
