/*
 * Generic source of display settings for objects of type T. Listeners register either for all
 * properties or for one named property. refreshData reloads either the current state or that of a
 * given object. The getters return string settings for version views, reference dates and phase or
 * context filters.
 */
package com.jalvono.er;

import java.beans.PropertyChangeListener;

public interface InfoPropertyManager<T> {
    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void addPropertyChangeListener(String property, PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(String property, PropertyChangeListener listener);

    public void refreshData();

    public void refreshData(T theObject);

    public String getPreliminaryRecordValue();

    public String getVersionViewTitle();

    public String getReferenceDate();

    public String getFilterByPhaseValue();

    public String getFilterByPhaseVar1();

    public String getFilterByPhaseVar2();

    public String getVersionViewValue();

    public String getFilterByContextVar();

    public String getKeepContextValue();

    public String getShowContextFlagsValue();

    public String getFilterByContextValue();
}
