/*
 * Keeps the local game-log folders and uploads their contents over SFTP. The constructor derives
 * every path from the framework's mainPath property and creates missing folders. The save methods
 * write logs into data/. uploadGameLogs first runs preprocessDataFolder to move guest logs and
 * stray files away, then uploads what remains and moves each success to data/uploaded. uploadFWlog
 * sends the framework log under a fresh name, and both upload methods open and close the
 * connection through the framework's ConnectionManager.
 */
package m3w.fw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import m3w.common.IOHelper;
import m3w.lib.IXMLData;

class DataManager {

    private static final Logger logger = Logger.getLogger(DataManager.class.getName());

    private String dataDirPath;
    private String lostDirPath;
    private String uploadedDirPath;
    private String guestDirPath;
    private Framework FW;
    private String mainDir;
    private String uploadedLogDirPath;

    public DataManager() {
        FW = Framework.getFW();
        // mainPath is used as a prefix with no separator added, so it must end with one.
        mainDir = FW.getProperty("mainPath");
        dataDirPath = mainDir + "data/";
        File dataDir = new File(dataDirPath);
        if (!dataDir.exists() || !dataDir.isDirectory()) {
            dataDir.mkdir();
        }
        lostDirPath = mainDir + "lost+found/";
        File lostDir = new File(lostDirPath);
        if (!lostDir.exists() || !lostDir.isDirectory()) {
            lostDir.mkdir();
        }
        uploadedLogDirPath = mainDir + "log/uploaded/";
        File uploadedLogDir = new File(uploadedLogDirPath);
        if (!uploadedLogDir.exists() || !uploadedLogDir.isDirectory()) {
            // mkdir makes only the last level, so this folder is created only if log/ already
            // exists; the other folders use mkdirs and get their parents too.
            uploadedLogDir.mkdir();
        }
        uploadedDirPath = dataDirPath + "uploaded/";
        File uploadedDir = new File(uploadedDirPath);
        if (!uploadedDir.exists() || !uploadedDir.isDirectory()) {
            uploadedDir.mkdirs();
        }
        guestDirPath = dataDirPath + "guest/";
        File guestDir = new File(guestDirPath);
        if (!guestDir.exists() || !guestDir.isDirectory()) {
            guestDir.mkdirs();
        }

        File scoresDir = new File(mainDir + "/scores/");
        if (!scoresDir.exists() || !scoresDir.isDirectory()) {
            scoresDir.mkdirs();
        }
    }

    /**
     * Writes to data/<gameName>.<openDate>.m3w; saveXMLData uses the same name, so both calls for
     * one game and date target one file.
     */
    public void saveStringData(final GamePort.Info info, final String data) {
        IOHelper.copyToFile(data, new File(dataDirPath+info.gameName+"."+info.openDate+".m3w"), true);
    }

    public void saveXMLData(final GamePort.Info info, final IXMLData xmlData) {
        File file = new File(dataDirPath+info.gameName+"."+info.openDate+".m3w");
        IOHelper.copyToFile(xmlData.toXMLString(),file,true);
    }

    
    // A 00000 prefixszel ellátott player logok nem a lost+foundba,
    // hanem a guest könyvtárba kerülnek.
    public void preprocessDataFolder() {
        File dataFolder = new File(dataDirPath);
        for (String logName : dataFolder.list()) {
            // Ha a filenév 00000-val kezdődik, akkor az guest szinten volt.
            if(logName.split("\\.")[0].equals("00000")){
                File f = new File(dataDirPath + logName);
                File g = new File(guestDirPath + logName);
                if(f.renameTo(g))
                    logger.log(Level.FINE, "Moving successful: "+logName);
                else
                    logger.log(Level.WARNING, "Moving failed: "+logName);
            }
            // A két könyvtár és a helyes logok kivételével mindenki más hibás filenévvel jelenik meg.
            // Ezeket a lost+foundba tesszük át.
            else if(!logName.equals("uploaded") && !logName.equals("guest") && !logName.matches("[0-9]+\\.[a-zA-Z]+\\-[0-9]+\\-[0-9]+\\-[0-9]+\\.[0-9]+\\.m3w") && !logName.endsWith(".m3w")){
                // Every name matching the pattern also ends in .m3w, so only entries without that
                // ending, other than the two subfolders, reach here; for example, notes.txt goes
                // to lost+found/.
                File f = new File(dataDirPath + logName);
                if(!f.renameTo(new File(lostDirPath + logName)))
                    if(!f.renameTo(new File(lostDirPath + new Date().getTime() + logName))){
                        f.delete();
                        f.deleteOnExit();
                    }
            }
        }
    }
    
    /**
     * Preprocessing must run first so guest logs and stray files are out of data/ before
     * uploading. Each remaining entry except the two subfolders goes to gamelogs under the remote
     * home. A success is moved to data/uploaded/ so it is not sent again, while a failure stays in
     * data/ for the next run. If the connection did not open, every upload fails and all files
     * stay.
     */
    public void uploadGameLogs() {
        preprocessDataFolder();
        FW.getConnectionManager().openFTPConnection();
        File dataDir = new File(dataDirPath);
        if (dataDir.exists()) {
            for (String logName : dataDir.list()) {
                if(!(logName.equals("uploaded") || logName.equals("guest"))) {
                if (FW.getConnectionManager().uploadResource(dataDirPath, logName, "/gamelogs/" + logName)) {
                    logger.log(Level.FINE, "Upload successful: " + logName);
                    File f = new File(dataDirPath + logName);
                    if (f.renameTo(new File(uploadedDirPath + logName))) {
                        logger.log(Level.FINE, "Moving successful: " + logName);
                    } else {
                        logger.log(Level.WARNING, "Moving failed: " + logName);
                    }
                } else {
                    logger.log(Level.WARNING, "Upload failed: " + logName);
                }
                }
            }
        }
        FW.getConnectionManager().closeFTPConnection();
    }

    public void uploadFWlog() {
        File logFile = new File(mainDir + "/log/m3w-fw.log");
        if (logFile.exists() && logFile.isFile()) {
            FW.getConnectionManager().openFTPConnection();
            // Joins epoch milliseconds with a random value from 0 to Integer.MAX_VALUE - 1 so that
            // repeated uploads get distinct remote names.
            String newName = "m3w-fw-" + new Date().getTime() + "-" + (new SecureRandom().nextInt(Integer.MAX_VALUE)) + ".log";
            if (FW.getConnectionManager().uploadResource(mainDir + "/log/", "m3w-fw.log", "/fwlogs/" + newName)) {
                // Keeps a local copy under log/uploaded/ with the same name as the remote file.
                File outputFile = new File(mainDir + "/log/uploaded/" + newName);
                try (InputStream is = new FileInputStream(logFile);
                        OutputStream os = new FileOutputStream(outputFile)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    logger.log(Level.FINE, "Copying log file successful: " + newName);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Copying log file failed: " + newName + " :: " + ex.getMessage());
                }
                // After any successful upload the log is scheduled for removal at JVM exit, even
                // if the local copy failed.
                logFile.deleteOnExit();
            } else {
                logger.log(Level.WARNING, "Upload failed: m3w-fw.log");
            }
            FW.getConnectionManager().closeFTPConnection();
        }
    }

}
