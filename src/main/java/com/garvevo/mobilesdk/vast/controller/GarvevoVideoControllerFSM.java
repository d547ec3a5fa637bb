/*
 * Table-driven state machine starting in IDLE: addRule stores, per source state and event, a
 * wrapped Runnable that logs the transition, moves to the target state, notifies listeners and
 * then runs the optional behavior. processEvent looks up the rule for the current state and event
 * and runs it; with no rule it logs a warning and leaves the state unchanged. Rules must be added
 * before the events they handle are processed.
 */
package com.garvevo.mobilesdk.vast.controller;

import com.garvevo.mobilesdk.log.LogUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GarvevoVideoControllerFSM {

	private static final LogUtil LOGGER = LogUtil.getInstance(GarvevoVideoControllerFSM.class);

	private GarvevoVideoControllerState currentState = GarvevoVideoControllerState.IDLE;

	private Map<GarvevoVideoControllerState, Map<GarvevoVideoControllerEvent, Runnable>> behaviors;

	/**
	 * A HashSet, so each listener is held once and notification order is unspecified.
	 */
	private Set<StateChangedListener> listeners;

	public GarvevoVideoControllerFSM() {
		behaviors = new HashMap<GarvevoVideoControllerFSM.GarvevoVideoControllerState, Map<GarvevoVideoControllerEvent, Runnable>>();
		listeners = new HashSet<GarvevoVideoControllerFSM.StateChangedListener>();
	}

	/**
	 * Listeners are notified even when the new state equals the old one.
	 */
	public void setCurrentState(GarvevoVideoControllerState currentState) {
		this.currentState = currentState;
		for (StateChangedListener listener : listeners) {
			listener.onStateChanged(currentState);
		}
	}

	public GarvevoVideoControllerState getCurrentState() {
		return currentState;
	}

	public void registerStateChangedListener(StateChangedListener listener) {
		listeners.add(listener);
	}

	public void removeStateChangedListener(StateChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Adding the same fromState and trigger again replaces the earlier rule. Example: after
	 * addRule(IDLE, PLAY, PLAYING_CONTENT, r), processEvent(PLAY) in IDLE switches to
	 * PLAYING_CONTENT, notifies listeners, then runs r.
	 */
	public void addRule(final GarvevoVideoControllerState fromState, final GarvevoVideoControllerEvent trigger,
			final GarvevoVideoControllerState toState, final Runnable behavior) {
		Map<GarvevoVideoControllerEvent, Runnable> stateRules = behaviors.get(fromState);
		if (stateRules == null) {
			stateRules = new HashMap<GarvevoVideoControllerFSM.GarvevoVideoControllerEvent, Runnable>();
			behaviors.put(fromState, stateRules);
		}

		stateRules.put(trigger, new Runnable() {

			@Override
			public void run() {
				LOGGER.d(MessageFormat.format("Event: {0}. Going from state {1} to {2}", trigger, fromState, toState));
				// The state changes before behavior runs, so any event the behavior processes is
				// matched against toState's rules.
				setCurrentState(toState);
				if (behavior != null) {
					behavior.run();
				}
			}
		});

	}

	public enum GarvevoVideoControllerState {
		IDLE, PLAYING_AD, PLAYING_CONTENT, PAUSED_AD, PAUSED_CONTENT, FETCHING_ADS, PREPARED, PRE_PLAYING, WAITING_FOR_ADS;
	}

	public enum GarvevoVideoControllerEvent {
		PLAY, PAUSE, STOP, ERROR, PLAYBACK_COMPLETE, PREPARE, PREROLL, MIDROLL, POSTROLL, ADS_DOWNLOADED, NO_ADS, BROWSER, 
		FULLSCREEN_ON, FULLSCREEN_OFF;
	}

	public void processEvent(GarvevoVideoControllerEvent trigger) {
		Map<GarvevoVideoControllerEvent, Runnable> rules = behaviors.get(currentState);
		if (rules != null) {
			Runnable behavior = rules.get(trigger);
			if (behavior != null) {
				behavior.run();
				return;
			}
		}
		LOGGER.w(MessageFormat.format("No action defined for event {0} in state {1}. Ignoring event.", trigger,
				currentState));
	}

	public interface StateChangedListener {
		void onStateChanged(GarvevoVideoControllerState state);
	}
}
