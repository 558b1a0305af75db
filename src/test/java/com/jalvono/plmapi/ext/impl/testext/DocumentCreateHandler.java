package com.jalvono.plmapi.ext.impl.testext;

/** The "create" handler of the class "document". */
public class DocumentCreateHandler extends PartCreateHandler {
}
