/*
 * Accepts a file when a regular expression matches its name, serving both java.io filter
 * interfaces through one compiled pattern.
 */
package com.jalvono.share.io;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpFileFilter
	implements SmartFileFilter
	{
	/**
	 * @throws IllegalArgumentException if the pattern is invalid
	 */
	public RegexpFileFilter(String regexp)
		throws IllegalArgumentException
		{
		super();
		re = Pattern.compile(regexp);
		}

	/**
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File pathname)
		{
		// Only the name part is tested; the parent directory is passed on but never looked at.
		return accept(pathname.getParentFile(), FileHelper.getFilename(pathname));
		}

	/**
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	public boolean accept(File dir, String name)
		{
		Matcher matcher = re.matcher(name);
		// find() accepts a match anywhere, so "log" accepts "app.log.1"; use ^ and $ for a
		// whole-name match.
		return matcher.find();
		}

	private Pattern re;
	}
