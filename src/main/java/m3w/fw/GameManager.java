/*
 * Keeps the game jars in the games directory under the mainPath property, and starts them.
 * loadGames scans that directory and reads each jar's manifest and M3W entries into a GameData.
 * For each game key it keeps only the highest revision and deletes the other jars. updateGames
 * calls updateGameList, whose readGameList parses games.csv into the new-revision, download and
 * svn maps; it then deletes outdated or delisted jars, downloads newer or missing ones and
 * rescans. startGame loads a kept jar in its own class loader and calls its static main.
 * updateGames empties the revision maps before loadGames refills them.
 */
package m3w.fw;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import m3w.common.IOHelper;

class GameManager
{
  private static final Logger logger = Logger.getLogger(GameManager.class.getName());

  /**
   * Framework singleton, taken once at construction and used for properties and the connection
   * manager.
   */
  private Framework FW;

  /**
   * Games that passed loadGames, keyed by jar file name; startGame and getGameData look games up
   * by that same file name, not by display name.
   */
  public HashMap<String, GameData> games;

  /**
   * Lines of games.csv with the quotes stripped, refilled on each readGameList.
   */
  private ArrayList<String> gameList;

  private String gameDirPath;

  /**
   * Both maps are keyed by the first run of digits in an installed jar's name: gameOldRevisionMap
   * holds that jar's revision (the second run of digits), and gameDeleteMap holds its file name.
   * The TreeMap lets updateGames drain entries through firstKey.
   */
  private TreeMap<String, String> gameOldRevisionMap = new TreeMap<>();
  /**
   * Filled from games.csv by readGameList and keyed by its first column: the listed revision here,
   * the download URL (fourth column) in gameDownloadMap and the third column in gameSVNMap.
   */
  private TreeMap<String, String> gameNewRevisionMap = new TreeMap<>();
  private HashMap<String, String> gameDownloadMap = new HashMap<>();
  private HashMap<String, String> gameDeleteMap = new HashMap<>();
  private HashMap<String, String> gameSVNMap = new HashMap<>();

  /**
   * mkdir creates only the last directory level, so the mainPath directory must already exist for
   * the games folder to be made.
   */
  public GameManager()
  {
    this.FW = Framework.getFW();
    this.games = new HashMap<>();
    this.gameList = new ArrayList<>();
    this.gameDirPath = (this.FW.getProperty("mainPath") + "games/");

    File gamesDir = new File(this.gameDirPath);
    if ((!gamesDir.exists()) || (!gamesDir.isDirectory()))
      gamesDir.mkdir();
  }

  /**
   * Rebuilds games from the directory. Only games is cleared here, so the revision maps are
   * expected to be empty, as updateGames leaves them before it calls in.
   */
  public void loadGames()
  {
    this.games.clear();

    File dir = new File(this.gameDirPath);
    File[] files = dir.listFiles();

    for (int i = 0; i < files.length; i++)
    {
      logger.log(Level.FINE, "Inspecting file: \"{0}\".", files[i].getName());
      // Accepts only regular files whose name ends in three hyphen-separated digit runs before
      // .jar, for example "tetris-12-7-310.jar"; the else branch deletes everything else in the
      // directory.
      if ((files[i].isFile()) && (files[i].getName().matches(".*\\-[0-9]+\\-[0-9]+\\-[0-9]+\\.jar$")))
      {
        GameData gameData = readGameFile(files[i]);
        // A jar with no Main-Class or with any M3W entry missing reads as null and is removed, so
        // it never appears in games.
        if (gameData == null)
        {
          if (files[i].delete())
          {
            logger.log(Level.WARNING, "Deleted because failed to read game data from \"{0}\"!", files[i].getName());
          }
          else
          {
            logger.log(Level.WARNING, "Will be deleted on exit because failed to read game data from \"{0}\"!", files[i].getName());
            files[i].deleteOnExit();
          }
        }
        else
        {
          String tempGameFileName = files[i].getName();
          // For "tetris-12-7-310.jar" the first find gives "12", used as the game key, and the
          // second gives "7", the revision. The filter above ensures both finds succeed.
          Matcher matcher = Pattern.compile("[0-9]+").matcher(tempGameFileName);
          matcher.find();
          String tempGameName = matcher.group();
          matcher.find();
          String tempRevisionNumber = matcher.group();

          // When two jars share a key, the higher revision survives whatever order listFiles
          // returns. With revision 5 recorded, a later 7 deletes the revision-5 file and takes its
          // place, while a later 5 or lower is itself deleted.
          String oldRevision = this.gameOldRevisionMap.get(tempGameName);
          if (oldRevision != null)
          {
            // Equal revisions count as a duplicate, so the file seen first stays.
            if (Integer.parseInt(tempRevisionNumber) <= Integer.parseInt(oldRevision))
            {
              if (files[i].delete())
              {
                logger.log(Level.INFO, "Duplicated game deleted: \"{0}\"", files[i].getName());
              }
              else
              {
                files[i].deleteOnExit();
                logger.log(Level.SEVERE, "Duplicated game can not be deleted: \"{0}\"", files[i].getName());
              }
            }
            else
            {
              File oldFile = new File(this.gameDirPath + this.gameDeleteMap.get(tempGameName));
              if (oldFile.delete())
              {
                logger.log(Level.INFO, "Duplicated game deleted: \"{0}\"", oldFile.getName());
              }
              else
              {
                oldFile.deleteOnExit();
                logger.log(Level.SEVERE, "Duplicated game can not be deleted: \"{0}\"", oldFile.getName());
              }

              // games is keyed by file name, so the old entry is removed through the name still
              // held in gameDeleteMap; that lookup must come before gameDeleteMap.remove.
              this.gameOldRevisionMap.remove(tempGameName);
              this.games.remove(this.gameDeleteMap.get(tempGameName));
              this.gameDeleteMap.remove(tempGameName);

              this.gameOldRevisionMap.put(tempGameName, tempRevisionNumber);
              this.gameDeleteMap.put(tempGameName, files[i].getName());
              this.games.put(gameData.fileName, gameData);
            }
          }
          else
          {
            this.gameOldRevisionMap.put(tempGameName, tempRevisionNumber);
            this.gameDeleteMap.put(tempGameName, files[i].getName());
            this.games.put(gameData.fileName, gameData);
          }
        }
      }
      else
      {
        if (files[i].delete())
          logger.log(Level.INFO, "Not a valid jarfile has been deleted: \"{0}\"", files[i].getName());
        else
          files[i].deleteOnExit();
      }
    }
  }

  /**
   * Returns null if the jar can't be opened or if any GameData field stays null. The name entry is
   * always the English one, while the display name and descriptions follow the lang property
   * (default "en"), so a jar without files for the current language is rejected.
   */
  private GameData readGameFile(File gameFile)
  {
    GameData gameData = null;

    JarFile gameJarFile = null;

    try
    {
      gameJarFile = new JarFile(gameFile);
    }
    catch (IOException e)
    {
      logger.log(Level.WARNING, "IOException while opening file: " + gameFile.getName() + " :: " + e.getMessage());
    }

    if (null != gameJarFile)
    {
      try
      {
        String lang = this.FW.getProperty("lang", "en");

        gameData = new GameData();
        gameData.fileName = gameFile.getName();
        gameData.mainClass = readMainClassAttribute(gameJarFile);
        gameData.name = readTextEntry(gameJarFile, "M3W/name.en.txt");
        gameData.version = readTextEntry(gameJarFile, "M3W/version.txt");
        gameData.displayName = readTextEntry(gameJarFile, "M3W/name." + lang + ".txt");
        gameData.shortDescription = readTextEntry(gameJarFile, "M3W/shortdesc." + lang + ".txt");
        gameData.longDescription = readTextEntry(gameJarFile, "M3W/longdesc." + lang + ".txt");
        gameData.icon = readIconEntry(gameJarFile, "M3W/icon.png");

        if (!gameData.isValid()) {
          gameData = null;
        }
      }
      finally
      {
        // Runs even when a reader throws an unchecked exception, so the jar is always closed once
        // opened.
        try
        {
          gameJarFile.close();
        }
        catch (IOException e)
        {
          logger.log(Level.WARNING, "IOException while closing file(" + gameJarFile.getName() + ")! \"{0}\"", e);
        }
      }
    }
    else
    {
      logger.log(Level.WARNING, "Failed to open file: " + gameFile.getName());
    }

    return gameData;
  }

  /**
   * Returns null when the jar has no manifest, reading the manifest fails or Main-Class is absent;
   * any of these makes the GameData invalid.
   */
  private String readMainClassAttribute(JarFile jarFile)
  {
    String mainClassName = null;

    try
    {
      Manifest jarManifest = jarFile.getManifest();
      if (null != jarManifest) {
        mainClassName = jarManifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
      }
      else
      {
        logger.log(Level.WARNING, "Failed to read manifest in " + jarFile.getName());
      }
    }
    catch (IOException e)
    {
      logger.log(Level.WARNING, "IOException while reading manifest in " + jarFile.getName() + ":: \"{0}\"", e);
    }
    if (null == mainClassName) {
      logger.log(Level.WARNING, "Failed to read main class attribute in " + jarFile.getName());
    }
    return mainClassName;
  }

  /**
   * Returns null when the entry is missing, reading it fails or ImageIO can't decode it.
   */
  private ImageIcon readIconEntry(JarFile zipFile, String entryName)
  {
    ImageIcon icon = null;

    JarEntry jarEntry = zipFile.getJarEntry(entryName);
    if (null != jarEntry) {
      try
      {
        // ImageIO gives null for data no image reader knows, which leaves the icon unset.
        BufferedImage image = ImageIO.read(zipFile.getInputStream(jarEntry));
        if (image != null) {
          icon = new ImageIcon(image);
        }
      }
      catch (ZipException e)
      {
        logger.log(Level.WARNING, "ZipException while reading contents!", e);
      }
      catch (IOException e)
      {
        logger.log(Level.WARNING, "IOException while reading contents!", e);
      }
    }
    else {
      logger.log(Level.WARNING, "Failed to locate \"{0}\"!", entryName);
    }
    if (null == icon) {
      logger.log(Level.WARNING, "Failed to read image!", entryName);
    }
    return icon;
  }

  /**
   * Returns the whole entry as text through IOHelper, or null when the entry is missing or reading
   * it throws IOException.
   */
  private String readTextEntry(JarFile zipFile, String entryName)
  {
    String result = null;

    JarEntry jarEntry = zipFile.getJarEntry(entryName);
    if (null != jarEntry) {
      try
      {
        result = IOHelper.readFromInputStream(zipFile.getInputStream(jarEntry));
      }
      catch (IOException e)
      {
        logger.log(Level.WARNING, "IOException while reading contents!", e);
      }
    }
    else {
      logger.log(Level.WARNING, "Failed to locate \"{0}\"!", entryName);
    }
    if (null == result) {
      logger.log(Level.WARNING, "Failed to read \"{0}\"!", entryName);
    }
    return result;
  }

  /**
   * The first loop visits each installed key in sorted order and compares it with the listed
   * revision, and the second loop handles keys found only in the list. Each iteration removes the
   * key it visits, so both loops end with their maps empty.
   */
  public void updateGames()
  {
    // Without the list no game is known to be delisted, so none is deleted.
    boolean listRead = updateGameList();

    File oldFile = null;
    String oldGameName = null;
    String newGameName = null;
    String jarFileName = null;

    while (this.gameOldRevisionMap.size() > 0) {
      oldGameName = this.gameOldRevisionMap.firstKey();
      String oldRevision = this.gameOldRevisionMap.get(oldGameName);

      String newRevision = this.gameNewRevisionMap.get(oldGameName);

      if (newRevision != null)
        newGameName = oldGameName;
      else
        newGameName = null;
      // Deletes the installed jar when its key is not listed and the list was read, or when the
      // listed revision is higher. For example, installed 5 with listed 7 is deleted, and
      // installed 5 with listed 5 is kept.
      if ((newGameName == null) ? listRead : (Integer.parseInt(newRevision) > Integer.parseInt(oldRevision)))
      {
        oldFile = new File(this.gameDirPath + this.gameDeleteMap.get(oldGameName));

        if (oldFile.delete())
        {
          logger.log(Level.INFO, "Old game file has been deleted: \"{0}\"", oldFile);
        }
        else
        {
          oldFile.deleteOnExit();
          logger.log(Level.SEVERE, "Old game file can not be deleted: \"{0}\"", oldFile);
        }
      }

      // The target name comes from the last "/letters" match in the download URL, and that match
      // includes the slash. A path ending ".../dl/tetris.jar" gives "/tetris", and then
      // "/tetris-12-7-310.jar" for key 12, revision 7 and third column 310, a name that loadGames'
      // filter accepts.
      if ((newGameName != null) && (Integer.parseInt(newRevision) > Integer.parseInt(oldRevision))) {
        jarFileName = this.gameDownloadMap.get(newGameName);
        Matcher matcher = Pattern.compile("/([a-zA-Z]+)").matcher(jarFileName);
        while (matcher.find()) {
          jarFileName = matcher.group();
        }
        oldFile = new File(this.gameDirPath + jarFileName + "-" + newGameName + "-" + this.gameNewRevisionMap.get(newGameName) + "-" + this.gameSVNMap.get(newGameName) + ".jar");

        this.FW.getConnectionManager().downloadResource(this.gameDownloadMap.get(oldGameName), oldFile);
      }
      // Removing the key from the new map as well leaves only keys with no installed jar for the
      // second loop.
      this.gameOldRevisionMap.remove(oldGameName);
      this.gameNewRevisionMap.remove(oldGameName);
    }

    // Every key still here is listed but has no installed jar, so it is downloaded under the same
    // naming scheme.
    while (this.gameNewRevisionMap.size() > 0) {
      oldGameName = this.gameNewRevisionMap.firstKey();

      jarFileName = this.gameDownloadMap.get(oldGameName);
      Matcher matcher = Pattern.compile("/([a-zA-Z]+)").matcher(jarFileName);
      while (matcher.find()) {
        jarFileName = matcher.group();
      }
      oldFile = new File(this.gameDirPath + jarFileName + "-" + oldGameName + "-" + this.gameNewRevisionMap.get(oldGameName) + "-" + this.gameSVNMap.get(oldGameName) + ".jar");

      this.FW.getConnectionManager().downloadResource(this.gameDownloadMap.get(oldGameName), oldFile);
      this.gameNewRevisionMap.remove(oldGameName);
    }

    // Rescans so that games reflects the deletions and downloads; this also refills
    // gameOldRevisionMap.
    loadGames();
  }

  /**
   * A failed download only logs, and readGameList still parses any games.csv present. The result
   * is whether a file could be read.
   */
  public boolean updateGameList()
  {
    String gameListURL = this.FW.getProperty("m3wURL") + "games/" + "games.csv";
    String gameListPath = this.FW.getProperty("mainPath") + "games.csv";
    File gameFile = new File(gameListPath);

    if (this.FW.getConnectionManager().downloadResource(gameListURL, gameFile))
      logger.log(Level.FINE, "Downloaded games.csv.");
    else {
      logger.log(Level.INFO, "Failed to download games.csv!");
    }
    return readGameList();
  }

  /**
   * Returns false only when games.csv can't be read. The first line is skipped as a header, and
   * each later line must be double-quoted, comma-separated fields, of which the first four are
   * used.
   */
  public boolean readGameList()
  {
    String gameListPath = this.FW.getProperty("mainPath") + "games.csv";
    File gameFile = new File(gameListPath);

    String readGames = IOHelper.readFromFile(gameFile);

    if (null == readGames) {
      logger.log(Level.WARNING, "Failed to read games.csv!");
      return false;
    }
    else
    {
      String line = null;
      this.gameList.clear();

      Scanner lineScanner = new Scanner(readGames).useDelimiter("\r\n|\r|\n");

      if (lineScanner.hasNext()) {
        lineScanner.next();
      }
      while (lineScanner.hasNext()) {
        line = lineScanner.next();
        // Empty fields become "-" before the quotes are stripped: "12","","310","x" turns into
        // "12","-","310","x" and then into 12,-,310,x.
        line = line.replace("\"\"", "\"-\"").replace("\",\"", ",");
        // Drops the opening and closing quote that remain once the inner separators are gone.
        line = line.substring(1, line.length() - 1);
        this.gameList.add(line);
        String[] games = line.split(",");
        // Columns: 0 is the game key, 1 the revision, 2 the last number in downloaded file names
        // and 3 the download URL. A later line with the same key overwrites an earlier one.
        this.gameNewRevisionMap.put(games[0], games[1]);
        this.gameDownloadMap.put(games[0], games[3]);
        this.gameSVNMap.put(games[0], games[2]);
      }

      // Once the file is deleted, a later call whose download fails finds no file and returns
      // false, so updateGames then treats no game as delisted.
      if (gameFile.delete())
        logger.log(Level.FINE, "Game file has been deleted: \"{0}\"", gameFile);
      else
        gameFile.deleteOnExit();
    }
    return true;
  }

  /**
   * name is a jar file name, the key of games. Each call builds a new URLClassLoader over that one
   * jar and calls its public static main(String[]) on the calling thread, returning after main
   * returns; exceptions thrown by main arrive as InvocationTargetException and are logged.
   */
  public void startGame(String name, String[] args)
  {
    if (this.games.containsKey(name))
    {
      GameData gameData = this.games.get(name);

      String fileName = gameData.fileName;
      String mainClassName = gameData.mainClass;

      // Set before the class is loaded, so it names the file even when starting fails.
      this.FW.startedFileName = fileName;

      logger.log(Level.FINE, "Starting game: {0} | From file: {1}", new Object[] { name, fileName });

      try
      {
        URL[] classPathItems = { new File(this.gameDirPath + fileName).toURI().toURL() };
        ClassLoader classLoader = new URLClassLoader(classPathItems);
        Class<?> mainClass = classLoader.loadClass(mainClassName);
        Method mainMethod = mainClass.getMethod("main", new Class[] { String[].class });
        mainMethod.invoke(null, new Object[] { args });
      }
      catch (MalformedURLException e)
      {
        logger.log(Level.WARNING, "MalformedURLException", e);
        logger.log(Level.WARNING, "Malformed url to {0}!", fileName);
      }
      catch (ClassNotFoundException e)
      {
        logger.log(Level.WARNING, "ClassNotFoundException", e);
        logger.log(Level.WARNING, "Main class not found in {0}!", fileName);
      }
      catch (NoSuchMethodException e)
      {
        logger.log(Level.WARNING, "NoSuchMethodException", e);
        logger.log(Level.WARNING, "Main method not found in {0}!", fileName);
      }
      catch (IllegalAccessException e)
      {
        logger.log(Level.WARNING, "IllegalAccessException", e);
        logger.log(Level.WARNING, "Main method not accessible in {0}!", fileName);
      }
      catch (InvocationTargetException e)
      {
        logger.log(Level.WARNING, "InvocationTargetException", e);
        logger.log(Level.WARNING, "Failed to invoke main method in {0}!", fileName);
      }
    }
    else {
      logger.log(Level.INFO, "Unknown game name: {0}!", name);
    }
  }

  /**
   * Returns the live values view of games, so a later loadGames changes what callers see.
   */
  public Collection<GameData> listGames()
  {
    return this.games.values();
  }

  public GameData getGameData(String gameName)
  {
    return this.games.get(gameName);
  }

  /**
   * Metadata of one jar; loadGames keeps it only when isValid holds, that is, when every field,
   * the icon included, is non-null.
   */
  public class GameData
  {
    public String fileName = null;
    private String mainClass = null;
    private String version = null;
    public String name = null;
    public String displayName = null;
    public String shortDescription = null;
    public String longDescription = null;
    public ImageIcon icon = null;

    public GameData()
    {
    }

    public boolean isValid()
    {
      return (this.fileName != null) && (this.mainClass != null) && (this.version != null) && (this.name != null) && (this.displayName != null) && (this.shortDescription != null) && (this.longDescription != null) && (this.icon != null);
    }
  }
}
