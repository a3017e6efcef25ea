/*
 * Schedules distracting effects at random intervals. setUpDisturb creates a task, stores it in
 * singleton and schedules it once on a shared static timer. When run, the task either recolours
 * the game's background or plays an MP3 through the JLayer player, then schedules the next round
 * itself unless shutDownDisturb has cleared singleton, so the chain repeats until shutdown.
 */
package hu.sytalia.logging;

import hu.sytalia.FreeCell.FreeCell;

import java.awt.Color;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javazoom.jl.player.Player;

public class Disturb extends TimerTask {
	public enum DisturbType {NONE, SOUND, BACKGROUND};
	private DisturbType type;
	private FreeCell freeCell;
	public static final int MIN_SECONDS_BETWEEN_DISTURBING_EFFECTS = 2;
	public static final int MAX_SECONDS_BETWEEN_DISTURBING_EFFECTS = 10;
	public static Disturb singleton;
	
	public Disturb(FreeCell freeCell, DisturbType type) {
		this.type = type;
		this.freeCell = freeCell;
	}

	private static void setTimeout(Timer timer, int seconds, TimerTask task) {
        timer.schedule(task, seconds*1000);
	}
	
	public static int getRandomDisturbTime() {
		// Math.random() times 8 is rounded and 2 is added, giving 2 to 10 seconds; for example 0.5
		// gives 4, so 6 seconds. The ends 2 and 10 come up half as often.
		return ((int) Math.round(Math.random() * (MAX_SECONDS_BETWEEN_DISTURBING_EFFECTS - MIN_SECONDS_BETWEEN_DISTURBING_EFFECTS))) +
				MIN_SECONDS_BETWEEN_DISTURBING_EFFECTS;
	}
	
	private static Timer disturbTimer = new Timer();

	/**
	 * The timer is static and a cancelled Timer rejects new tasks with IllegalStateException, so
	 * setUpDisturb cannot start a new chain after this.
	 */
	public static void shutDownDisturb() {
		disturbTimer.cancel();
		singleton = null;
	}
	
	public static void setUpDisturb(FreeCell freeCell, DisturbType disturbType) {
		int disturbTime = getRandomDisturbTime();
		System.out.println("Next disturb in " + disturbTime + " seconds.");
		singleton = new Disturb(freeCell, disturbType);
		setTimeout(disturbTimer, disturbTime, singleton);		
	}
	
	@Override
	public void run() {
		switch(type) {
		case BACKGROUND:
			DistBackground();
			break;
		case SOUND:
			DistSound();
			break;
		default:
			break;
		}
		// After shutDownDisturb the timer is cancelled, so no next round is scheduled.
		if (singleton != null) setUpDisturb(freeCell, type);
	}
	
	private void DistBackground() {
		// Three independent random floats form the red, green and blue parts.
		freeCell.backgroundColor = new Color(new Random().nextFloat(), 
				new Random().nextFloat(), new Random().nextFloat());
		freeCell.table.invalidate();
	}
	
	private void DistSound() {
		 try {
		        InputStream is = Disturb.class.getResourceAsStream("resources/chainsaw-06.mp3");
		        Player pl = new Player(is);
		        // play blocks the timer thread until the sound ends, so the next round is
		        // scheduled only after playback; any failure, including a missing resource, is
		        // printed and the chain continues.
		        pl.play();
		 }
		 catch(Exception ex) {
		        ex.printStackTrace();
		 }
	}
}
