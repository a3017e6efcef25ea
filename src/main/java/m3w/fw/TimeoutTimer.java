/*
 * One-shot logout after inactivity. start schedules this task once, ten minutes (600000 ms) later,
 * on the Timer's own thread. run then cancels the timer and, on the Swing thread, shows the login
 * screen and an away message.
 */
package m3w.fw;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TimeoutTimer extends TimerTask
{
  private static final Logger logger = Logger.getLogger(TimeoutTimer.class.getName());
  private Timer timer = null;

  public TimeoutTimer(Framework framework)
  {
    this.timer = new Timer();
  }

  public void start()
  {
    // A TimerTask can be scheduled only once, so each timeout needs a new instance; calling start
    // a second time throws IllegalStateException.
    this.timer.schedule(this, 600000L);
  }

  public void stop()
  {
    if (this.timer != null)
      this.timer.cancel();
  }

  @Override
  public void run()
  {
    GUIManager guiManager = Framework.getFW().getGUIManager();
    UserManager userManager = Framework.getFW().getUserManager();
    LanguageManager languageManager = Framework.getFW().getLanguageManager();

    String name = userManager.currentUserName;
    stop();

    // The timer's thread hands the screen change and the message to the Swing event thread.
    SwingUtilities.invokeLater(() -> {
      guiManager.showLogin();
      logger.log(Level.INFO, "User has been logged out automatically: {0}", name);
      JOptionPane.showMessageDialog(guiManager, languageManager.texts.get("awayText"), languageManager.texts.get("awayTitle"), JOptionPane.INFORMATION_MESSAGE);
    });
  }
}
