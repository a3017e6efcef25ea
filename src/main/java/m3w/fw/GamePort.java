/*
 * Links one game to the framework. Each port stores in Info the game name and its opening time in
 * epoch milliseconds, and forwards data, log lines and closing to the Framework singleton with
 * that Info attached.
 */
package m3w.fw;

import java.io.File;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

import m3w.lib.IXMLData;

class GamePort
  implements IGamePort
{
  private static final Logger logger = Logger.getLogger(GamePort.class.getName());
  public Info info;

  public GamePort(String gameName)
  {
    // Info gets the construction time, so ports opened for the same game at different moments
    // differ by openDate.
    this.info = new Info(gameName, String.valueOf(new Date().getTime()));
  }

  @Override
  public void close() {
    Framework.getFW().closeGamePort(this);
  }

  @Override
  public void acceptXMLData(IXMLData xmldata) {
    Framework.getFW().getDataManager().saveXMLData(this.info, xmldata);
  }

  @Override
  public void acceptStringData(String stringData) {
    Framework.getFW().getDataManager().saveStringData(this.info, stringData);
  }

  @Override
  public void acceptLogMessage(String message) {
    logger.log(Level.INFO, "Game: {0} | {1}", new Object[] { this.info.gameName, message });
  }

  @Override
  public File getAccessibleFile()
  {
    // The file name comes from Info.fileName: a game name "tetris-12" gives "12" under the scores
    // folder, and "tetris" gives "tetris.tmp".
    return new File(Framework.getFW().getProperty("mainPath") + "/scores/" + this.info.fileName);
  }

  public class Info
    implements IXMLData
  {
    public String gameName;
    public String openDate;
    public String fileName;

    public Info(String gameName, String openDate)
    {
      this.gameName = gameName;
      this.openDate = openDate;
      try
      {
        this.fileName = gameName.split("\\-")[1];
      }
      catch (PatternSyntaxException | ArrayIndexOutOfBoundsException e)
      {
        // A name without a hyphen has no second part.
        this.fileName = gameName + ".tmp";
        logger.log(Level.WARNING, "Exception while creating port info!", e);
      }
    }

    @Override
    public String toXMLString()
    {
      // Writes a connection element holding the game and opendate values as given, with two-space
      // indentation.
      StringBuilder result = new StringBuilder();

      result.append("  <connection>\n    <game>");
      result.append(this.gameName);
      result.append("</game>\n");
      result.append("    <opendate>");
      result.append(this.openDate);
      result.append("</opendate>\n");
      result.append("  </connection>\n");

      return result.toString();
    }
  }
}
