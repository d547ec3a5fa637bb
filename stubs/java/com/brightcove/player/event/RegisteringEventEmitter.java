// Stand-in for Brightcove's Android player SDK (not served by any registry): an emitter that a component gets for
// itself; it passes every event on to the player's emitter.
package com.brightcove.player.event;

import java.util.Map;

public class RegisteringEventEmitter implements EventEmitter {

	private final EventEmitter emitter;

	private RegisteringEventEmitter(EventEmitter emitter) {
		this.emitter = emitter;
	}

	public static RegisteringEventEmitter build(EventEmitter emitter, Class<? extends Component> component) {
		return new RegisteringEventEmitter(emitter);
	}

	@Override
	public void emit(String eventType, Map<String, Object> properties) {
		emitter.emit(eventType, properties);
	}
}
