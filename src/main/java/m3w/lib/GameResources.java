/*
 * Builds the shared exit and help buttons, each a new icon button loaded from a classpath image.
 */
package m3w.lib;

import javax.swing.JButton;

import m3w.fw.GUIIconButton;

/**
 * Common/default game resources
 */
public abstract class GameResources {
	
	public static JButton createExitButton() {
		return new GUIIconButton("/m3w/resources/buttons/close.png");
	}
	
	public static JButton createHelpButton() {
		return new GUIIconButton("/m3w/resources/buttons/help.png");
	}
}
