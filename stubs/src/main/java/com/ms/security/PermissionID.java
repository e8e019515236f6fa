/*
 * STAND-IN for the permission ids of an old vendor Java VM's applet security model.
 */
package com.ms.security;

public class PermissionID {

    /** Permission to use the user interface, e.g. the system clipboard. */
    public static final PermissionID UI = new PermissionID();
}
