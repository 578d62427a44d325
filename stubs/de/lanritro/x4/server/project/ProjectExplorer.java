/*
 * Stand-in for the integration server's project API, which can't be had here. The adapters only
 * pass it on.
 */
package de.lanritro.x4.server.project;

public class ProjectExplorer {
}
