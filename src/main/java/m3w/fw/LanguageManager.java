/*
 * Loads the interface texts for the lang property (default "en") from a classpath resource at
 * construction, and serves them from texts. The resource is read only by position: each of its
 * first 24 lines becomes one fixed key. The line order in every language file must therefore match
 * the order of the puts below.
 */
package m3w.fw;

import java.io.InputStream;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LanguageManager
{
  private static final Logger logger = Logger.getLogger(LanguageManager.class.getName());

  private Framework FW = null;
  /**
   * Maps each key to its text. A key stays absent, and get returns null, when the file ran out
   * before that key's line.
   */
  public HashMap<String, String> texts = null;

  public LanguageManager()
  {
    this.FW = Framework.getFW();
    this.texts = new HashMap<>();

    loadLanguageFiles();
  }

  public String getGuestName()
  {
    return this.texts.get("guestNameText");
  }

  private void loadLanguageFiles()
  {
    // For lang "de" this resolves to /m3w/resources/lang/de.txt on the classpath.
    String languageFilePath = "/m3w/resources/lang/" + this.FW.getProperty("lang", "en") + ".txt";

    InputStream inputData = getClass().getResourceAsStream(languageFilePath);
    Scanner languageFile = new Scanner(inputData, this.FW.getProperty("charset"));

    logger.log(Level.FINE, "Processing language file: \"{0}\"", languageFilePath);
    try
    {
      // Each line goes through String.format with no arguments, so %n becomes a line separator and
      // %% a percent sign. Each line is read once, so inserting an extra line shifts every later
      // key.
      this.texts.put("gamesTooltip", String.format(languageFile.nextLine()));
      this.texts.put("helpTooltip", String.format(languageFile.nextLine()));
      this.texts.put("exitTooltip", String.format(languageFile.nextLine()));
      this.texts.put("loginText", String.format(languageFile.nextLine()));
      this.texts.put("userIDText", String.format(languageFile.nextLine()));
      this.texts.put("guestNameText", String.format(languageFile.nextLine()));
      this.texts.put("signInAsText", String.format(languageFile.nextLine()));
      this.texts.put("signedInAs", String.format(languageFile.nextLine()));
      this.texts.put("chooseGameTitleText", String.format(languageFile.nextLine()));
      this.texts.put("chooseGameDescText", String.format(languageFile.nextLine()));
      this.texts.put("updateTitleText", String.format(languageFile.nextLine()));
      this.texts.put("updateDescText", String.format(languageFile.nextLine()));
      this.texts.put("guestModeQuestText", String.format(languageFile.nextLine()));
      this.texts.put("guestModeQuestTitle", String.format(languageFile.nextLine()));
      this.texts.put("welcomeText", String.format(languageFile.nextLine()));
      this.texts.put("welcomeTitle", String.format(languageFile.nextLine()));
      this.texts.put("wrongPlayerWarnText", String.format(languageFile.nextLine()));
      this.texts.put("wrongPlayerWarnTitle", String.format(languageFile.nextLine()));
      this.texts.put("loadingTitle", String.format(languageFile.nextLine()));
      this.texts.put("closingTitle", String.format(languageFile.nextLine()));
      this.texts.put("logoutTooltip", String.format(languageFile.nextLine()));
      this.texts.put("awayText", String.format(languageFile.nextLine()));
      this.texts.put("awayTitle", String.format(languageFile.nextLine()));
      this.texts.put("loginTooltip", String.format(languageFile.nextLine()));

      logger.log(Level.FINE, "Language file loaded: \"{0}\"", languageFilePath);
    } catch (NoSuchElementException e) {
      logger.log(Level.WARNING, "Language failed to load: \"{0}\"", languageFilePath);
      logger.log(Level.WARNING, "NoSuchElementException while reading language files: \"{0}\"", e.getMessage());
    } finally {
      languageFile.close();
    }
  }
}
