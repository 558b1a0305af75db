/*
 * Declares what a repository meta class exposes: names, title, table, list, form, mask, key
 * fields, and whether it is foreign or a view.
 */
package com.jalvono.er.axalant;

import com.jalvono.share.util.StringList;

/**
 * interface for meta classes
 */
public interface MetaClass {
    /**
     * One-character type codes, one for each combination of table or view, local or foreign.
     */
    static final char DTV_TABLE=		'T';
    static final char DTV_VIEW=			'V';
    static final char FOREIGN_TABLE=	'F';
    static final char FOREIGN_VIEW=		'W'; 

    public String getName();
    
    public String getTitle();

    public boolean isForeign();

    public boolean isView();    
    
    public String getTable();

    public String getList();

    public String getForm();

    public MetaMask getMetaMask();

    public String getKeyFieldName();

    public StringList getKeyFieldNames();
    
    public String getMask();
    
}
