package hu.sytalia.logging;

import hu.sytalia.FreeCell.FreeCell;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FreeCellLogQueue extends LinkedList<LogEntry> {
	private Log log; // log fájl, amibe majd fogjuk bele irogatni az infokat.
	CheckForNewEntries checker;

	public FreeCellLogQueue(FreeCell.Model model, Log log) {
		super();
		this.log = log;
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// A single background thread polls this queue; shutdown() doesn't stop the task already
		// submitted.
		checker = new CheckForNewEntries();
		executor.submit(checker);
		// A shutdown utasításra állítja le magától a szálat, miután végzett a
		// jelenlegi feladatokkal
		executor.shutdown();
	}

	/**
	 * Checks the queue every 100 ms. Entries that are not valid moves are written to the log at
	 * once. Valid moves have their board analysed, one at a time.
	 */
	public class CheckForNewEntries implements Runnable {

		private boolean threadIsRunning = false; // az elemző szál fut-e
													// éppen?
		private FreeCellAnalThread analThread;
		private int result = -1; // az elemzés eredménye

		@Override
		// itt várakozunk az új bejegyzésekre.
		public void run() {
			try {
				// várakozás egy ütésre, addig semmit nincs dolgunk.
				while (true) {
					// A result of -1 means nothing is waiting to be printed; it is reset after
					// printing.
					if (analThread == null || analThread.finished) {
						if (result != -1) {
							System.out.println("Eredmeny: " + result);
							result = -1;
						}
						threadIsRunning = false;
					}
					if (!threadIsRunning && !isEmpty()) {
						// Ütés esetén elsőnek kivesszük a sor első elemét.
						LogEntry current = poll();

						// Ha nem az elemzés szempontjából fontos utasításról
						// van
						// szó, akkor azt közvitelenül meg is írjuk a fájlba.
						if (!LogCodes.isValidMove(current.getCode())) {
							log.addToLog(current.getCode(), current.getDescription());
						} else {
							try {
								// Itt ütésre kezdünk elkezdünk osszeszedegetni
								// infókat
								result = -1;
								// kijleljuk mit fogunk elemezni
								System.out.println("Ezen fogok gondolkodni: ");
								System.out.println(current.getBoard());
								ExecutorService executor = Executors.newSingleThreadExecutor();
								analThread = new FreeCellAnalThread(current.getBoard(), checker);
								// The wait ends after 3 s; a longer analysis runs on, and the
								// next one waits for it to finish.
								threadIsRunning = true;
								Future<?> analysis = executor.submit(analThread);
								executor.shutdown();
								analysis.get(3, TimeUnit.SECONDS);
							} catch (TimeoutException e) {
								// túllépte az idejét
								System.out.println("Ennyi ido alatt nem sikerult kiszamitani!");
							} catch (Exception e) {
								// valamilyen más hiba volt
								e.printStackTrace();
							}
						}
					}
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}

		}

		/**
		 * Called from the analysis thread when it finishes.
		 */
		public void setResult(int result) {
			this.result = result;
		}

	}
}
