package com.obrenor.app;

import com.obrenor.app.model.Member;
import com.obrenor.app.model.ui.AdapterListEvent;

/**
 * Adapts an event-list callback to a member callback: whether the event
 * request succeeds or fails, the wrapped callback receives the member.
 * 
 */
public class MyEventsCallback implements DataCallback<AdapterListEvent>
{

    private DataCallback<Member> callback;
    private Member member;
    
    public MyEventsCallback(DataCallback<Member> cb, Member member)
    {
        this.callback = cb;
        this.member = member;
    }
    
    /**
     * A failed event request still reports success with the member, so the wrapped callback never
     * receives onFailure from this class.
     */
    @Override
    public void onFailure(Throwable error)
    {
        if (callback != null)
        {
            callback.onSuccess(this.member);
        }
    }
    
    /**
     * Finish and progress are dropped, and the wrapped callback may be null, which both forwarding
     * methods check.
     */
    @Override
    public void onFinish()
    {
    
    }
    
    @Override
    public void onProgress(Progress progressPercent)
    {
    
    }
    
    @Override
    public void onSuccess(AdapterListEvent result)
    {
        if (callback != null)
        {
            callback.onSuccess(this.member);
        }
    }
    
}
