/*
 * Callback registered with WhamController for one command name, given the command and its
 * remaining arguments.
 */
package com.sellelor.lib;

import java.util.List;

public interface WhamListener {
    public void handleCommand(String command, List<String> args);
}
