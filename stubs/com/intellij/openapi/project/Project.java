// Stand-in for the host IDE's Project: one open project, the key that per-project services use.
package com.intellij.openapi.project;

/**
 * Empty class here; the host's Project is an interface with a name and a base path.
 */
public class Project {
}
