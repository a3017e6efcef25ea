package m3w.fw;

import java.io.File;

import m3w.lib.IXMLData;

public abstract interface IGamePort
{
  public abstract void close();

  public abstract void acceptLogMessage(String message);

  public abstract void acceptXMLData(IXMLData xmlData);

  public abstract void acceptStringData(String stringData);

  public abstract File getAccessibleFile();
}
