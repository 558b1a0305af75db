package com.jalvono.share.util;

import java.util.Date;

public class GenericVersion {
    private PackageVersion mPackage;
    private BuildVersion mBuild;

    public GenericVersion(Class clazz) {
        mPackage = new PackageVersion(clazz);
        mBuild = new BuildVersion(clazz);
    }

    public String getName() {
        return mPackage.getName();
    }

    public String getVersion() {
        VersionNumber vn = mPackage.getVersionNumber();
        // vn is null only when the package file sets an explicit version property; that text is
        // then returned as it stands.
        if (vn == null) {
            return mPackage.getVersion();
        }
        // Sets the build number on the VersionNumber instance cached inside PackageVersion, so
        // each call changes that same shared object.
        vn.setBuild(getBuildNumber());
        return vn.toString();
    }

    public String getPackageVersion() {
        return mPackage.getVersion();
    }

    public String getCopyright() {
        return mPackage.getCopyright();
    }

    public String getBuildNumber() {
        return mBuild.getNumber();
    }

    public String getBuildDate() {
        return mBuild.getDate();
    }

    public Date getBuildDateAsDate() {
        return mBuild.getDateAsDate();
    }

    public String getComponentVersion(String name) {
        return mPackage.getComponentVersion(name);
    }
}
