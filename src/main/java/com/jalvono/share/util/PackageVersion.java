package com.jalvono.share.util;

import com.jalvono.share.lang.StringHelper;
import com.jalvono.share.net.URLHelper;
import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Properties;

class PackageVersion {
    private static final String PROP_COPYRIGHT = "copyright";

    private static final String PROP_REVISION = "revision";

    private static final String PROP_MINOR = "minor";

    private static final String PROP_MAJOR = "major";

    private static final String PROP_PATCH = "patch";

    private static final String PROP_VERSION = "version";

    private static final String PROP_PRODUCT = "product";

    private static final String PROP_NAME = "name";

    private static final String VERSION_FILE = "package.version";

    private static final Logger LOGGER = Trace.getLogger(PackageVersion[].class
            .getComponentType());

    private static final String UNKNOWN_VERSION = "0";

    private static final String UNKNOWN_NAME = "Unofficial Build";

    private Properties mProps;

    private VersionNumber mVersion;

    PackageVersion(Class clazz) {
        mProps = new Properties();
        mVersion = null;
        // A null URL makes openStream throw NullPointerException, which is caught below. Either
        // failure leaves mProps empty, so every getter falls back to its default.
        URL url = URLHelper.search(clazz, VERSION_FILE);
        try {
            InputStream in = url.openStream();
            try {
                mProps.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LOGGER.error("Unable to read package version from: " + url, e);
        } catch (NullPointerException e) {
            LOGGER.error("Package version file not found for class: "
                    + clazz.getName());
        }
    }

    public String getName() {
        String name = mProps.getProperty(PROP_NAME);
        // The name property wins over product; UNKNOWN_NAME is used only when both are missing or
        // empty.
        if (StringHelper.isEmpty(name)) {
            name = mProps.getProperty(PROP_PRODUCT);
        }
        if (StringHelper.isEmpty(name)) {
            return UNKNOWN_NAME;
        }
        return name;
    }

    public String getVersion() {
        String version = mProps.getProperty(PROP_VERSION);
        // A VersionNumber is built only when no explicit version exists. Each missing part
        // defaults to "0", so an empty file gives four zero components. The result is cached in
        // mVersion.
        if (StringHelper.isEmpty(version)) {
            if (null == mVersion) {
                String maj = mProps.getProperty(PROP_MAJOR, UNKNOWN_VERSION);
                String min = mProps.getProperty(PROP_MINOR, UNKNOWN_VERSION);
                String rev = mProps.getProperty(PROP_REVISION, UNKNOWN_VERSION);
                String pat = mProps.getProperty(PROP_PATCH, UNKNOWN_VERSION);
                mVersion = new VersionNumber(maj, min, rev, pat,
                        VersionNumber.NO_VERSION_STRING);
            }
            version = mVersion.toString();
        }
        return version;
    }

    VersionNumber getVersionNumber() {
        // Returns null when an explicit version property exists, because mVersion is then never
        // built.
        getVersion(); // make sure the number is initialized
        return mVersion;
    }

    public String getCopyright() {
        String copyright = mProps.getProperty(PROP_COPYRIGHT);
        if (StringHelper.isEmpty(copyright)) {
            // The fallback year is read anew on every call.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            copyright = "Copyright \u00A9 " + year
                    + " Example Vendor Ltd";
        }
        return copyright;
    }

    public String getComponentVersion(Class clazz) {
        return getComponentVersion(clazz.getName());
    }

    public String getComponentVersion(String name) {
        // An empty component name falls back to the whole package version.
        if (StringHelper.isEmpty(name)) {
            LOGGER.warn("Using module version!");
            return getVersion();
        }
        String version = mProps.getProperty(name);
        // Retries with the key that StringHelper.getClassName derives from the name. The result is
        // null if neither key is present.
        if (StringHelper.isEmpty(version)) {
            String className = StringHelper.getClassName(name);
            version = mProps.getProperty(className);
        }
        return version;
    }
}
