/*
 * Joins FileFilter and FilenameFilter so one object can serve as either.
 */
package com.jalvono.share.io;

import java.io.FileFilter;
import java.io.FilenameFilter;

public interface SmartFileFilter
	extends FileFilter,FilenameFilter
	{
	}
