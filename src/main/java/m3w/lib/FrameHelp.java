package m3w.lib;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Frame showing the rules of the puzzle.
 */

public class FrameHelp extends Frame {

	// textAreaHelp - public so that its text can be set from outside
	public TextArea textAreaHelp;

	public FrameHelp() {
		super();
		textAreaHelp = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
		setLayout(new BorderLayout(0, 0));
		setSize(500, 600);
		// Starts hidden; callers show it after setting locale or text, and closing only hides it
		// again.
		setVisible(false);
		textAreaHelp.setEditable(false);
		add("Center", textAreaHelp);
		textAreaHelp.setBounds(0, 0, 500, 600);
		textAreaHelp.setCursor(null);
		textAreaHelp.setFocusable(false);
		textAreaHelp.setBackground(Color.white);
		setTitle("Default Rules Title - You should have changed it.");
		setLocation(50, 50);
			
		Font fntHelp = new Font("Verdana", Font.PLAIN, 16);
		textAreaHelp.setFont(fntHelp);
		textAreaHelp.setText("");
		
		addWindowListener(new RulesWindowManager(this));
	}
	
	
	/**
	 * Sets the rules window language depending on the locale.
	 * Also translates the window title.
	 * 
	 * If the language is not recognized, an exception will occure!
	 */
	@Override
	public void setLocale(Locale locale) {
		super.setLocale(locale);
		// Bundle base name is the class name plus Ress, e.g. m3w.lib.FrameHelpRess, looked up
		// where that class came from (a game's own jar); a missing bundle or key throws
		// MissingResourceException.
		ResourceBundle res = ResourceBundle.getBundle(this.getClass().getName() + "Ress", locale,
				this.getClass().getClassLoader());
		textAreaHelp.setText(res.getString(""));
		setTitle(res.getString("Default Rules Title"));
	}
	

	/** Helper class to close the help window properly. */
	private class RulesWindowManager extends WindowAdapter {

		Window window;
		
		public RulesWindowManager(Window win_) {
            window = win_;
        }

        @Override
        public void windowClosing(WindowEvent winevt) {
            // Hides rather than disposes, so the same frame and its text can be shown again.
            window.setVisible(false);
        }
	}
	
}
