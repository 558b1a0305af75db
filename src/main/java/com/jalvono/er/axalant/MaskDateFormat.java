package com.jalvono.er.axalant;

import com.jalvono.eci.DtvMaskDateFormat;

import java.util.Locale;

/** A DtvMaskDateFormat that can also pick the date type from a mask field's geometry.
 * @see com.jalvono.eci.DtvMaskDateFormat
 */
public class MaskDateFormat extends DtvMaskDateFormat {

  public MaskDateFormat(String pattern, Locale locale) {
    super(pattern, locale);
  }

  /**
   * The virtual width decides the date type; a virtual width of zero or less falls back to the
   * plain width.
   */
  public static int getTypeForField(MetaField f) {
    int width = f.getGeometry().getVirtualWidth();
    if (width <= 0)
      width = f.getGeometry().getWidth();
    return getTypeForWidth(width);
  }

}
