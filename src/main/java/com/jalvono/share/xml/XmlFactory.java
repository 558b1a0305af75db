package com.jalvono.share.xml;

/**
 * Provides per-thread cached {@link XmlBuilder} instances.
 */
final class XmlFactory
{
    /**
     * One builder per thread and per mode. A thread asking twice gets the same instance, and each
     * thread gets its own, so this factory never hands one builder to two threads. A builder lives
     * as long as its thread.
     */
    private static ThreadLocal<XmlBuilder> sValidatingParser;
    private static ThreadLocal<XmlBuilder> sDefaultParser;

    static
    {
        sValidatingParser = new ThreadLocal<XmlBuilder>();
        sDefaultParser = new ThreadLocal<XmlBuilder>();
    }

    private XmlFactory()
    {
    }

    /**
     * Creates an instance of a {@link XmlBuilder}
     *
     * @param validate - whether the instantiated builder will perform validation of xml
     * @return instance of XmlBuilder
     */
    public static XmlBuilder getBuilder(boolean validate) throws XmlException
    {
        if (validate)
        {
            XmlBuilder builder = sValidatingParser.get();
            if (null == builder)
            {
                builder = new XmlBuilder(true);
                sValidatingParser.set(builder);
            }
            return builder;
        }

        XmlBuilder builder = sDefaultParser.get();
        if (null == builder)
        {
            builder = new XmlBuilder(false);
            sDefaultParser.set(builder);
        }
        return builder;
    }
}
