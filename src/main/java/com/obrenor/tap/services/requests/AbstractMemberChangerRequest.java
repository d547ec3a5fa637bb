package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Member;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.MemberChangeListener;
import com.obrenor.services.parsers.ParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Abstract Request wrapper class for member change operations such as Create, Update and Delete request.
 *
 * Supports keeping notified of member change events outside of the AbstractMemberChangerRequest. It might involve other data modal 
 * objects or helper classes. Here AbstractMemberChangerRequest will notify a list of services when it actually 
 * changes a member.
 * 
 */
public abstract class AbstractMemberChangerRequest extends AbstractTAPRequest<Member> {
    /**
     * Created on first add. It is set back to null after a notification that removes listeners.
     */
    private List<MemberChangeListener> listenerList;

    private String password;

    protected AbstractMemberChangerRequest(Map<ParameterKey, Object> parameters, DataCallback<Member> cb) throws DataOperationException {
        super(parameters, cb);
        // Kept so processData can copy it onto the Member it parses.
        password = (String) parameters.get(ParameterKey.PASSWORD);
    }

    /**
     * Adds the {@link MemberChangeListener }to this Request's listener list.
     *
     * @param listener The {@link MemberChangeListener } to add to the listener list.
     */
    public void addMemberChangeListener(MemberChangeListener listener) {
        if (listenerList == null) {
            listenerList = new ArrayList<MemberChangeListener>();
        }
        listenerList.add(listener);
    }

    /**
     * Removes the specified {@link MemberChangeListener } from the listener list.
     *
     * @param listener The {@link MemberChangeListener } to remove from the listener list.
     */
    public void removeMemberChangeListener(MemberChangeListener listener) {
        if (listenerList != null) {
        	listenerList.remove(listener);
        }
    }

    /**
     * Notifies listeners in the order they were added. They must not add or remove listeners
     * during the call, or the ArrayList iteration throws ConcurrentModificationException. With
     * removeListeners set, every listener is dropped, so a later call notifies nobody.
     */
    protected void fireMemberChanged(Member member, boolean removeListeners) {
        if (listenerList != null) {
            for (MemberChangeListener listener : listenerList) {
                listener.memberChanged(member);
            }
        }
        if (removeListeners) {
        	listenerList = null;
        }
    }

    @Override
    protected Member processData(HttpResponse response) throws ParseException, DataOperationException {
        Member member = super.processData(response);

        // Listeners fire only for a parsed, non-null member, and at most once per request, because
        // the list is cleared afterwards.
        if (member != null) {
            member.setPassword(this.password);
            fireMemberChanged(member, true);
        }
        return member;
    }

}
