/*
 * Stand-in for the web-app engine's description of the running app, handed to each application
 * delegate call. The project reads none of its members.
 */
package com.uzmap.pkg.uzcore.uzmodule;

public class AppInfo {
}
