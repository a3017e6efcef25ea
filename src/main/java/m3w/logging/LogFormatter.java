/*
 * Formats each log record as one line: bracketed timestamp, bracketed level name, then the
 * message. Two LogManager properties switch on extra lines: the messages of a thrown exception and
 * its causes, and the source class and method. Head and tail are empty, so the output holds only
 * the records.
 */
package m3w.logging;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

	private final String endLine = System.getProperty("line.separator", "\n");
	
	@Override
	public String format(LogRecord record) {
		StringBuilder buffer = new StringBuilder();

		String timestamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(record.getMillis()));
		buffer.append('[');
		buffer.append(timestamp);
		buffer.append("] ");

		buffer.append('[');
		buffer.append(record.getLevel().getName());
		buffer.append("] ");

		String message = record.getMessage();
		Object[]  parameters = record.getParameters();
		// For efficiency, we don't try to do any formatting if there's no parameters.
		if (parameters != null && parameters.length > 0) {
			// MessageFormat fills {0}, {1} and so on from the parameters, e.g. "took {0} ms" with
			// [5] becomes "took 5 ms".
			message = new MessageFormat(message).format(parameters, new StringBuffer(128), null).toString();
		}
		buffer.append(message);
		buffer.append(endLine);
		
		String t = LogManager.getLogManager().getProperty("logging.LogFormatter.logThrowable");
		// The properties are read again for every record, so changing them affects later lines;
		// only the exact string "true" enables either one.
		if ( t!=null && t.equals("true") ) {
			Throwable exc = record.getThrown();
			if ( null!=exc ) {
				buffer.append("| ").append(exc.getMessage()).append(endLine);
				exc = exc.getCause();
				// Follows getCause until null, writing one "| " line per exception in the chain.
				while ( null!=exc ) {
					buffer.append("| ").append(exc.getMessage()).append(endLine);
					exc = exc.getCause();
				}
			}
		}
		
		String m = LogManager.getLogManager().getProperty("logging.LogFormatter.logMethod");
		if ( m!=null && m.equals("true") ) {
			buffer.append("@[").append(record.getSourceClassName());
			buffer.append("].").append(record.getSourceMethodName()).append(endLine);
		}
		return buffer.toString();
	}

	@Override
	public String getHead(Handler h) {
		return "";
	}
	
	@Override
	public String getTail(Handler h) {
		return "";
	}
}
