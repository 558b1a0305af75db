package com.jalvono.er.axalant;

import com.jalvono.eci.DtvLanguageManager;
import com.jalvono.eci.DtvMaskDateFormat;

import java.util.Locale;

/**
 * Language manager supplying MaskDateFormat date formatting.
 */
class LanguageManager extends DtvLanguageManager {

    public String getRCSId () {
        return LanguageManager.getClassRCSId();
    }

    public static String getClassRCSId () {
        return "$Id: LanguageManager.java,v 34.7 2007/08/03 14:24:40 jdoe Exp $";
    }
    /**
     * Creates a <code>LanguageManager</code> object.
     * @param repository the repository whose connection is used.
     */
    public LanguageManager (AxalantRepository repository) {
        // The repository must be non-null, since its connection is fetched before the base
        // constructor runs.
        super(repository.getEciConnection());
    }

    /**
     * Creates a new MaskDateFormat, subclass overridable to supply alternate DateFormat
     */
    protected DtvMaskDateFormat createDateFormat (String format, Locale locale) {
        return new MaskDateFormat(format, locale);
    }

    /**
     * Returns the MaskDateFormat object associated with this LanguageManager.
     * @return the MaskDateFormat object associated with this LanguageManager.
     */
    public MaskDateFormat getMaskDateFormat () {
        // The cast assumes the stored format is a MaskDateFormat, as createDateFormat builds. An
        // override returning another DtvMaskDateFormat would make this throw ClassCastException.
        return (MaskDateFormat) getDtvMaskDateFormat();
    }
}
