/*
 * Window listener that runs one of three close actions chosen at construction. It can hide the
 * window, call the FreeCell window's exitGame, or dispose the window and exit the JVM; any other
 * action value does nothing.
 */
package hu.sytalia.FreeCell;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowManager extends WindowAdapter {
	public static final int HIDE_ON_CLOSE = 0;
	public static final int DISPOSE_ON_CLOSE = 1;
	public static final int EXIT_ON_CLOSE = 2;
	
	private int action;
	private FreeCell window;
	
	public WindowManager(FreeCell window,int action){
		this.window = window;
		this.action = action;
	}
	
	@Override
	public void windowClosing(WindowEvent e) {
		switch (action) {
		case HIDE_ON_CLOSE:
			window.setVisible(false);
			break;
		case DISPOSE_ON_CLOSE:
			// The constant is named DISPOSE_ON_CLOSE, but this case calls exitGame rather than
			// dispose.
			window.exitGame();
			break;
		case EXIT_ON_CLOSE:
			window.dispose();
			System.exit(0);
			break;
		default:
			break;
		}
		
	}
	
	
	
}
