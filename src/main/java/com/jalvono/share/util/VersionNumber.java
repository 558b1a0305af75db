package com.jalvono.share.util;

import java.util.StringTokenizer;

/**
 * VersionNumber splits a version string into its 5 levels.
 *
 */
public class VersionNumber
{
    /** The historyValue of a NO_VERSION_NUMBER. */
    public static final int NO_VERSION_NUMBER = 0;

    /** The historyValue of a NO_VERSION_NUMBER as a String. */
    public static final String NO_VERSION_STRING = Integer.toString(NO_VERSION_NUMBER);

    /** The level of Major. */
    public static final int MAJOR = 1;

    /** The level of Minor. */
    public static final int MINOR = 2;

    /** The level of Revision. */
    public static final int REVISION = 3;

    /** The level of Patch. */
    public static final int PATCH = 4;

    /** The level of Build. */
    public static final int BUILD = 5;

    /**
     * Levels not given by the parsed string stay 0.
     */
    private int mMajor = NO_VERSION_NUMBER;
    private int mMinor = NO_VERSION_NUMBER;
    private int mRevision = NO_VERSION_NUMBER;
    private int mPatch = NO_VERSION_NUMBER;
    private int mBuild = NO_VERSION_NUMBER;

    private boolean check = true;

    /**
     * CTOR.
     *
     * @param version dot separated version string to parse
     */
    public VersionNumber(String version)
    {
        // Missing levels stay 0, so "1.6" reads as 1.6.0.0.0.
        parse(version);
    }

    /**
     * CTOR.
     */
    public VersionNumber(String major, String minor, String revision,
                         String patch, String build)
    {
        // Integer.valueOf throws NumberFormatException on a non-numeric or null part, unlike the
        // single-string constructor, which maps bad parts to 0.
        this(Integer.valueOf(major), Integer.valueOf(minor),
                Integer.valueOf(revision), Integer.valueOf(patch),
                Integer.valueOf(build));
    }

    /**
     * CTOR.
     */
    public VersionNumber(Integer major, Integer minor, Integer revision,
                         Integer patch, Integer build)
    {
        // A null Integer throws NullPointerException when unboxed.
        this(major.intValue(), minor.intValue(), revision.intValue(), patch
                .intValue(), build.intValue());
    }

    /**
     * CTOR.
     */
    public VersionNumber(int major, int minor, int revision, int patch,
                         int build)
    {
        mMajor = major;
        mMinor = minor;
        mRevision = revision;
        mPatch = patch;
        mBuild = build;
    }

    /**
     * Copy CTOR;
     */
    public VersionNumber(VersionNumber version)
    {
        // The check flag is not copied; the copy starts with it set to true.
        this(version.getMajor(), version.getMinor(), version.getRevision(),
                version.getPatch(), version.getBuild());
    }

    /**
     * Returns the major level version number value.
     */
    public int getMajor()
    {
        return mMajor;
    }

    /**
     * Returns the minor level version number value.
     */
    public int getMinor()
    {
        return mMinor;
    }

    /**
     * Returns the revision level version number value.
     */
    public int getRevision()
    {
        return mRevision;
    }

    /**
     * Returns the patch level version number value.
     */
    public int getPatch()
    {
        return mPatch;
    }

    /**
     * Returns the build level version number value.
     */
    public int getBuild()
    {
        return mBuild;
    }

    /**
     * Sets the build as a strring.
     */
    void setBuild(String build)
    {
        // parseInt throws NumberFormatException here rather than falling back to 0 as parse does.
        mBuild = Integer.parseInt(build);
    }

    /**
     * Compares equality of this version object and the given string at the
     * revision level.
     *
     * @param version String version number to compare
     * @return Returns true if versions are equal
     */
    public boolean isEqual(String version)
    {
        // Every String overload parses through the lenient constructor, so a malformed string
        // compares as if its bad parts were 0.
        return isEqual(new VersionNumber(version));
    }

    /**
     * Compares equality of this version object and the given object at the
     * revision level.
     *
     * @param version version number object to compare
     * @return Returns true if versions are equal
     */
    public boolean isEqual(VersionNumber version)
    {
        return isEqualRevision(version);
    }

    /**
     * Compares equality of this version object and the given string at the
     * major level.
     *
     * @param version String version number to compare
     * @return Returns true if versions are equal at the major level
     */
    public boolean isEqualMajor(String version)
    {
        return isEqualMajor(new VersionNumber(version));
    }

    /**
     * Compares equality of this version object and the given object at the
     * major level.
     *
     * @param version version number to compare
     * @return Returns true if versions are equal at the major level
     */
    public boolean isEqualMajor(VersionNumber version)
    {
        // Only majors are compared: 1.9 and 1.0 are equal at this level.
        return (0 == checkMajor(version)) && isCheck();
    }

    /**
     * Compares equality of this version object and the given string at the
     * minor level.
     *
     * @param version String version number to compare
     * @return Returns true if versions are equal at the minor level
     */
    public boolean isEqualMinor(String version)
    {
        return isEqualMinor(new VersionNumber(version));
    }

    /**
     * Compares equality of this version object and the given object at the
     * minor level.
     *
     * @param version version number to compare
     * @return Returns true if versions are equal at the minor level
     */
    public boolean isEqualMinor(VersionNumber version)
    {
        // 1.2.9 and 1.2.0 are equal at the minor level.
        return (0 == checkMinor(version)) && isCheck();
    }

    /**
     * Compares equality of this version object and the given string at the
     * revision level.
     *
     * @param version String version number to compare
     * @return Returns true if versions are equal at the revision level
     */
    public boolean isEqualRevision(String version)
    {
        return isEqualRevision(new VersionNumber(version));
    }

    /**
     * Compares equality of this version object and the given object at the
     * revision level.
     *
     * @param version version number to compare
     * @return Returns true if versions are equal at the revision level
     */
    public boolean isEqualRevision(VersionNumber version)
    {
        return (0 == checkRevision(version)) && isCheck();
    }

    /**
     * Compares equality of this version object and the given string at the
     * patch level.
     *
     * @param version String version number to compare
     * @return Returns true if versions are equal at the patch level
     */
    public boolean isEqualPatch(String version)
    {
        return isEqualPatch(new VersionNumber(version));
    }

    /**
     * Compares equality of this version object and the given object at the
     * patch level.
     *
     * @param version version number to compare
     * @return Returns true if versions are equal at the patch level
     */
    public boolean isEqualPatch(VersionNumber version)
    {
        // Build is ignored: 1.2.3.4.7 and 1.2.3.4.9 are equal at the patch level.
        return (0 == checkPatch(version)) && isCheck();
    }

    /**
     * Returns true if this version is greater than the given version number
     * compared at the revision level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is greater than the given version
     *         number to compare
     */
    public boolean isGreater(String version)
    {
        return isGreaterRevision(new VersionNumber(version));
    }

    /**
     * Returns true if this version is greater than the given version number
     * compared at the revision level.
     *
     * @param version version number to compare
     * @return Returns true if this version is greater than the given version
     *         number to compare
     */
    public boolean isGreater(VersionNumber version)
    {
        return isGreaterRevision(version);
    }

    /**
     * Returns true if this version is greater than the given string version
     * compared at the major level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is greater than the given string
     *         version compared at the major level
     */
    public boolean isGreaterMajor(String version)
    {
        return isGreaterMajor(new VersionNumber(version));
    }

    /**
     * Returns true if this version is greater than the given version
     * compared at the major level.
     *
     * @param version version number to compare
     * @return Returns true if this version is greater than the given string
     *         version compared at the major level
     */
    public boolean isGreaterMajor(VersionNumber version)
    {
        // 2.0 against 1.9 gives a difference of 1, so this is true.
        return (0 < checkMajor(version)) && isCheck();
    }

    /**
     * Returns true if this version is greater than the given string version
     * compared at the minor level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is greater than the given string
     *         version compared at the minor level
     */
    public boolean isGreaterMinor(String version)
    {
        return isGreaterMinor(new VersionNumber(version));
    }

    /**
     * Returns true if this version is greater than the given version
     * compared at the minor level.
     *
     * @param version version number to compare
     * @return Returns true if this version is greater than the given string
     *         version compared at the minor level
     */
    public boolean isGreaterMinor(VersionNumber version)
    {
        // A major difference decides first, so 2.0 is greater than 1.9 at the minor level.
        return (0 < checkMinor(version)) && isCheck();
    }

    /**
     * Returns true if this version is greater than the given string version
     * compared at the revision level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is greater than the given string
     *         version compared at the revision level
     */
    public boolean isGreaterRevision(String version)
    {
        return isGreaterRevision(new VersionNumber(version));
    }

    /**
     * Returns true if this version is greater than the given version
     * compared at the revision level.
     *
     * @param version version number to compare
     * @return Returns true if this version is greater than the given string
     *         version compared at the revision level
     */
    public boolean isGreaterRevision(VersionNumber version)
    {
        // 1.2.4 against 1.2.3 is true, and so is 1.3.0 against 1.2.9, decided at the minor level.
        return (0 < checkRevision(version)) && isCheck();
    }

    /**
     * Returns true if this version is greater than the given string version
     * compared at the patch level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is greater than the given string
     *         version compared at the patch level
     */
    public boolean isGreaterPatch(String version)
    {
        return isGreaterPatch(new VersionNumber(version));
    }

    /**
     * Returns true if this version is greater than the given version
     * compared at the patch level.
     *
     * @param version version number to compare
     * @return Returns true if this version is greater than the given string
     *         version compared at the patch level
     */
    public boolean isGreaterPatch(VersionNumber version)
    {
        return (0 < checkPatch(version)) && isCheck();
    }

    /**
     * Returns true if this version is grearter than or equal to the given
     * string version compared at the revision level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is greater than or euqal to the
     *         given string version compared at the revision level
     */
    public boolean isGreaterEqual(String version)
    {
        return isGreaterEqual(new VersionNumber(version));
    }

    /**
     * Returns true if this version is greater than or equal to the given
     * string version compared at the revision level.
     *
     * @param version version number to compare
     * @return Returns true if this version is greater than or euqal to the
     *         given string version compared at the revision level
     */
    public boolean isGreaterEqual(VersionNumber version)
    {
        return isGreaterEqualRevision(version);
    }

    /**
     * Returns true if this version is grearter than or equal to the given
     * string version compared at the major level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is greater than or euqal to the
     *         given string version compared at the major level
     */
    public boolean isGreaterEqualMajor(String version)
    {
        return isGreaterEqualMajor(new VersionNumber(version));
    }

    /**
     * Returns true if this version is grearter than or equal to the given
     * string version compared at the major level.
     *
     * @param version version number to compare
     * @return Returns true if this version is greater than or euqal to the
     *         given string version compared at the major level
     */
    public boolean isGreaterEqualMajor(VersionNumber version)
    {
        // 3.0 against 3.7 gives a difference of 0 and so true, since only the major level is
        // compared.
        return (0 <= checkMajor(version));
    }

    /**
     * Returns true if this version is grearter than or equal to the given
     * string version compared at the minor level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is greater than or euqal to the
     *         given string version compared at the minor level
     */
    public boolean isGreaterEqualMinor(String version)
    {
        return isGreaterEqualMinor(new VersionNumber(version));
    }

    /**
     * Returns true if this version is grearter than or equal to the given
     * string version compared at the minor level.
     *
     * @param version version number to compare
     * @return Returns true if this version is greater than or euqal to the
     *         given string version compared at the minor level
     */
    public boolean isGreaterEqualMinor(VersionNumber version)
    {
        return (0 <= checkMinor(version)) && isCheck();
    }

    /**
     * Returns true if this version is grearter than or equal to the given
     * string version compared at the revision level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is greater than or euqal to the
     *         given string version compared at the revision level
     */
    public boolean isGreaterEqualRevision(String version)
    {
        return isGreaterEqualRevision(new VersionNumber(version));
    }

    /**
     * Returns true if this version is grearter than or equal to the given
     * string version compared at the revision level.
     *
     * @param version version number to compare
     * @return Returns true if this version is greater than or euqal to the
     *         given string version compared at the revision level
     */
    public boolean isGreaterEqualRevision(VersionNumber version)
    {
        return (0 <= checkRevision(version)) && isCheck();
    }

    /**
     * Returns true if this version is grearter than or equal to the given
     * string version compared at the patch level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is greater than or euqal to the
     *         given string version compared at the patch level
     */
    public boolean isGreaterEqualPatch(String version)
    {
        return isGreaterEqualPatch(new VersionNumber(version));
    }

    /**
     * Returns true if this version is grearter than or equal to the given
     * string version compared at the patch level.
     *
     * @param version version number to compare
     * @return Returns true if this version is greater than or euqal to the
     *         given string version compared at the patch level
     */
    public boolean isGreaterEqualPatch(VersionNumber version)
    {
        return (0 <= checkPatch(version)) && isCheck();
    }

    /**
     * Returns true if this version is less than the given string version
     * compared at the revision level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is less than the given string
     *         version compared at the revision level
     */
    public boolean isLess(String version)
    {
        return isLess(new VersionNumber(version));
    }

    /**
     * Returns true if this version is less than the given version
     * compared at the revision level.
     *
     * @param version version number to compare
     * @return Returns true if this version is less than the given string
     *         version compared at the revision level
     */
    public boolean isLess(VersionNumber version)
    {
        return isLessRevision(version);
    }

    /**
     * Returns true if this version is less than the given string version
     * compared at the major level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is less than the given string
     *         version compared at the major level
     */
    public boolean isLessMajor(String version)
    {
        return isLessMajor(new VersionNumber(version));
    }

    /**
     * Returns true if this version is less than the given version
     * compared at the major level.
     *
     * @param version version number to compare
     * @return Returns true if this version is less than the given string
     *         version compared at the major level
     */
    public boolean isLessMajor(VersionNumber version)
    {
        // 1.9 against 2.0 gives -1, so this is true.
        return (0 > checkMajor(version)) && isCheck();
    }

    /**
     * Returns true if this version is less than the given string version
     * compared at the minor level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is less than the given string
     *         version compared at the minor level
     */
    public boolean isLessMinor(String version)
    {
        return isLessMinor(new VersionNumber(version));
    }

    /**
     * Returns true if this version is less than the given version
     * compared at the minor level.
     *
     * @param version version number to compare
     * @return Returns true if this version is less than the given string
     *         version compared at the minor level
     */
    public boolean isLessMinor(VersionNumber version)
    {
        return (0 > checkMinor(version)) && isCheck();
    }

    /**
     * Returns true if this version is less than the given string version
     * compared at the revision level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is less than the given string
     *         version compared at the revision level
     */
    public boolean isLessRevision(String version)
    {
        return isLessRevision(new VersionNumber(version));
    }

    /**
     * Returns true if this version is less than the given version
     * compared at the revision level.
     *
     * @param version version number to compare
     * @return Returns true if this version is less than the given string
     *         version compared at the revision level
     */
    public boolean isLessRevision(VersionNumber version)
    {
        // 1.2.9 against 1.3.0 gives -1 from the minor level, so this is true.
        return (0 > checkRevision(version)) && isCheck();
    }

    /**
     * Returns true if this version is less than the given string version
     * compared at the patch level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is less than the given string
     *         version compared at the patch level
     */
    public boolean isLessPatch(String version)
    {
        return isLessPatch(new VersionNumber(version));
    }

    /**
     * Returns true if this version is less than the given version
     * compared at the patch level.
     *
     * @param version version number to compare
     * @return Returns true if this version is less than the given string
     *         version compared at the patch level
     */
    public boolean isLessPatch(VersionNumber version)
    {
        return (0 > checkPatch(version)) && isCheck();
    }

    /**
     * Returns true if this version is less than or equal to the given string
     * version compared at the revision level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is less than or euqal to the
     *         given string version compared at the revision level
     */
    public boolean isLessEqual(String version)
    {
        return isLessEqual(new VersionNumber(version));
    }

    /**
     * Returns true if this version is less than or equal to the given
     * string version compared at the revision level.
     *
     * @param version version number to compare
     * @return Returns true if this version is less than or euqal to the
     *         given string version compared at the revision level
     */
    public boolean isLessEqual(VersionNumber version)
    {
        return isLessEqualRevision(version);
    }

    /**
     * Returns true if this version is less than or equal to the given
     * string version compared at the major level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is less than or equal to the
     *         given string version compared at the major level
     */
    public boolean isLessEqualMajor(String version)
    {
        return isLessEqualMajor(new VersionNumber(version));
    }

    /**
     * Returns true if this version is less than or equal to the given
     * string version compared at the major level.
     *
     * @param version version number to compare
     * @return Returns true if this version is less than or equal to the
     *         given string version compared at the major level
     */
    public boolean isLessEqualMajor(VersionNumber version)
    {
        // 1.9 against 1.0 gives 0, so this is true.
        return (0 >= checkMajor(version)) && isCheck();
    }

    /**
     * Returns true if this version is less than or equal to the given
     * string version compared at the minor level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is less than or equal to the
     *         given string version compared at the minor level
     */
    public boolean isLessEqualMinor(String version)
    {
        return isLessEqualMinor(new VersionNumber(version));
    }

    /**
     * Returns true if this version is less than or equal to the given
     * string version compared at the minor level.
     *
     * @param version version number to compare
     * @return Returns true if this version is less than or equal to the
     *         given string version compared at the minor level
     */
    public boolean isLessEqualMinor(VersionNumber version)
    {
        return (0 >= checkMinor(version)) && isCheck();
    }

    /**
     * Returns true if this version is less than or equal to the given
     * string version compared at the revision level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is less than or equal to the
     *         given string version compared at the revision level
     */
    public boolean isLessEqualRevision(String version)
    {
        return isLessEqualRevision(new VersionNumber(version));
    }

    /**
     * Returns true if this version is less than or equal to the given
     * string version compared at the revision level.
     *
     * @param version version numbet to compare
     * @return Returns true if this version is less than or equal to the
     *         given string version compared at the revision level
     */
    public boolean isLessEqualRevision(VersionNumber version)
    {
        return (0 >= checkRevision(version)) && isCheck();
    }

    /**
     * Returns true if this version is less than or equal to the given
     * string version compared at the patch level.
     *
     * @param version String version number to compare
     * @return Returns true if this version is less than or equal to the
     *         given string version compared at the patch level
     */
    public boolean isLessEqualPatch(String version)
    {
        return isLessEqualPatch(new VersionNumber(version));
    }

    /**
     * Returns true if this version is less than or eqal to the given
     * string version compared at the patch level.
     *
     * @param version version number to compare
     * @return Returns true if this version is less than or equal to the
     *         given string version compared at the patch level
     */
    public boolean isLessEqualPatch(VersionNumber version)
    {
        return (0 >= checkPatch(version)) && isCheck();
    }

    /**
     * Compares this version to the given version upto the patch level.
     *
     * @param version String version number to compare
     * @return Returns a negative value if this version is less, 0 if equal,
     *         or a positive value if greater than the given string version
     */
    public int check(String version)
    {
        return check(new VersionNumber(version));
    }

    /**
     * Compares this version to the given version upto the patch level.
     *
     * @param version version number to compare
     * @return Returns a negative value if this version is less, 0 if equal,
     *         or a positive value if greater than the given version
     */
    public int check(VersionNumber version)
    {
        // Build never takes part: PATCH is the deepest level any comparison passes to
        // check(VersionNumber, int).
        return checkPatch(version);
    }

    /**
     * Compares this version to the given version upto the major level.
     *
     * @param version String version number to compare
     * @return Returns a negative value if this version is less, 0 if equal,
     *         or a positive value if greater than the given string version
     */
    public int checkMajor(String version)
    {
        return checkMajor(new VersionNumber(version));
    }

    /**
     * Compares this version to the given version upto the major level.
     *
     * @param version version number to compare
     * @return Returns a negative value if this version is less, 0 if equal,
     *         or a positive value if greater than the given version
     */
    public int checkMajor(VersionNumber version)
    {
        return check(version, MAJOR);
    }

    /**
     * Compares this version to the given version upto the minor level.
     *
     * @param version String version number to compare
     * @return Returns a negative value if this version is less, 0 if equal,
     *         or a positive value if greater than the given string version
     */
    public int checkMinor(String version)
    {
        return checkMinor(new VersionNumber(version));
    }

    /**
     * Compares this version to the given version upto the minor level.
     *
     * @param version version number to compare
     * @return Returns a negative value if this version is less, 0 if equal,
     *         or a positive value if greater than the given version
     */
    public int checkMinor(VersionNumber version)
    {
        return check(version, MINOR);
    }

    /**
     * Compares this version to the given version upto the revision level.
     *
     * @param version String version number to compare
     * @return Returns a negative value if this version is less, 0 if equal,
     *         or a positive value if greater than the given string version
     */
    public int checkRevision(String version)
    {
        return checkRevision(new VersionNumber(version));
    }

    /**
     * Compares this version to the given version upto the revision level.
     *
     * @param version version number to compare
     * @return Returns a negative value if this version is less, 0 if equal,
     *         or a positive value if greater than the given version
     */
    public int checkRevision(VersionNumber version)
    {
        return check(version, REVISION);
    }

    /**
     * Compares this version to the given version upto the patch level.
     *
     * @param version String version number to compare
     * @return Returns a negative value if this version is less, 0 if equal,
     *         or a positive value if greater than the given string version
     */
    public int checkPatch(String version)
    {
        return checkPatch(new VersionNumber(version));
    }

    /**
     * Compares this version to the given version upto the patch level.
     *
     * @param version version number to compare
     * @return Returns a negative value if this version is less, 0 if equal,
     *         or a positive value if greater than the given version
     */
    public int checkPatch(VersionNumber version)
    {
        return check(version, PATCH);
    }

    /**
     * Returns true or false indicating whether the value tested is valid. Some
     * code might value compare successfully (i.e. {@link #isEqualMajor(VersionNumber)}
     * but compare false at another level.
     *
     * @return Returns true if the value tested is valid;
     *         false if different or partial matching
     */
    public boolean isCheck()
    {
        // True before any comparison; afterwards, the value left by the most recent comparison on
        // this instance.
        return check;
    }

    /**
     * Compares level by level from MAJOR down to the given level and returns the first nonzero
     * difference, or the difference at the given level. The result is the raw difference: 1.2.3
     * against 1.4.0 at REVISION gives -2 from the minor level.
     */
    private int check(VersionNumber version, int level)
    {
        // Every comparison resets the flag before comparing, so isCheck reports the state left by
        // the latest comparison on this instance; comparisons running at once on one instance
        // share it.
        check = true;
        int test = 0;

        // Levels count from 1, matching MAJOR through BUILD in getByLevel.
        for (int i = 1; i <= level; i++)
        {
            test = this.getByLevel(i) - version.getByLevel(i);
            // At the requested level its difference is returned even when zero; only the higher
            // levels may stop the loop early.
            if (i == level)
                break;
            // A difference at a higher level decides the result, and lower levels are not
            // examined.
            if (NO_VERSION_NUMBER != test)
            {
                break;
            }
        }
        return test;
    }

    /**
     * Returns the version for the given level.
     *
     * @param level the level to fetch.
     * @return Returns the version for the given level;
     *         NO_VERSION_NUMBER if level is invalid
     */
    public int getByLevel(int level)
    {
        // Any level outside 1 to 5, such as 0 or 6, reads as 0.
        switch (level)
        {
            case MAJOR:
                return this.mMajor;
            case MINOR:
                return this.mMinor;
            case REVISION:
                return this.mRevision;
            case PATCH:
                return this.mPatch;
            case BUILD:
                return this.mBuild;
            default:
                return NO_VERSION_NUMBER;
        }
    }

    /**
     * Returns this version as a string.
     */
    public String toString()
    {
        // Always five parts: a version parsed from "1.6" prints as "1.6.0.0.0".
        return this.getMajor() + "." + this.getMinor() + "." +
                this.getRevision() + "." + this.getPatch() + "." +
                this.getBuild();
    }

    /**
     * Returns this version as a short string.
     */
    public String toShortString()
    {
        // Drops patch and build: 1.6.0.45.7 prints as "1.6.0".
        return this.getMajor() + "." + this.getMinor() + "." +
                this.getRevision();
    }

    private void parse(String version)
    {
        // StringTokenizer skips empty tokens, so "1..2" gives major 1 and minor 2 rather than an
        // empty minor.
        StringTokenizer st = new StringTokenizer(version, ".");
        int level = 1;
        int number;
        String token;
        while (st.hasMoreTokens())
        {
            token = st.nextToken();
            // Reset for each token so an unparseable token yields 0, not the previous token's
            // value.
            number = NO_VERSION_NUMBER;
            try
            {
                // Only whole tokens parse: "1.6.0-beta" gives revision 0 because "0-beta" fails,
                // while "-1" parses as -1.
                number = Integer.parseInt(token);
            }
            catch (NumberFormatException nfe)
            {
            }
            if (MAJOR == level)
                this.mMajor = number;
            else if (MINOR == level)
                this.mMinor = number;
            else if (REVISION == level)
                this.mRevision = number;
            else if (PATCH == level)
                this.mPatch = number;
            else if (BUILD == level)
                this.mBuild = number;
            // Tokens after the fifth still advance the level but match no field and are dropped,
            // so "1.2.3.4.5.6" keeps 5 as the build.
            level++;
        }
    }
}
