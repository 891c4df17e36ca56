package com.nx.assist.log.standout.ui.adapter;

public class LogUnit {
	public String level;
	public String log;

	public LogUnit(String l, String text) {
		level = l;
		log = text;
	}
}
