/*
 * Static entry a game calls to get a port from the running framework.
 */
package m3w.fw;

public class PortFactory
{
  public static IGamePort allocateGamePort(String gameName)
  {
    return Framework.getFW().openGamePort(gameName);
  }
}
