package com.jalvono.plmapi.api;

import com.jalvono.share.util.DateTime;

/**
 * The status of a response: its status events and the worst of their
 * types, "S" (success) &lt; "W" (warning) &lt; "E" (error) &lt; "F" (fatal).
 */
public interface PlmStatus {

    /**
     * @return "S", "W", "E" or "F"; notes keep "S".
     */
    public String getType();

    /**
     * @return true if the type is "S".
     */
    public boolean isSuccess();

    /**
     * @return true if an error or fatal event was added.
     */
    public boolean isError();

    /**
     * @return true if a fatal event was added.
     */
    public boolean hasFatals();

    /**
     * Appends an event and updates the type.
     *
     * @param event the event
     */
    public void add(PlmStatusEvent event);

    /**
     * @return when the response was finished, or null.
     */
    public DateTime getEndTimeStamp();

    /**
     * Set once the response is finished; getEndTimeStamp gives null until then.
     */
    public void setEndTimeStamp(DateTime time);
}
