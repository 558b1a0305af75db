/*
 * Log4j object renderer that turns a Throwable into its full printed stack trace, captured through
 * a PrintWriter over a StringWriter, and any other object into its toString() text. A null
 * argument fails the instanceof test, so its toString() call throws NullPointerException.
 */
package com.jalvono.share.trace;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.or.ObjectRenderer;

public class ThrowableRenderer implements ObjectRenderer
{
    public String doRender(Object obj)
    {
        if (obj instanceof Throwable)
        {
            StringBuffer sb = new StringBuffer();
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ((Throwable)obj).printStackTrace(printWriter);
            sb.append(stringWriter.getBuffer().toString());
            printWriter.close();
            
            return sb.toString();
        }
        else
        {
            return obj.toString();
        }
    }
}
