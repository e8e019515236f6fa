/*
 * STAND-IN for the privilege manager of an old browser's Java VM, where an applet asked for
 * rights such as clipboard access. Modern runtimes have no such call, so it does nothing.
 */
package netscape.security;

public class PrivilegeManager {

    public static void enablePrivilege(String privilege) {
    }
}
