/*
 * Sink for text output, either plain or in an AWT color.
 */
package com.jalvono.share.trace;

import java.awt.Color;

public interface TerminalPrinter
{
    void print(String text);
    void print(String text, Color color);
}
