package com.obvolia.musicalarm.ui;

/**
 * The UI command Interface.
 *
 */
public interface UiCommand {
	/**
	 * Execute the command.
	 */
	public void doCommand();
}
