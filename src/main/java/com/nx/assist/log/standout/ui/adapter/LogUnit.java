/*
 * Holds one log entry: its level label and its text.
 */
package com.nx.assist.log.standout.ui.adapter;

public class LogUnit {
	public String level;
	public String log;

	public LogUnit(String level, String text) {
		this.level = level;
		log = text;
	}
}
