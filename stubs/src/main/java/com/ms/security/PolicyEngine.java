/*
 * STAND-IN for the policy engine of an old vendor Java VM, where an applet asserted a permission
 * before a privileged call. Modern runtimes have no such call, so it does nothing.
 */
package com.ms.security;

public class PolicyEngine {

    public static void assertPermission(PermissionID permission) {
    }
}
