/*
 * Formats each log record as timestamp, " : ", raw message and newline, ignoring the level and the
 * logger name.
 */
package com.cm.base.log;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public final class LogFormatter extends SimpleFormatter {
	@Override
	public synchronized String format(LogRecord record) {
		return String.format("%s : %s\n", CmLogger.dateFormat.format(record.getMillis()), record.getMessage());
	}
}
