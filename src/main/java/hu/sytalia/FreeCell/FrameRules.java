package hu.sytalia.FreeCell;

import m3w.lib.FrameHelp;

/**
 * FreeCell's rules window; its text and title come from the FrameRulesRess bundle.
 */
public class FrameRules extends FrameHelp {
	private static final long serialVersionUID = 6201432189457623811L;
}
