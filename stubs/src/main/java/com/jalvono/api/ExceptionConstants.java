// Stand-in for the PLM server SDK (com.jalvono.api): ids of error codes.
package com.jalvono.api;

public final class ExceptionConstants {
    public static final Integer API_NO_AUTO_NUMBER_DEFINED = Integer.valueOf(1);

    private ExceptionConstants() {
    }
}
