package com.garvevo.mobilesdk.vast.player;

import com.garvevo.mobilesdk.log.LogUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple Finite State Machine implementation that runs arbitrary code depending on the state
 * and the received event.
 * The behaviors and states sets must be defined prior to calling processEvent()
 */
public class VideoPlayerFSM {
    private static final LogUtil LOGGER = LogUtil.getInstance(VideoPlayerFSM.class);

    private VideoState currentState = VideoState.INIT;
    private Map<VideoState, Map<VideoEvent, Runnable>> behaviors = new HashMap<>();
    
    /**
     * This sets the state directly, with no rule lookup and no behavior run.
     */
    public void setCurrentState(final VideoState currentState) {
        this.currentState = currentState;
    }

    public VideoState getCurrentState() {
        return this.currentState;
    }

    /**
     * Adds a new rule to the FSM. When an event occurs during a certain state the runnable
     * will be run and the currentState will be set to the [toState] parameter.
     * @param fromState -- The currentState of the FSM when the event occurs
     * @param trigger -- The event to which we react
     * @param toState -- The state to which we transition
     * @param behavior -- The code that will be run
     */
    public void addRule(final VideoState fromState, final VideoEvent trigger, final VideoState toState, final Runnable behavior) {
        // There is one rule per state and event pair. Adding the same pair again replaces the
        // earlier rule.
        Map<VideoEvent, Runnable> stateRules = behaviors.get(fromState);
        if (stateRules == null) {
            stateRules = new HashMap<VideoEvent, Runnable>();
            behaviors.put(fromState, stateRules);
        }
        stateRules.put(trigger, new Runnable() {
            @Override
            public void run() {
                LOGGER.d(MessageFormat.format("Event: {0}. Going from state {1} to {2}", trigger, fromState, toState));
                // The state changes before the behavior runs. The behavior therefore sees toState
                // and can chain events from it, and any state it sets itself wins.
                setCurrentState(toState);
                // A null behavior means the rule only changes state.
                if (behavior != null) behavior.run();
            }
        });
    }

    /**
     * An event with no rule for the current state leaves the state unchanged and is only logged.
     */
    public void processEvent(VideoEvent trigger) {
        Runnable behavior = null;
        Map<VideoEvent, Runnable> rules = behaviors.get(currentState);
        if (rules != null) behavior = rules.get(trigger);
        if (behavior != null) behavior.run();
        else {
            LOGGER.w(MessageFormat.format("No action defined for event {0} in state {1}. Ignoring event.", trigger, currentState));
        }
    }
}
