/*
 * Contract for a logging configuration holder: a threshold level, settings for console, file,
 * socket and swing appenders, and merged Properties that LoggerFactory prints during internal
 * debugging.
 */
package com.jalvono.share.trace;

import java.util.List;
import java.util.Properties;

public interface LoggerProperties
{
    public String getLevel();
    public void setLevel(String level);
    
	public void setRootProperties(Properties props);
    public void setConsoleProperties();
    public void setFileProperties(String fileName);
    public void setSocketProperties(String hostName, String portNumber);
    public void setSwingProperties();
    
    public void addProperties(Properties props);

    public void setAppenders(String appenders);
    public List getAppenders();
    public boolean hasAppender(String appender);

    public Properties getProperties();
    public String getAppendersAsString();
    
    public String getInfo();
}
