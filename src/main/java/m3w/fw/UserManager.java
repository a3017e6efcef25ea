package m3w.fw;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import m3w.common.IOHelper;

/**
 * The launcher's users: the list the M3W server hands out (one user ID a line), the IDs cached on
 * this computer for the quick-login buttons, and the user who is playing now.
 */
public class UserManager {

    private static final Logger logger = Logger.getLogger(UserManager.class.getName());

    public static final String GUEST_ID = "0";

    private Framework FW;
    private File usersFile;
    private File cacheFile;
    private List<String> users = new ArrayList<String>();
    private List<String> cachedUsers = new ArrayList<String>();

    public String currentUserId;
    public String currentUserName;

    public UserManager() {
        FW = Framework.getFW();
        usersFile = new File(FW.getProperty("mainPath") + "users.csv");
        cacheFile = new File(FW.getProperty("mainPath") + "cachedUsers.csv");
        setGuestUser();
    }

    /**
     * Reads the user list the last update saved and the IDs cached on this computer.
     */
    public void loadUsers() {
        users = readLines(usersFile);
        cachedUsers = readLines(cacheFile);
        logger.log(Level.FINE, "Users loaded: {0}, cached: {1}", new Object[]{users.size(), cachedUsers.size()});
    }

    /**
     * Downloads the user list from the M3W server in place of the old one, then loads it.
     */
    public void updateUserList() {
        File newFile = new File(usersFile.getPath() + ".new");
        newFile.delete();
        if (FW.getConnectionManager().downloadResource(FW.getProperty("m3wURL") + "users/users.csv", newFile)) {
            usersFile.delete();
            if (!newFile.renameTo(usersFile)) {
                logger.log(Level.WARNING, "Failed to replace users.csv!");
            }
        } else {
            logger.log(Level.INFO, "Failed to download users.csv!");
        }
        loadUsers();
    }

    /**
     * An ID is valid when it is on the user list; the password is not checked.
     */
    public boolean validateUser(String userId, char[] password) {
        return userId != null && users.contains(userId.trim());
    }

    public void setCurrentUser(String userId) {
        currentUserId = userId.trim();
        currentUserName = currentUserId;
    }

    public void setGuestUser() {
        currentUserId = GUEST_ID;
        currentUserName = FW.getLanguageManager().getGuestName();
    }

    public String[] getCachedUsers() {
        return cachedUsers.toArray(new String[0]);
    }

    /**
     * Remembers an ID for the quick-login buttons, once, and saves the cache.
     */
    public void cacheUser(String userId) {
        userId = userId.trim();
        if (!cachedUsers.contains(userId)) {
            cachedUsers.add(userId);
            IOHelper.copyToFile(String.join("\n", cachedUsers) + "\n", cacheFile, false);
        }
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        String content = file.exists() ? IOHelper.readFromFile(file) : null;
        if (content != null) {
            for (String line : content.split("\r\n|\r|\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        }
        return lines;
    }
}
