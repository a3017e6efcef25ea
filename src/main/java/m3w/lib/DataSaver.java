package m3w.lib;

import java.io.File;

import m3w.fw.IGamePort;
import m3w.fw.PortFactory;

/**
 * Saves XML data to a folder/file.
 */
public class DataSaver {

	private IGamePort port;
	
	public DataSaver(String gameName) {
		// Each saver owns one port allocated under the given name; every save call forwards to it
		// until finish() closes it.
		port = PortFactory.allocateGamePort(gameName);
	}
	
	public void finish() {
		port.close();
	}
	
	/**
	 * Saves a single log message (adds a new line to the file).
	 * 
	 * @param logMessage
	 */
	public void saveLogMessage(String logMessage) {
		port.acceptLogMessage(logMessage);
	}
	
	public void saveXMLData(IXMLData someData) {
		port.acceptXMLData(someData);
	}
	
	public void saveStringData(String rawData) {
		port.acceptStringData(rawData);
	}
	
	/**
	 * @return - port.getAccessibleFile()
	 */
	public File getAccessibleFile() {
		return port.getAccessibleFile();
	}
}
