package com.jalvono.plmapi.service.async;

import com.jalvono.share.io.LocalFile;
import com.jalvono.share.io.LocalFileException;
import com.jalvono.share.xml.XmlDocument;
import com.jalvono.share.xml.XmlElement;
import com.jalvono.share.xml.XmlException;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * An internal configuration of the async service.
 * @see AsyncService
 */
public class Config {

	/**
     * Async property xPath
     */
    private static final String ASYNC_PROPERTY_NODENAME =
        "//async-config/property";

    /**
     * Config file name
     */
    private static final String SERVER_CONFIG_FILE = "/plm-api-server.xml";

    /**
     * Thread wakeup interval key
     */
    public static final String THREAD_WAKEUP_INTERVAL =
        "thread.wakeup.interval";

    /**
     * Thread pool min size key
     */
    public static final String THREAD_POOL_MINSIZE =
        "thread.pool.minsize";

    /**
     * Thread pool max size key
     */
    public static final String THREAD_POOL_MAXSIZE =
        "thread.pool.maxsize";

    /**
     * Thread get pool timeout key
     */
    public static final String THREAD_GET_TIMEOUT =
        "thread.get.timeout";

    /**
     * Number of messages to process in each run
     */
    public static final String MESSAGE_PROCESS_COUNT =
        "message.process.count";

    /**
     * Message process timeout in ms
     */
    public static final String MESSAGE_PROCESS_TIMEOUT =
        "message.process.timeout";

    /**
     * Message retry count, once expires, back-end will stop monitor this message
     */
    public static final String MESSAGE_RETRY_COUNT =
        "message.retry.count";


	/**
     * Key used to get the implementation package for a connector job.
     */
    public static final String IMPL_PACKAGE = "async.impl.package";

   /**
    * Key used to get the implementation class for a running job.
    */
   public static final String ASYNC_ACTION = "async.impl.action";

   /**
    * Key used to get the implementation class for the generic async service.
    */
   public static final String ASYNC_SERVICE = "async.impl.service";

   /**
     * Properties store
     */
    private static Properties props = new Properties();

    /**
     * Config instance
     */
    private static Config conf = null;


   /**
    * Constructor
    */
   public Config() {
        // props is static, so every construction reloads the file into the one shared store.
        init();
        // The most recently built instance becomes the one getConfig() returns.
        conf = this;

    }

   /**
     * load configuration from file / local jar.
     */
   public static void init() {
        URL configUrl = null;
        try {
            // A missing file is ignored and configUrl stays null.
            configUrl = LocalFile.get(SERVER_CONFIG_FILE);
        } catch (LocalFileException fileException) {


        }
        try {
            XmlDocument mConfig = new XmlDocument(configUrl);

            // Picks up every property element under async-config, wherever it sits in the file.
            List propertylist =
                mConfig.getElements(ASYNC_PROPERTY_NODENAME);
            if (null != propertylist) {
                Iterator iter = propertylist.iterator();
                while (iter.hasNext()) {
                    XmlElement handlerElement = (XmlElement) (iter.next());

                    String propertyName =
                        handlerElement.getAttributeValue("name");
                    String propertyValue =
                        handlerElement.getAttributeValue("value");
                   // A later entry with the same name overwrites an earlier one, and a missing
                   // value attribute is stored as "". A missing name attribute fails, because
                   // Properties rejects null keys.
                   props.setProperty(propertyName, (
                           propertyValue != null
                                   ? propertyValue.trim()
                                   : ""));
                }
            }

        } catch (XmlException exc) {
 
        }
    }

    /**
     * return property by propertyName
     * @param name property name
     * @return the property
     */
    public String getProperty(String name) {
        // Null for a name that is not configured.
        return props.getProperty(name);
    }

    /**
     * return property integer by propertyName
     * @param name property name
     * @return the property integer
     */
    public int getPropertyInt(String name) {
        String value = props.getProperty(name);
        // Throws NumberFormatException when the value is null, empty or not a whole number, so a
        // property without a value attribute fails here.
        return Integer.parseInt(value);
    }

    /**
     * return the config instance
     * @return the config instance
     */
    public static Config getConfig() {
        // Loads the file on first use; later calls reuse the instance.
        if (conf == null) {
            conf = new Config();
        }
        return conf;
    }
}
