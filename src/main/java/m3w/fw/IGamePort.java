/*
 * Calls a game can make on the framework: close its port, log, save XML or text data, and get a
 * file.
 */
package m3w.fw;

import java.io.File;

import m3w.lib.IXMLData;

public interface IGamePort
{
  public void close();

  public void acceptLogMessage(String message);

  public void acceptXMLData(IXMLData xmlData);

  public void acceptStringData(String stringData);

  public File getAccessibleFile();
}
