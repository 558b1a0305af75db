/*
 * Builds a sample state machine, links its states with named transitions, then moves the marker
 * from the start state through three transitions by name and a final move by destination state,
 * printing the marked state after each step. Because the start state is added first, the marker
 * already sits on "start" before any transition runs.
 */
package com.jalvono.share.fsm;

public class FsmTest {

    public static void main ( String args[] )  {

        FiniteStateMachine fsm = new FiniteStateMachine();

        // Create states
        fsm.addStartState( "start" );
        fsm.addState( "modelled_template" );
        fsm.addState( "opened.not_running.not_started" );
        fsm.addState( "opened.not_running.suspended" );
        fsm.addState( "opened.running" );
        fsm.addEndState( "closed.completed" );
        fsm.addEndState( "closed.terminated" );
        fsm.addEndState( "closed.aborted" );
        // Create transitions

        fsm.addTransition( "model", "start", "modelled_template" );
        fsm.addTransition( "create_add_hoc", "start", "opened.not_running.not_started" );
        fsm.addTransition( "create", "modelled_template", "opened.not_running.not_started" );
        // Transition names are kept per source state, so reusing the state name "start" here does
        // not clash.
        fsm.addTransition( "start", "opened.not_running.not_started", "opened.running" );
        fsm.addTransition( "suspend", "opened.running", "opened.not_running.suspended" );
        fsm.addTransition( "resume", "opened.not_running.suspended", "opened.running" );
        fsm.addTransition( "complete", "opened.running", "closed.completed" );
        fsm.addTransition( "terminate", "opened.running", "closed.terminated" );
        fsm.addTransition( "abort", "opened.not_running.suspended", "closed.aborted" );

        // Start processing the FSM
        System.out.println( fsm.getMark().getName() );
        fsm.execute( "model" );
        System.out.println( fsm.getMark().getName() );
        fsm.execute( "create" );
        System.out.println( fsm.getMark().getName() );
        fsm.execute( "start" );
        System.out.println( fsm.getMark().getName() );
        // Finds the transition from opened.running whose destination is closed.completed, here
        // "complete", and executes it; the machine then sits in an end state.
        fsm.moveMark( "closed.completed" );
        System.out.println( fsm.getMark().getName() );

    }

    public String getRCSId()
    { return getClassRCSId(); }

    public static String getClassRCSId()
    {
        return "$Id: FsmTest.java,v 34.1 2005/12/05 18:11:52 devuser Exp $";
    }
}
