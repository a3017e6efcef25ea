/*
 * Boots the launcher as one shared object: main stores the start arguments, and the first getFW
 * call builds the instance. Its constructor finds the install directory, sets up file logging,
 * logs the environment, loads bundled settings with user overrides, applies command-line switches
 * and deletes games.csv; init then creates the language, connection and data managers and the
 * updater. Other managers are created lazily by their getters and shared afterwards. showGUI
 * either starts a game named on the command line or shows login and runs update, which refreshes
 * launcher, users and games on a background thread. openGamePort and closeGamePort open and close
 * one game's XML record.
 */
package m3w.fw;

import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public class Framework {

    /**
     * Named "m3w" rather than after the class, so loggers named below it, such as
     * "m3w.fw.GUIIconButton", also send their records to the file handler attached in
     * configureLogging.
     */
    private final static Logger logger = Logger.getLogger("m3w");

    /**
     * Assigned once, by the first getFW call.
     */
    private static Framework instance = null;
    /**
     * Must be set before the first getFW call, because the constructor parses it; empty by
     * default, so a getFW without main sees no switches.
     */
    private static String[] mainArgs = new String[]{};

    /**
     * Ports of running games, added by openGamePort and removed by closeGamePort.
     */
    private ArrayList<GamePort> ports;
    /**
     * Space-separated arguments passed to every started game: the gameArgs setting, then "
     * --m3wfw", then whatever parseArgs appends.
     */
    private String gameArgs;
    private Properties settings;

    /**
     * Value of --game; when set, showGUI starts that game instead of showing login.
     */
    private String startNow = null;

    /**
     * Set by the first openGamePort and cleared by closeGamePort.
     */
    public String startedFileName = null;
    public String guestName = null;
    /**
     * Cleared by --noupload; update uploads game logs only while this is true.
     */
    public boolean upload = true;

    private Updater updater;
    private GUIManager mGUI = null;
    private GameManager mGames = null;
    private DataManager mData = null;
    private UserManager mUsers = null;
    private LanguageManager mLanguage = null;
    private ConnectionManager mConnection = null;


    /**
     * Main void.
     *
     * @param args Application start arguments.
     */
    public static void main(final String[] args) {
        mainArgs = args;
        getFW().showGUI();
    }

    /**
     * A singleton method to create (if needed) and return the Framework object.
     *
     * @return A reference to the current instance of Framework class.
     */
    public static Framework getFW() {
        if (instance == null) {
            instance = new Framework();
            instance.init();
        }
        return instance;
    }

    /**
     * Gets a property value.
     *
     * @param what property name
     * @return property value
     */
    public String getProperty(final String what) {
        // Unknown keys give "", so a path built from an unset mainPath becomes relative to the
        // working directory.
        return settings.getProperty(what, "");
    }

    public String getProperty(final String what, final String defaultValue) {
        return settings.getProperty(what, defaultValue);
    }

    /**
     * Overrides the property value.
     *
     * @param what  property name
     * @param value property value
     */
    private void setProperty(final String what, final String value) {
        settings.setProperty(what, value);
    }

    /**
     * showGUI builds the window only while mGUI is null, so if this getter runs first, showGUI
     * just calls display and skips login and update.
     */
    public GUIManager getGUIManager() {
        if (mGUI == null) {
            mGUI = new GUIManager();
        }
        return mGUI;
    }

    /**
     * loadGames runs once, on the first call only.
     */
    public GameManager getGameManager() {
        if (mGames == null) {
            mGames = new GameManager();
            mGames.loadGames();
        }
        return mGames;
    }

    public DataManager getDataManager() {
        if (mData == null) {
            mData = new DataManager();
        }
        return mData;
    }

    /**
     * loadUsers runs once, on the first call only.
     */
    public UserManager getUserManager() {
        if (mUsers == null) {
            mUsers = new UserManager();
            mUsers.loadUsers();
        }
        return mUsers;
    }

    public LanguageManager getLanguageManager() {
        if (mLanguage == null) {
            mLanguage = new LanguageManager();
        }
        return mLanguage;
    }

    public ConnectionManager getConnectionManager() {
        if (mConnection == null) {
            mConnection = new ConnectionManager();
        }
        return mConnection;
    }

    /**
     * Updates the launcher, the user list and the game list, and uploads the game logs.
     */
    public void update() {
        // Needs mGUI to exist; showGUI creates it before calling update.
        if (mGUI.autoLogout != null) {
            mGUI.autoLogout.stop();
        }
        // Runs on the calling thread, before the background work begins.
        getConnectionManager().getSSLCookie();
        // The slow network steps run off the event thread; the worker's result is not used.
        new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() throws Exception {
                try {
                    if (getConnectionManager().canConnect()) {
                        logger.log(Level.FINE, "Updating...");
                        updater.updateLauncher();
                        getUserManager().updateUserList();
                        getGameManager().updateGames();
                    } else {
                        logger.log(Level.INFO, "M3W download server is unreachable!");
                    }
                    // Tried even when the server is unreachable; skipped only by --noupload.
                    if (upload) {
                        mData.uploadGameLogs();
                    }
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "Exception while updating!", e);
                }
                logger.log(Level.FINE, "Update finished.");
                // Reached on both the reachable and unreachable paths, and after a failed update.
                mGUI.updateFinished();
                mGUI.showRecent();
                return null;
            }
        }.execute();
    }

    /**
     * Creates a local port for the game.
     *
     * @param startedFileName The file name of the game to be played.
     * @return The GamePort class instance.
     */
    public IGamePort openGamePort(String startedFileName) {
        // Only the first open port fixes the name; later calls ignore their argument until
        // closeGamePort clears it.
        if (this.startedFileName == null) {
            this.startedFileName = startedFileName;
        }
        String userId = getUserManager().currentUserId;
        // Port name is the user id left-padded with zeros to five characters, a dot, and the file
        // name up to its first dot: user "42" and "chess.jar" give "00042.chess". An id longer
        // than five characters makes substring throw StringIndexOutOfBoundsException.
        GamePort port = new GamePort("00000".substring(userId.length()) + userId + '.' + this.startedFileName.split("\\.")[0]);
        ports.add(port);
        // Opens the game's XML record; closeGamePort writes the matching closing tag, so each
        // opened port needs exactly one close.
        mData.saveStringData(port.info, "<?xml version='1.0' encoding='UTF-8'?>\n");
        mData.saveStringData(port.info, "<m3wgame>\n");
        mData.saveStringData(port.info, "<userid>" + userId + "</userid>\n");
        mData.saveStringData(port.info, "<version>" + this.startedFileName.split("\\.")[0] + "</version>\n");

        return port;
    }

    /**
     * Closes a local port of a game.
     *
     * @param port A GamePort class instance.
     */
    public void closeGamePort(final GamePort port) {
        // Completes the XML record begun in openGamePort.
        mData.saveStringData(port.info, "</m3wgame>\n");
        if (null != mGUI) {
            mGUI.showGames();
        }
        ports.remove(port);
        startedFileName = null;
        // Logs the part of the game name between its first and second dots.
        logger.log(Level.FINE, "Closed game: \"{0}\"", port.info.gameName.split("\\.")[1]);
    }

    public void startGame(String name) {
        // The string is split on single spaces: an empty gameArgs setting gives " --m3wfw
        // --gamerID 42", which yields "", "--m3wfw", "--gamerID" and "42".
        getGameManager().startGame(name, (gameArgs + " --gamerID " + getUserManager().currentUserId).split(" "));
    }

    /**
     * Creates the main window and starts either the requested game or the login and update,
     * or displays the existing window.
     */
    private void showGUI() {
        // Only the first call decides between starting a game and showing login; later calls bring
        // the existing window back.
        if (null == mGUI) {
            mGUI = new GUIManager();
            if (startNow != null) {
                // Only the last path segment is passed on: "games/chess.jar" gives "chess.jar".
                String[] s = startNow.split("/");
                mGUI.startGameNow(s[s.length - 1]);
            } else {
                mGUI.showLogin();
                mGUI.showUpdate("loadingTitle");
                update();
            }
        } else {
            mGUI.display();
        }
    }

    /**
     * Order matters: mainPath must be set first because the log directory and fw.cfg are found
     * under it, and configureSettings must run before parseArgs, which appends to gameArgs and
     * overrides loaded settings.
     */
    private Framework() {
        ports = new ArrayList<GamePort>();
        settings = new Properties();
        setMainPath();
        configureLogging();
        logger.log(Level.INFO, "[ New session ]----------------------------------------------------------------");
        logEnvironment();
        configureSettings();
        parseArgs(mainArgs);
        cleanup();
    }

    /**
     * Called by getFW after instance is assigned, so any getFW call made while these objects are
     * built returns this instance instead of building another.
     */
    private void init() {
        mLanguage = new LanguageManager();
        mConnection = new ConnectionManager();
        mData = new DataManager();
        updater = new Updater();
    }

    /**
     * Sets the path to the application's binary directory.
     */
    private void setMainPath() {
        // Location of the jar or class directory this class was loaded from; its parent is taken
        // as the install directory, so "/opt/m3w/fw.jar" gives mainPath "/opt/m3w/".
        CodeSource cs = Framework.class.getProtectionDomain().getCodeSource();
        File file = new File(cs.getLocation().getPath());
        String mainPath = file.getParent();
        if (mainPath != null) {
            try {
                // URL paths escape characters such as spaces as "%20"; decoding turns them back
                // into file-system characters.
                setProperty("mainPath", URLDecoder.decode(mainPath, "UTF-8") + '/');
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.WARNING, "UnsupportedEncodingException while decoding main directory path!", e);
            }
        } else {
            // mainPath stays unset, so every path built from it resolves against the working
            // directory.
            logger.log(Level.CONFIG, "Main directory unset!");
        }
    }

    /**
     * Configures application logging settings and creates log file handler.
     */
    private void configureLogging() {
        InputStream resource = Framework.class.getResourceAsStream("/m3w/logging/Logging.properties");
        if (resource != null) {
            try {
                // Read before the file handler is added, because readConfiguration resets the log
                // manager and would drop handlers already attached.
                LogManager.getLogManager().readConfiguration(resource);
                resource.close();
            } catch (IOException e) {
                logger.log(Level.WARNING, "IOException while reading logging settings!", e);
            }
        } else {
            logger.log(Level.CONFIG, "No default logger settings present.");
        }
        String logPath = getProperty("mainPath") + "log/";
        File f = new File(logPath);
        // If the directory cannot be created, the FileHandler constructor below fails with an
        // IOException that is logged.
        if (!(f.exists() && f.isDirectory())) {
            f.mkdirs();
        }
        try {
            // Limit of 1048576 bytes, one file, append mode: the log carries on across sessions
            // until the limit is reached.
            FileHandler fh = new FileHandler(logPath + "m3w-fw.log", 1048576, 1, true);
            logger.addHandler(fh);
        } catch (IOException e) {
            logger.log(Level.WARNING, "IOException while setting up file handler for logging! ", e);
        }
    }

    /**
     * Loads the default Framework settings and then the custom user settings to
     * override the defaults.
     */
    private void configureSettings() {
        // A relative name, so it is looked up in the m3w/fw package beside this class.
        InputStream resource = Framework.class.getResourceAsStream("Framework.properties");
        if (resource != null) {
            try {
                settings.load(resource);
                resource.close();
            } catch (IOException e) {
                logger.log(Level.WARNING, "IOException while reading global settings!", e);
            } catch (IllegalArgumentException e) {
                logger.log(Level.WARNING, "IllegalArgumentException while reading global settings!", e);
            }
        } else {
            logger.log(Level.CONFIG, "No default global settings present!");
        }
        // Loaded after the defaults so its keys replace them; keys it lacks keep their bundled
        // values.
        File f = new File(getProperty("mainPath") + "fw.cfg");
        if (f.exists()) {
            try (FileInputStream fs = new FileInputStream(f)) {
                settings.load(fs);
            } catch (FileNotFoundException e) {
                logger.log(Level.WARNING, "FileNotFoundException while loading custom configuration!", e);
            } catch (IOException e) {
                logger.log(Level.WARNING, "IOException while loading custom configuration!", e);
            } catch (IllegalArgumentException e) {
                logger.log(Level.WARNING, "IllegalArgumentException while loading custom configuration!", e);
            }
        }

        // An absent setting gives "", so by default gameArgs becomes " --m3wfw" with a leading
        // space.
        gameArgs = getProperty("gameArgs");
        gameArgs += " --m3wfw";
        // The stored setting never sees what parseArgs appends later; only the field does.
        setProperty("gameArgs", gameArgs);
    }

    /**
     * Deletes the games.csv file.
     */
    private void cleanup() {
        File gamesFile = new File(getProperty("mainPath") + "games.csv");
        if (gamesFile.exists()) {
            // If immediate deletion fails, deleteOnExit asks the JVM to try again when it exits.
            if (!gamesFile.delete()) {
                gamesFile.deleteOnExit();
            }
        }
    }

    /**
     * Reads application's startup arguments and passes some of them on to the game.
     */
    private void parseArgs(final String[] args) {
        String arg, param;

        // Flag switches are tested first; any other argument takes the next one as its value. The
        // index advances by one only, so a value is also examined as an argument on the next pass,
        // where it matches nothing unless it equals a switch name.
        for (int i = 0; i < args.length; i++) {
            arg = args[i];
            if (arg.equals("--noupload")) {
                upload = false;
            } else if (arg.equals("--test")) {
                // The trailing space meets the leading space of " --gamerID" in startGame, which
                // adds one more empty token after the split.
                gameArgs += " --testcase 1 ";
            } else if (arg.equals("--group")) {
                setProperty("groupMode", "true");
            } else if (i + 1 < args.length) {
                param = args[i + 1];
                // Accepts exactly two lower-case letters, such as "de", and also forwards the
                // language to the game.
                if (arg.equals("--language") && checkArgParam(arg, param, "^[a-z][a-z]$")) {
                    setProperty("lang", param);
                    gameArgs += " --language " + param;
                } else if (arg.equals("--charset") && checkArgParam(arg, param, "^US-ASCII|ISO-8859-1|UTF-8|UTF-16BE|UTF-16LE|UTF-16$")) {
                    setProperty("charset", param);
                } else if (arg.equals("--m3wURL") && checkArgParam(arg, param, "^http[s]://.*")) {
                    setProperty("m3wURL", param);
                } else if (arg.equals("--m3wForum") && checkArgParam(arg, param, "^http[s]://.*")) {
                    setProperty("m3wForum", param);
                } else if (arg.equals("--game") && checkArgParam(arg, param, ".*")) {
                    startNow = param;
                }
            }
        }
        // Logs every argument, recognised or not, each followed by a space.
        param = "";
        for (int i = 0; i < args.length; i++) {
            param = param + args[i] + " ";
        }
        logger.log(Level.CONFIG, "Started with parameters: {0}", param);
    }

    /**
     * Checks whether the argument parameter matches a given pattern.
     *
     * @param arg   Argument name string.
     * @param param Parameter string.
     * @param pat   Pattern string.
     * @return True if the argument matches, or false.
     */
    private boolean checkArgParam(String arg, String param, String pat) {
        // String.matches tests the whole parameter against the pattern, not a substring of it.
        boolean res = param.matches(pat);
        if (!res) {
            logger.log(Level.WARNING, "Argument with invalid parameter: {0} {1}", new Object[]{arg, param});
        }
        return res;
    }

    /**
     * Writes local OS environment to the log file.
     */
    private void logEnvironment() {
        // The "version" logged is the location this class was loaded from.
        logger.log(Level.CONFIG, "Framework version: {0}", Framework.class.getProtectionDomain().getCodeSource().getLocation().getFile());
        logger.log(Level.CONFIG, "Operating system: {0} ver: {1} arch: {2}", new Object[]{System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch")});
        logger.log(Level.CONFIG, "Java Environment: {0} ver: {1}", new Object[]{System.getProperty("java.vendor"), System.getProperty("java.version")});
        logger.log(Level.CONFIG, "Java Virtual Machine : {0} {1} ver: {2}", new Object[]{System.getProperty("java.vm.name"), System.getProperty("java.vm.vendor"), System.getProperty("java.vm.version")});
        logger.log(Level.CONFIG, "Java Specification: {0} {1} ver: {2}", new Object[]{System.getProperty("java.specification.name"), System.getProperty("java.specification.vendor"), System.getProperty("java.specification.version")});
        DisplayMode dm = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
        logger.log(Level.CONFIG, "Screen resolution: {0}x{1}", new Object[]{dm.getWidth(), dm.getHeight()});
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (ni != null) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac != null) {
                        // Only interfaces whose name starts with "eth" are logged; any interface
                        // without a hardware address, and all others, are skipped.
                        if (ni.getName().startsWith("eth")) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < mac.length; i++) {
                                // Each byte becomes two upper-case hex digits, joined by dashes:
                                // bytes 0x0A and 0xFF give "0A-FF".
                                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                            }
                            logger.log(Level.CONFIG, "MAC address ({0}): {1} {2}", new Object[]{ni.getName(), sb, ni.getDisplayName()});
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // Thrown by getNetworkInterfaces on an I/O error; logged at CONFIG.
            logger.log(Level.CONFIG, "There is no network adapter.", e);
        }
    }
}
