// Stand-in for a Zeus plug-in record (small replacement): a loaded plug-in's package name and class loader.
package com.volcengine.zeus.plugin;

public class Plugin {

    public final String mPkgName;
    public final ClassLoader mClassLoader;

    public Plugin(String pkgName, ClassLoader classLoader) {
        this.mPkgName = pkgName;
        this.mClassLoader = classLoader;
    }
}
