/*
 * Replaces the launcher jar in mainPath. It downloads frames.csv and takes the download URL from
 * the row whose first field is "65". It downloads that URL to m3w-launcher.new, then rotates
 * m3w-launcher.jar to m3w-launcher.bck and the new file to m3w-launcher.jar.
 */
package m3w.fw;

import java.io.File;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Updater
{
  private static final Logger logger = Logger.getLogger(Updater.class.getName());
  private Framework FW = null;
  private String newLauncherFileName = "m3w-launcher.new";

  public Updater() {
    this.FW = Framework.getFW();
  }

  public void updateLauncher() {
    String mainPath = Framework.getFW().getProperty("mainPath");
    File newLauncherFile = new File( mainPath + newLauncherFileName );
    // Removes any leftover m3w-launcher.new, so the download below starts with no file in place.
    newLauncherFile.delete();

    String launcherURL = null;
    final String resourceURL = "https://launcher.example/frames/frames.csv";
    File frameFile = new File(mainPath + "frames.csv");
    // If the list download fails, the whole update is skipped.
    if (FW.getConnectionManager().downloadResource(resourceURL, frameFile)) {
      try {
        Scanner frameScanner = new Scanner(frameFile, "UTF-8");
        while (frameScanner.hasNextLine()) {
          String frameLine = frameScanner.nextLine();
          // All quotes are removed before splitting; if several rows match, the fourth field of
          // the last one wins.
          frameLine = frameLine.replaceAll("\"", "");
          String svnLine[] = frameLine.split(",");
          if (svnLine[0].equals("65")) {
            launcherURL = svnLine[3];
            logger.log(Level.FINE, "Launcher has been found in frame.csv");
          }
        }
        frameScanner.close();
        // delete removes the list now, and deleteOnExit also asks for its removal at exit in case
        // that delete failed.
        frameFile.delete();
        frameFile.deleteOnExit();
      }
      catch (Exception ex){
        logger.log(Level.WARNING, "Exception during working with frame.csv :: \"{0}\"", ex.getMessage());
      }
      if (launcherURL != null) {
        if (!FW.getConnectionManager().downloadResource(launcherURL, newLauncherFile)) {
          // The current jar stays as it is.
          logger.log(Level.WARNING, "m3w-launcher download failed.");
          return;
        }
        // The old backup is removed first so that renaming the current jar to .bck has a free
        // target.
        File bckFile = new File( mainPath + "m3w-launcher.bck" );
        if (bckFile.exists() && bckFile.isFile()) {
          if (bckFile.delete()) {
            logger.log(Level.FINE, "m3w-launcher.bck deleted.");
          }
          else {
            logger.log(Level.WARNING, "m3w-launcher.bck can not be deleted.");
          }
        }
        else {
          logger.log(Level.FINE, "m3w-launcher.bck does not exist.");
        }
        File jarFile = new File( mainPath + "m3w-launcher.jar" );
        Long jarFileSize = jarFile.length() ;
        if (jarFile.renameTo(new File( mainPath + "m3w-launcher.bck" ))) {
          logger.log(Level.FINE, "m3w-launcher.jar renamed to .bck.");
        }
        else {
          logger.log(Level.WARNING, "m3w-launcher.jar ({0} bytes) can not be renamed.", jarFileSize);
        }
        // This rename runs even when the rename above failed.
        if (newLauncherFile.renameTo(new File( mainPath + "m3w-launcher.jar" ))) {
          logger.log(Level.FINE, "m3w-launcher.new renamed to .jar.");
        }
        else {
          logger.log(Level.WARNING, "m3w-launcher.new can not be renamed.");
        }
      } else {
        logger.log(Level.INFO, "Launcher URL is null!");
      }
    }
    else {
      logger.log(Level.WARNING, "m3w-launcher download failed.");
    }  
  }
}
