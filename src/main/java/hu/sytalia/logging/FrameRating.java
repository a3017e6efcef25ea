/*
 * Shows a PanelRating in a 500 by 450 AWT frame laid out vertically, keeping the given Log.
 */
package hu.sytalia.logging;

import java.awt.Frame;

import javax.swing.BoxLayout;

import m3w.lib.PanelRating;

public class FrameRating extends Frame {
	public PanelRating panel;
	public Log log;
	
	public FrameRating(Log log) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.log = log;
		this.panel = new PanelRating();
		
		this.add(panel);
		setSize(500, 450);
	}
}
