package com.jalvono.plmapi.api.impl;

import com.jalvono.plmapi.api.PlmStatus;
import com.jalvono.plmapi.api.PlmStatusEvent;
import com.jalvono.share.util.DateTime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements <code>PlmStatus</code>: the type is the worst type of the
 * events, "S" &lt; "W" &lt; "E" &lt; "F"; notes keep "S".
 */
public class PlmStatusImpl implements PlmStatus {

    /** The status types, from the best to the worst. */
    private static final String TYPES = "SWEF";

    private List<PlmStatusEvent> mEvents = new ArrayList<PlmStatusEvent>();
    /**
     * An empty status starts, and stays, a success.
     */
    private String mType = "S";
    private DateTime mEndTimeStamp;

    public String getType() {
        return mType;
    }

    public boolean isSuccess() {
        return "S".equals(mType);
    }

    public boolean isError() {
        // The rank is the position in TYPES, so "E" and "F" count as errors and "S" and "W" do
        // not.
        return TYPES.indexOf(mType) >= TYPES.indexOf('E');
    }

    public boolean hasFatals() {
        return "F".equals(mType);
    }

    public void add(PlmStatusEvent event) {
        mEvents.add(event);
        String type = ((PlmStatusEventImpl) event).getStatusType();
        // The type only rises. Events W, E, W leave "E", and every event stays in the list whether
        // or not it changed the type.
        if (TYPES.indexOf(type) > TYPES.indexOf(mType)) {
            mType = type;
        }
    }

    /**
     * @return the events in the order they were added.
     */
    public List<PlmStatusEvent> getEvents() {
        return mEvents;
    }

    public DateTime getEndTimeStamp() {
        return mEndTimeStamp;
    }

    public void setEndTimeStamp(DateTime time) {
        mEndTimeStamp = time;
    }

    /**
     * Appends the events of another status.
     */
    void merge(PlmStatus status) {
        // status must be a PlmStatusImpl. Going through add raises the type as well, and both
        // statuses then share the same event objects.
        for (Iterator<PlmStatusEvent> it = ((PlmStatusImpl) status).mEvents.iterator(); it.hasNext();) {
            add(it.next());
        }
    }
}
