package com.garvevo.mobilesdk.vast.model;

/**
 * An ad of a VAST response: either an in-line ad or a wrapper pointing at another VAST document.
 */
public class Ad {

	private String id;
	private InLine inLine;
	private Wrapper wrapper;

	public void setId(String id) {
		this.id = id;
	}

	public InLine getInLine() {
		return inLine;
	}

	public void setInLine(InLine inLine) {
		this.inLine = inLine;
	}

	public Wrapper getWrapper() {
		return wrapper;
	}

	public void setWrapper(Wrapper wrapper) {
		this.wrapper = wrapper;
	}

	public boolean isWrapper() {
		return wrapper != null;
	}
}
