/*
 * Runs FsmTest.main with System.out captured and compares its printed states line by line, with \R
 * splitting on any line break. It then builds a two-state machine to check that execute rejects
 * transitions that do not start at the current mark and that moveMark rejects unknown states.
 */
package com.jalvono.share.fsm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class FsmJobTest {

    @Test
    void fsmTestWalksItsWorkflow() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            FsmTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertArrayEquals(new String[] {"start", "modelled_template", "opened.not_running.not_started",
            "opened.running", "closed.completed"}, buf.toString().trim().split("\\R"));
    }

    @Test
    void rejectsTransitionsThatDoNotStartAtTheMarkAndAnyAfterTheEnd() throws Exception {
        FiniteStateMachine fsm = new FiniteStateMachine();
        fsm.addStartState("start");
        fsm.addEndState("done");
        fsm.addTransition("finish", "start", "done");
        assertThrows(InvalidTransitionException.class, () -> fsm.execute("restart"));
        fsm.execute("finish");
        // After finish the mark is at end state done, so finish, which starts at start, is
        // rejected.
        assertThrows(InvalidTransitionException.class, () -> fsm.execute("finish"));
        assertThrows(InvalidStateException.class, () -> fsm.moveMark("nowhere"));
    }
}
