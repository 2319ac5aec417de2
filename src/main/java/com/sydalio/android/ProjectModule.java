/*
 * Holds a module name and version, both empty strings until assigned, plus a one-line summary.
 */
package com.sydalio.android;

final class ProjectModule
{
    public String version = "";
    public String name = "";

    @Override
    public final String toString() {
        return "ProjectModule: name = "+this.name+"; version = "+this.version+";";
    }
}
