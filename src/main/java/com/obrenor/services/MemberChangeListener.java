package com.obrenor.services;

import com.obrenor.app.model.Member;

/** Told when a request has created or changed the signed-in member. */
public interface MemberChangeListener {

	void memberChanged(Member member);
}
