package com.jalvono.share.fsm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class represents an FSM with possibilities for state and state transition
 * administration.  Only the described types of states and transitions are valid
 * states or transitions in the FSM:
 * - StartState
 * - State
 * - EndState
 * Both States and Transitions are identified by their names in the scope of one
 * FSM.
 */
public class FiniteStateMachine 
{
    /** Holds available transitions, keyed by the state(s) and transition names.
     *  Two-level definition is used as the search access is performed in a single
        state (initiating state of the transition). */
    private HashMap validTransitions = new HashMap();

    /** Holds available states, keyed by names */
    private HashMap validStates = new HashMap();

    /** The state the marker is currently placed on */
    private State currentState = null;

    /** The start state of a FSM */
    private State startState = null;

    /**
     * Adds specified state to the FSM.  States must have unique names, otherwise
     * an INVALID_STATE exception is thrown.  Only one start state can be defined
     * for FSM.
     *
     * @param      state  The state to add to the FSM.
     * @exception  InvalidStateException if FSM with the state name exists or if
     * start state is defined for FSM with already marked start state.
     */
    public void addState( State state ) throws InvalidStateException
    {
        // Verify that a state name is unique
        if( validStates.containsKey( state.getName() ) )
        {
            // States are keyed by name, so another object with an existing name is rejected and
            // the map keeps the first one.
            throw new InvalidStateException(
                                    "The name of the state is not unique",
                                    state.getName()
                                );
        }

        // startStateClass is StartState's class, computed on first use and cached in the static
        // field; isInstance also accepts subclasses of StartState.
        if ( ( startStateClass != null ? startStateClass : ( startStateClass = new StartState[0].getClass().getComponentType() ) ).isInstance( state ) &&
             startState != null )
        {
            // This check runs before the put, so a rejected second start state leaves the FSM
            // unchanged.
            throw new InvalidStateException(
                                    "There must be only one start state"
                                );
        }
        else
        {
            // Add the state and mark the state once the start state is added.
            validStates.put( state.getName(), state );
            // The first start state also places the mark when none is set; an existing mark is
            // never moved here.
            if ( ( startStateClass != null ? startStateClass : ( startStateClass = new StartState[0].getClass().getComponentType() ) ).isInstance( state ) )
            {
                startState = state;
                if ( getMark() == null )
                {
                    setMark( startState.getName() );
                }
            }
        }
    }

    /**
     * Adds new State of type specified to the FSM.  If deriving newly created
     * states from State type would be needed, then this function could be
     * overloaded outside of this (base functionality) class.
     *
     * @param      stateName  The name of the new state.
     * @param      stateType  The type of the new state.
     * @return     The new State derived (or State) instance added to the FSM.
     */
    public State addState( String stateName, StateTypeEnum stateType ) throws InvalidStateException
    {
        State state;

        // Any other type, including null, yields a plain State.
        if ( stateType == StateTypeEnum.START )
        {
            state = new StartState( stateName );
        }
        else if ( stateType == StateTypeEnum.END )
        {
            state = new EndState( stateName );
        }
        else
        {
            state = new State( stateName );
        }

        // The new instance is kept only if the name check passes; on an exception it is discarded.
        addState( state );

        return state;
    }

    /**
     * Adds an regular State to the FSM.
     *
     * @param      stateName  The name of the new state.
     */
    public State addState( String stateName ) throws InvalidStateException {

        return addState( stateName, StateTypeEnum.NORMAL );
    }

    /**
     * Adds new StartState to the FSM.  Only one start state can be defined.  If
     * a attempt on adding second state is made, INVALID_STATE exception is thrown
     *
     * @param      stateName  The name of the new start state.
     */
    public State addStartState( String stateName )
                                            throws InvalidStateException
    {
        return addState( stateName, StateTypeEnum.START );
    }

    /**
     * Adds new EndState to the FSM.
     *
     * @param      stateName  The name of the new end state.
     */
    public State addEndState( String stateName )
                                            throws InvalidStateException
    {
        return addState( stateName, StateTypeEnum.END );
    }

    /**
     * Removes specified state from the FSM, along with all transitions that go
     * from or to that state.  If a state, whose removal is attempted, is not
     * defined for FSM, then an INVALID_STATE exception is thrown.
     *
     * @param      state  The state to be removed from the FSM.
     * @exception  InvalidStateException if a state is not defined for the FSM.
     */
    public void removeState( State state ) throws InvalidStateException {

        // Verify that a state exists for the FSM
        if( !validStates.containsKey( state.getName() ) )
        {
            throw new InvalidStateException(
                                    "The state is not known to the FSM",
                                    state.getName()
                                );
        }

        // Remove marker from the state being removed
        if ( ( startStateClass != null ? startStateClass : ( startStateClass = new StartState[0].getClass().getComponentType() ) ).isInstance( state ) )
        {
            // Clearing startState lets a new start state be added later.
            startState = null;
        }
        // When the marked state is removed and a start state remains, the mark returns to that
        // start state.
        if ( ( getMark() == state ) && ( startState != null ) )
        {
            setMark( startState.getName() );
        }

        // Remove all transitions from or to the state
        Collection sourceStates = validTransitions.values();
        // Removal goes through the iterators on both levels; removing through the maps while
        // iterating would throw ConcurrentModificationException.
        Iterator sourceIterator = sourceStates.iterator();
        while ( sourceIterator.hasNext() )
        {
            HashMap transitionMap = ( HashMap ) sourceIterator.next();
            Collection transitions = transitionMap.values();
            Iterator transitionIterator = transitions.iterator();
            while ( transitionIterator.hasNext() )
            {
                Transition transition = ( Transition ) transitionIterator.next();
                // Compared by identity: only this State instance counts, not another with the same
                // name.
                if ( transition.getDestinationState() == state )
                {
                    // Remove only transitions focused at the state being removed
                    transitionIterator.remove();
                }
            }
            // Dropping emptied inner maps keeps the rule that every map in validTransitions holds
            // at least one transition, which moveMark depends on.
            if ( transitionMap.isEmpty() )
            {
                // Remove map for a state without any transitions.  Use iterator
                // to prevent exceptions.
                sourceIterator.remove();
            }
        }

        // Remove transitions ranging from the state being removed
        validTransitions.remove( state.getName() );

        // Remove the state from list of available states
        validStates.remove( state.getName() );
    }

    /**
     * Returns State object for the specified name.
     *
     * @param       stateName   The name of the state.
     * @return      State object with specified name.
     */
    public State getState( String stateName ){

        // Returns null for an unknown name.
        State rc = ( State )validStates.get( stateName );
        return rc;
    }

    /**
     * Adds new transitions to the FSM.  If a transition with the
     * same name already exists, then INVALID_TRANSITION exception is thrown.
     *
     * @param      transition  The transition to add FSM.
     * @exception  InvalidTransitionException if the transition specified rises
     * from the state for which a transition with the same name exists.
     */
    public void addTransition( Transition transition )
                                                throws InvalidTransitionException,
                                                       InvalidStateException
    {
        // The states are checked by name only, so a transition built on other State objects with
        // registered names is accepted.
        String sourceStateName = transition.getSourceState().getName();
        String destinationStateName = transition.getDestinationState().getName();
        String transitionName = transition.getName();

        // Verify if state for which the transition is added is known by the FSM
        if( getState( sourceStateName ) == null ||
            getState( destinationStateName ) == null )
        {
            throw new InvalidStateException(
                "At least one of source or destination state of the transition" +
                " is not known to the FSM: " +
                sourceStateName + ", " + destinationStateName
                                   );
        }

        // Verify that the same name is not already used in transition map for
        // the specified state
        HashMap transitions
            = ( HashMap )validTransitions.get( sourceStateName );
        if ( transitions != null )
        {
            // Transition names are unique per source state only; the same name may be used from
            // another state.
            if ( transitions.get( transitionName ) != null )
            {
                throw new InvalidTransitionException(
                    "The transition is already defined for the FSM: " +
                    transitionName
                                       );
            }
        }
        else
        {
            // The inner map is created with the first transition from that source.
            transitions = new HashMap();
            validTransitions.put( sourceStateName, transitions );
        }
        transitions.put( transitionName, transition );
    }

    /**
     * Adds new transitions to the FSM.  If a transition with the same name
     * already exists for the state, then INVALID_TRANSITION exception is thrown.
     * Both the start and end state must be defined before creating the
     * transition between them.
     *
     * @param      transitionName   The name of the new transition.
     * @param      source  The name of the source state of transition.
     * @param      destination  The name of the destination state of transition.
     * @exception  InvalidTransitionException if the transition specified rises
     *             from the state for which a transition with the same name
     *             exists.
     */
    public Transition addTransition(
                                String transitionName,
                                String source,
                                String destination
                                   )
                                            throws InvalidTransitionException,
                                                   InvalidStateException
    {
        // Create new transition
        if ( getState( source ) == null || getState( destination ) == null )
        {
            throw new InvalidStateException(
                "At least one of source or destination state is not known to the FSM: " +
                source + ", " + destination
                                   );
        }
        // The states are fetched by name, so the transition refers to the instances the FSM holds.
        Transition transition = new Transition(
                                        transitionName,
                                        getState( source ),
                                        getState( destination )
                                              );
        // Finally add the transition to the FSM
        addTransition( transition );

        return transition;
    }

    /** Removes specified transition from the FSM.  If a transition is not known
     *  to the FSM, an INVALID_TRANSITON exception is thrown.
     *
     *  @param transition   The transition to be removed from the state machine.
     *  @exception  InvalidTransitionException if a specified transition is
     *  not defined for the FSM.
     */
    public void removeTransition( Transition transition )
                                        throws InvalidTransitionException
    {
        String sourceStateName = transition.getSourceState().getName();
        String transitionName = transition.getName();

        // Verify that the transition can be found in states transition maps
        HashMap transitions = ( HashMap )validTransitions.get( sourceStateName );
        if ( transitions == null )
        {
            throw new InvalidTransitionException(
                "The transition is not known to the FSM: " + transitionName
                                                );
        }
        else
        {
            // Verify also that the transition with specified destination state
            // can be found
            Transition tr = ( Transition )transitions.get( transitionName );
            // A missing name and a matching name with another destination are both treated as
            // unknown, and nothing is removed.
            if ( tr == null )
            {
                throw new InvalidTransitionException(
                    "The transition is not known to the FSM: " + transitionName
                                                    );
            }
            else if (
                        tr.getDestinationState() != transition.getDestinationState()
                    )
            {
                throw new InvalidTransitionException(
                    "The transition is not known to the FSM: " + transitionName
                                                    );
            }
        }

        // Remove the transition from the source state maps
        transitions.remove( transitionName );
        // Keeps the rule that no empty inner map is stored.
        if ( transitions.isEmpty() )
        {
            validTransitions.remove( sourceStateName );
        }
    }

    /**
     * Get a Transition widen from any state defined in the FSM.
     *
     * @param      stateName  The state name for which the transition is sought.
     * @param      transitionName  The name of the transition to get.
     * @return     The transition with the specified name and source state or
     *             null if no such transition exists.
     */
    public Transition getTransition( String stateName, String transitionName )
                                            throws InvalidStateException
    {
        Transition transition = null;

        // An unknown state throws, while a known state without that transition returns null.
        if ( getState( stateName ) == null )
        {
            throw new InvalidStateException(
                            "The state is not known to the FSM",
                            stateName
                                           );
        }

        HashMap transitions = ( HashMap )validTransitions.get( stateName );
        if ( transitions != null )
        {
            transition = ( Transition )transitions.get( transitionName );
        }

        return transition;
    }

    /**
     * Sets the mark of the FSM to stay at the specified state.  This method can
     * be used in the situations, when a new state instance needs to be defined,
     * e.g. after loading FSM from persistent storage.  In order to continue
     * carrying out defined transitions, this method must be called to identify
     * the current state.
     *
     * @param      stateName  The name of the state to mark with the FSM marker.
     * @exception  InvalidStateException if the specified state cannot be found.
     */
    public void setMark( String stateName )
                                            throws InvalidStateException
    {
        // Any known state may be marked, including an end state, without following a transition.
        if ( getState( stateName ) == null )
        {
            throw new InvalidStateException(
                                    "The state is not known to the FSM",
                                    stateName
                                                   );
        }

        // State found and assigned to the current state indicator
        currentState = getState( stateName );
    }

    /**
     * Gets the state the FSM marker is placed on.
     *
     * @return  State The current state (state the marker is on)
     */
    public State getMark()
    {
        return currentState;
    }

    /**
     * Gets the start state of the FSM.
     *
     * @return  State The start state of the FSM
     */
    public State getStartState()
    {
        return startState;
    }

    /**
     * Determines if the FSM is in any of the end states.
     *
     * @return  boolean - <code>true</code> if the FSM is in end state.
     *                    <code>false</code> otherwise.
     */
    public boolean isInEndState()
    {
        boolean rc = false;
        if ( getMark() != null )
        {
            // endStateClass is cached the same way as startStateClass; subclasses of EndState also
            // count as end states.
            rc = ( endStateClass != null ? endStateClass : ( endStateClass = new EndState[0].getClass().getComponentType() ) ).isInstance( getMark() );
        }

        return rc;
    }

    /**
     * Moves the FSM marker from the current state to the destination state
     * specified.  If a transition does not exist, and INVALID_TRANSITION
     * exception is thrown with an appropriate message.
     *
     * @param      stateName  The state to move to.
     * @return     State that the FSM ends up in (from ending transition).
     *
     * @exception  InvalidTransitionException if a specified transition is
     *             not defined for the FSM..
     */
    public State moveMark( String stateName )
                            throws InvalidStateException, InvalidTransitionException
    {
        State targetState = getState( stateName );
        if ( targetState == null )
        {
            throw new InvalidStateException(
                            "The state is not known to the FSM",
                            stateName
                                           );
        }

        // Find a transition leading to the destination state
        if ( getMark() == null )
        {
            throw new InvalidStateException( "No current state is marked" );
        }

        // A missing map means the marked state has no outgoing transitions.
        HashMap transitionMap = ( HashMap ) validTransitions.get( getMark().getName() );
        if ( transitionMap == null )
        {
            throw new InvalidTransitionException(
                                                 "There is not transition defined: " + getMark().getName() +
                                                 " -> " + stateName
                                                );
        }

        Transition transition = null;

        // The first transition in HashMap order that reaches the target is used; when several
        // reach it, which one is picked is unspecified.
        Iterator transitionIterator = transitionMap.values().iterator();
        boolean found = false;
        while( transitionIterator.hasNext() && !found )
        {
            transition = ( Transition ) transitionIterator.next();
            if ( transition.getDestinationState() == targetState )
            {
                found = true;
            }
        }

        // After the loop, transition is the last one examined and matches the target only if found
        // is true. It is never null, because a stored map is never empty.
        if ( transition.getDestinationState() != targetState )
        {
            throw new InvalidTransitionException(
                                                 "There is not transition defined: " + getMark().getName() +
                                                 " -> " + stateName
                                                );
        }

        // Execute by name
        State rc = execute( transition.getName() );
        return rc;
    }

    /**
     * Changes the current state of the FSM to the destination state pointed to by
     * transition being executed.
     *
     * @param      transitionName  The name of the transition to execute.
     */
    public State execute( String transitionName )
                                throws InvalidStateException,
                                       InvalidTransitionException
    {
        // Verify if the FSM has current state marked
        if( getMark() == null )
        {
            throw new InvalidStateException( "No current state is marked" );
        }

        // Verify if the FSM is already closed.
        if ( isInEndState() )
        {
            // An end state blocks every transition, even ones defined from it.
            throw new InvalidTransitionException(
                                                 "An end state is marked",
                                                 currentState.getName(),
                                                 transitionName
                                                );
        }

        // Find the transition and execute it
        Transition transition = getTransition( currentState.getName(), transitionName );
        if ( transition == null )
        {
            throw new InvalidTransitionException(
                                                 "The transition is not possible",
                                                 currentState.getName(),
                                                 transitionName
                                                );
        }
        else
        {
            // Only the mark changes; the transition object itself is not called.
            currentState = transition.getDestinationState();
        }

        return currentState;
    }

    public String getRCSId()
    { return getClassRCSId(); }

    public static String getClassRCSId()
    {
        return "$Id: FiniteStateMachine.java,v 34.1 2005/12/05 18:11:52 devuser Exp $";
    }

    static Class endStateClass;

    static Class startStateClass;
}
