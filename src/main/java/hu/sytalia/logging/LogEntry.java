package hu.sytalia.logging;

/**
 * One entry waiting on the log queue, with the board text at the moment it was pushed.
 */
public class LogEntry {
	private int code;
	private String description;
	private String board;

	public LogEntry(int code, String description, String board) {
		this.code = code;
		this.description = description;
		this.board = board;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getBoard() {
		return board;
	}
}
