/*
 * Runs a Swing FreeCell game. The frame holds a menu, a Table panel and an inner Model with
 * tableau, reserve and foundation stacks plus undo snapshots. The active mouse manager turns
 * presses, drags and clicks into Model.play calls. Each move is checked in play, logged through
 * Log and snapshotted in afterMove, and then the Table is replaced through addTable and painted
 * from Model state. main parses flags, builds the frame and calls setLoc, which fills resBundle
 * for the win text, before dealing. In test mode the deal uses a fixed seed, and exiting opens a
 * rating frame whose finish button does the final teardown.
 */
package hu.sytalia.FreeCell;

import hu.sytalia.card.ClassicCard;
import hu.sytalia.card.ClassicDeck;
import hu.sytalia.card.Suit;
import hu.sytalia.card.Value;
import hu.sytalia.logging.Disturb;
import hu.sytalia.logging.FrameRating;
import hu.sytalia.logging.Log;
import hu.sytalia.logging.LogCodes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import m3w.lib.GameResources;
import m3w.lib.RatingData;

/**
 * The main program of FreeCell game.
 */
public class FreeCell extends JFrame implements ActionListener {

	private static final long serialVersionUID = 3583563385707645L;

	/**
	 * Gets a WARNING-level console handler and level in main.
	 */
	public static Logger LOGGER = Logger.getLogger(FreeCell.class.getName());
	/**
	 * These counts are not final, and Model reads them only when it is constructed, so changing
	 * them later doesn't resize an existing Model's arrays.
	 */
	public static int NUM_OF_TABLEAU_SLOTS = 8;
	public static int NUM_OF_RESERVE_SLOTS = 4;
	public static final int NUM_OF_FOUNDATION_SLOTS = 4;

	public Table table;
	/**
	 * Built by its field initializer before the constructor body runs, so the Log created there
	 * already receives this Model.
	 */
	private Model model = new Model();

	private JMenuBar menuBar;

	private JMenu menuGame;
	private JMenuItem menuItemNewGame;
	private JMenuItem menuItemUndo;
	private JCheckBoxMenuItem menuItemAutoPlay;
	private JCheckBoxMenuItem menuItemClickToMove;
	private JMenuItem menuItemOptions;

	private JMenu menuLanguage;
	private JMenuItem menuItemEnglish;
	private JMenuItem menuItemHungarian;

	private MouseAdapter mouseManager;
	private WindowManager windowManager;

	private ResourceBundle resBundle;

	Log log;

	/**
	 * Set by main after construction. testMode makes newGame use a fixed seed and makes exitGame
	 * show the rating frame instead of disposing at once.
	 */
	public boolean testMode = false;
	public int testId;
	public int testTimeout = 0;

	public boolean disturbedMode;
	private Disturb.DisturbType disturbType;

	private FrameRating frameRating;
	private FrameRules frameRules;

	/**
	 * framework is handed to Log unchanged. A disturbType of NONE skips Disturb setup but is still
	 * passed to Log.
	 */
	public FreeCell(boolean framework, Disturb.DisturbType disturbType) {
		super();
		setSize(new Dimension(890, 660));

		log = new Log(model, framework);
		this.disturbType = disturbType;
		if (disturbType != Disturb.DisturbType.NONE) {
			Disturb.setUpDisturb(this, disturbType);
		}
		log.setDisturbType(disturbType);

		frameRules = new FrameRules();
		// Built hidden, so RulesListener only has to show it and setLoc can localize it before
		// first use.
		frameRules.setVisible(false);

		mouseManager = new DragMouseManager();
		windowManager = new WindowManager(this, WindowManager.DISPOSE_ON_CLOSE);

		addWindowListener(windowManager);

		addComponentListener(new ResizeListener());
		setLayout(new BorderLayout());

		// addMenu must run before setLoc, which rewrites the texts of the menu items created
		// there.
		addMenu();
		addTable();
	}

	/**
	 * Creates and draws the menu.
	 */
	private void addMenu() {
		menuBar = new JMenuBar();

		menuGame = new JMenu("Game");
		menuItemNewGame = new JMenuItem("New Game");
		menuItemNewGame.addActionListener(new NewGameListener());
		menuGame.add(menuItemNewGame);
		menuItemUndo = new JMenuItem("Undo");
		menuItemUndo.addActionListener(new UndoListener());
		// Ctrl+Z fires the same UndoListener as choosing the menu item.
		menuItemUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,ActionEvent.CTRL_MASK));
		menuGame.add(menuItemUndo);
		menuItemAutoPlay = new JCheckBoxMenuItem("AutoPlay");
		menuItemAutoPlay.setState(false);
		menuGame.add(menuItemAutoPlay);
		menuItemClickToMove = new JCheckBoxMenuItem("Click to move");
		// Only Click to move gets a listener here. AutoPlay is read through its state in play and
		// playDoubleClick.
		menuItemClickToMove.addActionListener(new ClickDragListener());
		menuItemClickToMove.setState(false);
		menuGame.add(menuItemClickToMove);
		menuItemOptions = new JMenuItem("Options");
		menuGame.add(menuItemOptions);
		menuBar.add(menuGame);

		menuLanguage = new JMenu("Language");
		menuItemEnglish = new JMenuItem("English");
		menuItemEnglish.addActionListener(new LocaleListener(Locale.ENGLISH));
		menuLanguage.add(menuItemEnglish);
		menuItemHungarian = new JMenuItem("Hungarian");
		menuItemHungarian.addActionListener(new LocaleListener(
				new Locale("hu", "HU")));
		menuLanguage.add(menuItemHungarian);

		menuBar.add(menuLanguage);

		setJMenuBar(menuBar);

		JPanel menuPanel = new JPanel();
		menuPanel.setBackground(new Color(80, 180, 120));
		menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.X_AXIS));
		// The glue pushes the help and exit buttons to the right edge of the panel.
		menuPanel.add(Box.createHorizontalGlue());
		JButton btnHelp = GameResources.createHelpButton();
		btnHelp.setActionCommand("show help");
		btnHelp.addActionListener(new RulesListener());
		menuPanel.add(btnHelp);
		JButton btnExit = GameResources.createExitButton();
		// "exit" is the command that the frame's own actionPerformed matches to call exitGame.
		btnExit.setActionCommand("exit");
		btnExit.addActionListener(this);
		menuPanel.add(btnExit);
		add(menuPanel, BorderLayout.NORTH);
	}

	/**
	 * Creates, draws and adds listeners to the actual table.
	 */
	private void addTable() {
		// Each call builds a new Table wired to whichever mouse manager is current, so a rebuilt
		// panel keeps the chosen click or drag mode. Callers remove the previous Table first.
		table = new Table();
		table.addMouseListener(mouseManager);
		table.addMouseMotionListener(mouseManager);
		add(table, BorderLayout.CENTER);
		// Laying out the new panel here gives it a size before paintComponent creates its
		// off-screen image from getWidth and getHeight.
		validate();
	}

	public static void main(String[] args) {

		boolean testMode = false;

		Disturb.DisturbType disturbType = Disturb.DisturbType.BACKGROUND;
		boolean m3wfw = false;
		int testId = 0;
		int testTimeout = 0;
		// Default locale, used when no --language flag is given.
		Locale loc = new Locale("HU", "hu");

		// Create and install a new handler for the logger
		ConsoleHandler handler = new ConsoleHandler();
		handler.setFormatter(new SimpleFormatter());
		// Set the logging level to only show errors or serious errors
		handler.setLevel(Level.WARNING);
		LOGGER.addHandler(handler);
		LOGGER.setLevel(Level.WARNING);

		// Flags are scanned in order. --testcase, --language and --disturbed advance i past their
		// value so the value isn't rescanned as a flag.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--m3wfw")) {
				m3wfw = true;
			}
			if (args[i].equals("--testcase")) {
				i++;
				if (i >= args.length) {
					System.err.println("Parameter format not correct.");
					System.exit(-1);
				}
				// Exactly one digit is accepted, so "--testcase 7" works and "--testcase 12" exits
				// with -1.
				if (Pattern.matches("[0-9]", args[i])) {
					testId = Integer.parseInt(args[i]);
					testMode = true;
				} else {
					System.err.println("Parameter format not correct.");
					System.exit(-1);
				}
			}

			if (args[i].equals("--language")) {
				i++;
				if (i >= args.length) {
					System.err.println("Parameter format not correct.");
					System.exit(-1);
				}
				// Any two lowercase letters pass the format check, but only "hu" and "en" change
				// loc; "de", for example, keeps the default.
				if (Pattern.matches("[a-z][a-z]", args[i])) {
					if (args[i].equals("hu")) {
						loc = new Locale("hu", "HU");
					}
					if (args[i].equals("en")) {
						loc = Locale.ENGLISH;
					}
				} else {
					System.err.println("Parameter format not correct.");
					System.exit(-1);
				}
			}
			if (args[i].equals("--disturbed")) {
				i++;
				if (i >= args.length) {
					System.err.println("Parameter format not correct.");
					System.exit(-1);
				}
				// "1" selects SOUND and "2" selects BACKGROUND; any other digit keeps the
				// BACKGROUND default.
				if (Pattern.matches("[0-9]", args[i])) {
					if (args[i].equals("1")) {
						disturbType = Disturb.DisturbType.SOUND;
					}
					if (args[i].equals("2")) {
						disturbType = Disturb.DisturbType.BACKGROUND;
					}
				} else {
					System.err.println("Parameter format not correct.");
					System.exit(-1);
				}
			}

			// Reads the seconds and the test id from the next two arguments without advancing i.
			// For example, "--timeout 600 3" sets a 600 second timeout and test 3, and turns on
			// test mode.
			if (args[i].equals("--timeout")) {
				if (i + 2 >= args.length) {
					System.err.println("Parameter format not correct.");
					System.exit(-1);
				}
				// Both values are joined with a space so that one pattern checks them together:
				// one or more digits for the seconds, then a single digit for the id.
				if (Pattern.matches("[0-9]+ [0-9]", args[i + 1] + " "
						+ args[i + 2])) {
					testMode = true;
					testId = Integer.parseInt(args[i + 2]);
					testTimeout = Integer.parseInt(args[i + 1]);
				} else {
					System.err.println("Parameter format not correct.");
					System.exit(-1);
				}
			}
		}

		FreeCell freeCell = new FreeCell(m3wfw, disturbType);
		// setLoc fills resBundle, which Table.paintComponent reads once the game is won, and
		// relabels the menu built in the constructor.
		freeCell.setLoc(loc);
		freeCell.testId = testId;
		freeCell.testMode = testMode;
		// A timeout of 0 means no measurement timer is scheduled.
		if (testTimeout != 0) {
			freeCell.setTimeout(freeCell.timer, testTimeout,
					freeCell.new MeasureEnd());
		}
		freeCell.setVisible(true);
		// Dealing after the frame is shown works because newGame replaces the Table, which paints
		// the new deal.
		freeCell.newGame();
	}

	/**
	 * Asks whether to continue when time is up.
	 */
	public void ShowContinueDialog() {
		// Only an explicit No ends the game; Yes or closing the dialog leaves it running.
		int value = JOptionPane.showConfirmDialog(null,
				"Lejárt a mérési idő. Szeretné folytatni?", "Lejárt az idő",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (value == JOptionPane.NO_OPTION) {
			exitGame();
		}

	}

	/**
	 * Shared by setTimeout and exitGame, which cancels it in test mode so that a pending
	 * MeasureEnd doesn't ask again after the rating frame opens.
	 */
	Timer timer = new Timer();

	/**
	 * Schedules the given task to run after the given number of seconds.
	 * 
	 * @param timer
	 * @param seconds
	 * @param task
	 */
	private void setTimeout(Timer timer, int seconds, TimerTask task) {
		// The delay is seconds times 1000 milliseconds; for example, 600 gives 600000 ms. The task
		// runs once.
		timer.schedule(task, seconds * 1000);
	}

	class MeasureEnd extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread, so the question is handed to the Swing event
			// thread.
			SwingUtilities.invokeLater(FreeCell.this::ShowContinueDialog);
		}
	}

	/**
	 * Set locale to change language
	 * 
	 * @param locale
	 *            preferred locale.
	 */
	public void setLoc(Locale locale) {
		// Loads the FreeCellMenu properties for the locale. Every key read below must exist in the
		// bundle, or getString throws MissingResourceException.
		resBundle = (PropertyResourceBundle) PropertyResourceBundle.getBundle(
				"hu.sytalia.FreeCell.FreeCellMenu", locale);

		menuGame.setText(resBundle.getString("Game"));
		menuItemNewGame.setText(resBundle.getString("NewGame"));
		menuItemUndo.setText(resBundle.getString("Undo"));
		menuItemAutoPlay.setText(resBundle.getString("AutoPlay"));
		menuItemClickToMove.setText(resBundle.getString("ClickToMove"));
		menuItemOptions.setText(resBundle.getString("Options"));
		menuLanguage.setText(resBundle.getString("Language"));
		menuItemEnglish.setText(resBundle.getString("English"));
		menuItemHungarian.setText(resBundle.getString("Hungarian"));

		if (frameRules != null) frameRules.setLocale(locale);
	}

	public void newGame() {
		Random rand = new Random();
		// Test runs always pass the same seed and disable New Game, so the deal can't be replaced
		// mid-test. Otherwise the seed is drawn from 0 to 999999.
		if (testMode) {
			menuItemNewGame.setEnabled(false);
			model.newGame(2);
		} else {
			model.newGame(rand.nextInt(1000000));
		}
		// Replacing the Table forces a full repaint of the new deal.
		forceRepaintTable();
	}

	public void exitGame() {
		// The closing entry is pushed before the branch, so both test and normal exits record it.
		Disturb.shutDownDisturb();
		log.push(LogCodes.CLOSING_GAME);
		// Test mode defers teardown: ShowRating opens the rating frame, and RatingFinishedListener
		// later posts the log and disposes the frame.
		if (testMode) {
			if (timer != null)
				timer.cancel();
			ShowRating();
		} else {
			log.postLog();
			// Releases the model and the static card image cache before disposing the frame.
			model = null;
			ClassicCard.images = null;
			dispose();
		}
	}

	/**
	 * Removes and draws the table again.
	 */
	public void forceRepaintTable() {
		// Removing and re-adding gives a Table with a new off-screen buffer sized to the current
		// panel.
		remove(table);
		addTable();
	}

	private void ShowRating() {
		// The rating frame is created only once, so repeated exit requests neither open a second
		// one nor add a second finish listener.
		if (frameRating == null) {
			frameRating = new FrameRating(log);
			frameRating.setVisible(true);
			frameRating.panel.btnFinished
					.addActionListener(new RatingFinishedListener());
		}
	}

	/**
	 * The implementation of Model component in the MVC system.
	 */
	public class Model {

		/**
		 * Copied from the static counts at construction; the arrays below are sized from them.
		 */
		private int numberOfTableauStacks = NUM_OF_TABLEAU_SLOTS;
		private int numberOfReserveStacks = NUM_OF_RESERVE_SLOTS;
		private final int numberOfFoundationStacks = NUM_OF_FOUNDATION_SLOTS;

		private int seed;
		public TableauStack[] tableauStacks = new TableauStack[numberOfTableauStacks];
		public ReserveStack[] reserveStacks = new ReserveStack[numberOfReserveStacks];
		public FoundationStack[] foundationStacks = new FoundationStack[numberOfFoundationStacks];

		/**
		 * Cards lifted by the mouse and not yet placed; null when nothing is held. play empties it
		 * onto a stack, and playDoubleClick either places its card or puts the cards back on the
		 * source.
		 */
		public CardStack currentStack;

		/**
		 * Undo snapshots. The bottom one is the fresh deal, and the top one matches the board
		 * after the latest recorded move.
		 */
		private Stack<GameState> gameStates = new Stack<GameState>();

		/**
		 * Set by ClickDragListener to match the Click to move menu state.
		 */
		public boolean clickMode = false;

		/**
		 * Initializes the Model with new empty stacks.
		 */
		public Model() {
			eraseStacks();
		}

		/**
		 * Erases all stacks first than distributes the cards randomly in this
		 * stacks as up cards
		 * 
		 * @param seed
		 *            0 to 1000000. If invalid, it will be chosen randomly.
		 */
		public void newGame(int seed) {

			// 301 folds the ended game into the log, so it is pushed while its foundations stand.
			log.push(LogCodes.NEW_GAME, "Seed: " + seed);
			// Stacks are erased and snapshots dropped after logging, so undo can't reach back into
			// the previous game.
			eraseStacks();
			gameStates = new Stack<GameState>();

			// The range check is inclusive at both ends: 0 and 1000000 are kept, while -1 or
			// 1000001 is replaced by a random seed from 0 to 999999.
			if (seed < 0 || seed > 1000000) {
				Random rand = new Random();
				this.seed = rand.nextInt(1000000);
			} else {
				this.seed = seed;
			}

			distributeCards();

			// This first snapshot records the fresh deal. undo never pops below it, and Undo stays
			// disabled until afterMove adds a second snapshot.
			gameStates.add(new GameState(tableauStacks, reserveStacks,
					foundationStacks));
			menuItemUndo.setEnabled(false);
		}

		/**
		 * Creates a new ClassicDeck and shuffles it. Cards are going to be
		 * distributed next tableau slot.
		 */
		private void distributeCards() {

			// Columns are rebuilt here as well, so the deal never lands on old cards.
			for (int i = 0; i < tableauStacks.length; ++i) {
				tableauStacks[i] = new TableauStack("t" + i);
			}

			ClassicDeck deck = new ClassicDeck(table);

			// Shuffles with this.seed, the value left after the range check, not necessarily the
			// one logged.
			deck.shuffle(this.seed);

			int i = 0;
			// Deals round-robin: the i-th card goes to column i % 8 with the default eight
			// columns, so cards 0, 8 and 16 land on column 0, and so on until the deck is empty.
			while (!deck.isEmpty()) {
				tableauStacks[i % tableauStacks.length].push(deck.pop());
				i++;
			}
		}

		/**
		 * Erases all the stacks. The game board will be empty.
		 */
		private void eraseStacks() {

			// The names "t0" to "t7", "r0" to "r3" and "f0" to "f3" are what moveToString writes
			// into log entries.
			for (int i = 0; i < tableauStacks.length; ++i) {
				tableauStacks[i] = new TableauStack("t" + i);
			}

			for (int i = 0; i < reserveStacks.length; ++i) {
				reserveStacks[i] = new ReserveStack("r" + i);
			}

			for (int i = 0; i < foundationStacks.length; ++i) {
				foundationStacks[i] = new FoundationStack("f" + i);
			}

			// Dropping currentStack clears any held cards, so isWon and painting see an empty
			// hand.
			currentStack = null;
		}

		/**
		 * Counts the number of cards that are possible to move.
		 * 
		 * @param src
		 * @param dst
		 */
		private int countMovableCards(CardStack src, CardStack dst) {
			// Each free reserve cell adds one card, and each empty column not involved in the move
			// doubles the total. With 2 empty reserves and 1 other empty column the limit is (1 +
			// 2) * 2 = 6; with nothing free it is 1.
			int freeReserve = 0;
			int freeTableau = 0;

			for (int i = 0; i < reserveStacks.length; i++) {
				if (reserveStacks[i].isEmpty())
					freeReserve++;
			}

			for (int i = 0; i < tableauStacks.length; i++) {
				// The source and destination columns are left out because they are part of the
				// move itself.
				if (tableauStacks[i].isEmpty() && tableauStacks[i] != src
						&& tableauStacks[i] != dst)
					freeTableau++;
			}

			return (1 + freeReserve) * (int) Math.pow(2, freeTableau);
		}

		public boolean isWon() {

			// A game only counts as won while nothing is held. Then every non-empty column must
			// report firstValidIndex 0, and empty columns pass.
			boolean won = currentStack == null || currentStack.isEmpty();
			if (tableauStacks != null) {
				for (int i = 0; i < tableauStacks.length; i++) {
					if (tableauStacks[i] != null && !tableauStacks[i].isEmpty()
							&& tableauStacks[i].firstValidIndex() != 0) {
						won = false;
					}
				}
			}
			return won;
		}

		/**
		 * Builds the log text from stack names and contents. With nothing held it is just src, and
		 * with a null dst the destination part is left out.
		 */
		private String moveToString(CardStack src, CardStack dst) {
			String moveStr;
			if (model.currentStack == null) {
				moveStr = src.toString();
			} else {
				if (dst == null) {
					moveStr = src.getName() + ":(" + src + "), "
							+ model.currentStack;
				} else {
					moveStr = src.getName() + "(" + src + "), "
							+ model.currentStack + " > " + dst.getName()
							+ ":(" + dst + ")";
				}
			}
			return moveStr;
		}

		/**
		 * Moves the current cards from one stack to the other.
		 * 
		 * @param src
		 *            the source stack
		 * @param dst
		 *            the destination card stack
		 */
		public void play(CardStack src, CardStack dst) {
			boolean error;
			// Undoes the reverse applied when the cards were lifted in mousePressed or playClick,
			// restoring the held order before the cards are checked and unloaded.
			currentStack.reverse();

			error = false;

			String moveStr;

			// The checks run in a fixed order and the first failure sets error, so a rejected move
			// gets exactly one log code.
			if (dst == null) {
				log.push(LogCodes.INVALID_PLAY_NOT_ON_CARD, moveToString(src, dst));
				error = true;
			}

			// Dropping back on the same non-empty stack is rejected here. The next check covers a
			// source column emptied by the lift and used as its own destination.
			if (!error && (dst.equalStacks(src)) && !dst.isEmpty()) {
				log.push(LogCodes.INVALID_PLAY_SAME_PLACE, moveToString(src, dst));
				error = true;
			}

			if (!error && (dst.isEmpty() && dst == src)) {
				log.push(LogCodes.INVALID_PLAY_SAME_PLACE, moveToString(src, dst));
				error = true;
			}

			// isValid applies the destination's stacking rule; the free-space limit is checked
			// only after it.
			if (!error && !dst.isValid(currentStack)) {
				log.push(LogCodes.INVALID_PLAY, moveToString(src, dst));
				error = true;
			}

			// For example, moving 4 cards with one empty reserve and no other empty column gives a
			// limit of 2, so the move is rejected and the cards go back.
			if (!error && countMovableCards(src, dst) < currentStack.size()) {
				log.push(LogCodes.INVALID_PLAY_NOT_ENOUGH_FREE, moveToString(src, dst));
				error = true;
			}

			if (!error) {
				int logCode = -1;

				if (dst instanceof ReserveStack) {
					logCode = LogCodes.VALID_PLAY_TO_RESERVE;
				} else if (dst instanceof FoundationStack) {
					logCode = LogCodes.VALID_PLAY_TO_FOUNDATIONS;
				} else {
					logCode = LogCodes.VALID_PLAY_TO_TABLEAU;
				}

				// The move string is built before the cards leave currentStack, so it records the
				// held cards and both stacks as they were.
				moveStr = moveToString(src, dst);
				while (!currentStack.isEmpty()) {
					dst.push(currentStack.pop());
				}

				log.push(logCode, moveStr);

				// AutoPlay runs before afterMove, so the snapshot taken there already includes the
				// cards it sent to the foundations, and one undo reverts both.
				if (menuItemAutoPlay.getState()) {
					autoPlay();
				}

				afterMove();
			} else {
				// On any failure the held cards return to src by the same pop-and-push loop.
				while (!currentStack.isEmpty()) {
					src.push(currentStack.pop());
				}
			}

			// Clearing currentStack and replacing the Table happen on both paths, so the board is
			// repainted whether or not the move succeeded.
			model.currentStack = null;
			remove(table);
			addTable();
		}

		/**
		 * Lifts every card from the chosen card to the end of the column, reverses them and places
		 * them at that card's location. This matches the state mousePressed creates, and then play
		 * takes over.
		 */
		public void playClick(TableauStack src, CardStack dst, ClassicCard card) {
			model.currentStack = src.pop(card);
			model.currentStack.reverse();
			model.currentStack.location = card.getLocation();
			play(src, dst);

		}

		/**
		 * Sorts the cards to foundation and reserve slots.
		 * 
		 * @param src
		 */
		public void playDoubleClick(CardStack src) {

			// Only a single held card is sent anywhere. Foundations are tried first, then
			// reserves, and the first stack that accepts the card wins.
			if (currentStack != null && currentStack.size() == 1) {
				for (int i = 0; i < foundationStacks.length; ++i) {
					if (foundationStacks[i] != null
							&& foundationStacks[i].isValid(currentStack)) {
						String moveStr = moveToString(src, foundationStacks[i]);
						foundationStacks[i].push(currentStack.pop());
						log.push(LogCodes.VALID_PLAY_DOUBLE_FOUND, moveStr);

						if (menuItemAutoPlay.getState()) {
							autoPlay();
						}
						afterMove();
						return;
					}
				}

				for (int i = 0; i < reserveStacks.length; ++i) {
					if (reserveStacks[i] != null
							&& reserveStacks[i].isValid(currentStack)) {
						String moveStr = moveToString(src, reserveStacks[i]);
						reserveStacks[i].push(currentStack.pop());
						log.push(LogCodes.VALID_PLAY_DOUBLE_RES, moveStr);

						if (menuItemAutoPlay.getState()) {
							autoPlay();
						}

						afterMove();
						return;
					}
				}
				// No stack accepted the card, so it goes back to src. The caller clears
				// currentStack afterwards.
				log.push(LogCodes.INVALID_PLAY_DOUBLECLICK, moveToString(src, null));
				src.push(currentStack.pop());

			} else {
				// With more than one card held, the cards are reversed back and returned to src,
				// and nothing moves.
				currentStack.reverse();
				while (!currentStack.isEmpty())
					src.push(currentStack.pop());
				log.push(LogCodes.INVALID_PLAY_DOUBLE_ON_STACK, moveToString(src, null));
			}
		}

		/**
		 * Automatically sorts the cards from tableau and reserve slots to
		 * foundation.
		 */
		private void autoPlay() {
			// Repeats full passes until one moves nothing, since a card sent to a foundation can
			// make another top card playable. Within a pass each column or reserve gives at most
			// one card, because break leaves the foundation loop after a move.
			boolean moved = true;

			while (moved) {
				moved = false;
				for (int i = 0; i < tableauStacks.length; i++) {
					if (tableauStacks[i] != null && !tableauStacks[i].isEmpty()) {
						for (int j = 0; j < foundationStacks.length; j++) {
							if (foundationStacks[j] != null
									&& foundationStacks[j]
											.isValid(tableauStacks[i]
													.getTopCard())) {
								log.push(LogCodes.AUTOPLAY_FROM_TABLEAU,
										moveToString(tableauStacks[i], null));
								// pop takes the top card, the same card isValid was just asked
								// about.
								foundationStacks[j].push(tableauStacks[i]
										.pop());
								moved = true;
								break;
							}

						}
					}
				}

				for (int i = 0; i < reserveStacks.length; i++) {
					if (reserveStacks[i] != null && !reserveStacks[i].isEmpty()) {
						for (int j = 0; j < foundationStacks.length; j++) {
							if (foundationStacks[j] != null
									&& foundationStacks[j]
											.isValid(reserveStacks[i].getCard())) {
								log.push(LogCodes.AUTOPLAY_FROM_RESERVE,
										moveToString(reserveStacks[i], null));
								foundationStacks[j].push(reserveStacks[i]
										.pop());
								moved = true;
								break;
							}
						}
					}
				}
			}
		}

		/**
		 * Takes a snapshot after every successful move and enables Undo once there is more than
		 * the deal snapshot. On a win it runs autoPlay once more and logs GAME_WON; the snapshot
		 * is taken before that autoPlay.
		 */
		private void afterMove() {
			gameStates.add(new GameState(tableauStacks, reserveStacks,
					foundationStacks));
			menuItemUndo.setEnabled(gameStates.size() > 1);
			if (isWon()) {
				autoPlay();
				log.push(LogCodes.GAME_WON);
			}
		}

		public void undo() {
			GameState gameState;
			if (gameStates != null && gameStates.size() > 1) {
				// The top snapshot is the current board, so it is discarded, and the one below it
				// becomes both the restored state and the new top.
				gameStates.pop();
				gameState = gameStates.elementAt(gameStates.size() - 1);
				restoreGameState(gameState);
				log.push(LogCodes.UNDO);
				remove(table);
				addTable();
			}
			// Undo is re-enabled or disabled even when nothing was popped.
			if (gameStates != null) {
				menuItemUndo.setEnabled(gameStates.size() > 1);
			}

		}

		/**
		 * Builds new stack objects from the snapshot, copying tableau and foundation cards with
		 * copy(), so later pushes and pops change these stacks and not the ones stored in
		 * gameStates. Locations are copied too, so hit tests work before the next paint.
		 */
		private void restoreGameState(GameState gameState) {
			if (gameState != null) {
				TableauStack[] tabS = gameState.getTableauStacks();
				ReserveStack[] resS = gameState.getReserveStacks();
				FoundationStack[] fouS = gameState.getFoundationStacks();

				tableauStacks = new TableauStack[tabS.length];
				for (int i = 0; i < tabS.length; ++i) {
					tableauStacks[i] = new TableauStack(tabS[i].getName());
					tableauStacks[i].setLocation(tabS[i].getLocation());
					for (int j = 0; j < tabS[i].size(); ++j) {
						tableauStacks[i].push(tabS[i].elementAt(j).copy());
					}
				}

				reserveStacks = new ReserveStack[resS.length];
				for (int i = 0; i < resS.length; ++i) {
					reserveStacks[i] = new ReserveStack(resS[i].getName());
					reserveStacks[i].setLocation(resS[i].getLocation());
					reserveStacks[i].push(resS[i].getCard());
				}

				foundationStacks = new FoundationStack[fouS.length];
				for (int i = 0; i < fouS.length; ++i) {
					foundationStacks[i] = new FoundationStack(fouS[i].getName());
					foundationStacks[i].setLocation(fouS[i].getLocation());
					for (int j = 0; j < fouS[i].size(); ++j) {
						foundationStacks[i].push(fouS[i].elementAt(j).copy());
					}
				}

			}
		}

		/**
		 * Prints the column contents and the held stack to standard output.
		 */
		public void debugStacks() {
			System.out.print("Tableau:");
			for (int i = 0; i < tableauStacks.length; ++i) {
				if (tableauStacks[i] != null) {
					System.out.print(" " + i + ": "
							+ tableauStacks[i].toString());
				}
			}
			System.out.println();
			System.out.println("Current: " + currentStack);
		}

		/**
		 * Creates the virtual surface of the game board exactly the same way as
		 * seen in the image.
		 * 
		 * @return The board surface in string representation.
		 */
		public String boardToString() {
			// Returns an empty string if any stack array is null.
			if (tableauStacks != null && foundationStacks != null
					&& reserveStacks != null) {
				StringBuffer board = new StringBuffer();

				for (int i = 0; i < reserveStacks.length; ++i) {
					if (reserveStacks[i].getCard() != null) {
						board.append(
								reserveStacks[i].getCard().toStringVS())
								.append(" ");
					} else {
						board.append("__ ");
					}
				}

				board.append(" ");

				for (int i = 0; i < foundationStacks.length; ++i) {
					if (foundationStacks[i].getTopCard() != null) {
						board.append(
								foundationStacks[i].getTopCard()
										.toStringVS()).append(" ");
					} else {
						board.append("__ ");
					}
				}

				// Drops the trailing space of the top row. With all eight slots empty the row
				// reads "__ __ __ __  __ __ __ __", where the double space separates reserves from
				// foundations.
				board.setLength(board.length() - 1);

				board.append("\n\n");

				// length is the height of the tallest column, and shorter columns are padded with
				// "__" for each row they lack.
				int length = 0;

				for (int i = 0; i < tableauStacks.length; ++i) {
					if ((tableauStacks[i]).size() > length) {
						length = (tableauStacks[i]).size();
					}
				}

				// every line from tableau slots up to the longest stack
				for (int index = 0; index < length; ++index) {
					// from every slots takes out the current card and convert
					// it into string
					// then adds it to the stringbuffer
					for (int i = 0; i < tableauStacks.length; ++i) {
						if ((tableauStacks[i]).size() > index) {
							board.append(
									(tableauStacks[i].elementAt(index))
											.toStringVS()).append(" ");
						} else {
							board.append("__ ");
						}
					}
					// removes unnecessary space from the end
					board.setLength(board.length() - 1);

					// No newline follows the last row. With every column empty, only the top row
					// and "\n\n" remain.
					if (index < length - 1) {
						board.append("\n");
					}
				}
				return board.toString();
			} else {
				return "";
			}
		}
	}

	/**
	 * The mouse manager like an adapter class but with different behavior
	 * depending on the game mode. This implementation called in click mode. It
	 * is only implements MouseListener.
	 * 
	 */
	public class ClickMouseManager extends MouseAdapter {

		private long lastRelease = 0;
		private final long doubleClickThreshold = 300;

		/**
		 * src holds the first chosen stack between releases. dst is set by a later release, and
		 * both are cleared once a move is played.
		 */
		private CardStack src;
		private CardStack dst;
		/**
		 * Replaced by the clicked card whenever a column is chosen as the source.
		 */
		ClassicCard card = new ClassicCard(Suit.HEART, Value.V_1);

		/**
		 * Implementation for the click methodology to move cards.
		 */
		@Override
		public void mouseReleased(MouseEvent e) {

			Point p = e.getPoint();
			boolean clickWasLogged = false;

			// Every column's highlight is cleared on each release; the source highlight is kept on
			// the chosen card instead.
			for (int i = 0; i < model.tableauStacks.length; i++) {
				model.tableauStacks[i].setOver(false);
				if (model.tableauStacks[i].contains(p)) {
					// The first release on a card chooses the source. For a column the clicked card is
					// only remembered and highlighted, and playClick takes the cards off later. A
					// later release on a stack sets the destination.
					if (src == null) {
						card = model.tableauStacks[i].getClickedCard(p);
						if (card != null) {
							src = model.tableauStacks[i];
							card.setOver(true);
						}
					} else {
						dst = model.tableauStacks[i];
					}
				}
			}

			for (int i = 0; i < model.reserveStacks.length; i++) {
				if (model.reserveStacks[i].contains(p)) {
					if (src == null) {
						// An empty reserve clicked as a source is logged, and src stays null.
						if (model.reserveStacks[i].isEmpty()) {
							log.push(LogCodes.INVALID_PLAY_FROM_EMPTY_RES);
							clickWasLogged = true;
						} else {
							// A reserve card is lifted into a new one-card currentStack at once,
							// unlike a column, whose cards stay in place until playClick.
							model.currentStack = new TableauStack("current");
							model.currentStack.push(model.reserveStacks[i]
									.pop());
							model.currentStack.setLocation(model.currentStack
									.getTopCard().getLocation());
							src = model.reserveStacks[i];
						}
					} else {
						dst = model.reserveStacks[i];
					}

				}
			}

			for (int i = 0; i < model.foundationStacks.length; i++) {
				if (model.foundationStacks[i] != null
						&& model.foundationStacks[i].contains(p)) {
					if (src == null) {
						log.push(LogCodes.INVALID_PLAY_FROM_FOUNDATIONS);
						clickWasLogged = true;
					} else {
						dst = model.foundationStacks[i];
					}

				}
			}

			// A release that chose no source and hit no stack logs INVALID_CLICK_NOT_ON_CARD.
			// Clicks already logged above are not logged twice.
			if (src == null && !clickWasLogged) {
				log.push(LogCodes.INVALID_CLICK_NOT_ON_CARD);
			}

			// A move needs both stacks. Releasing on the source's own stack sets dst to that
			// stack, and play then rejects the move as the same place.
			if (src != null && dst != null) {
				if (src instanceof TableauStack) {
					card.setOver(false);
					model.playClick((TableauStack) src, dst, card);
				} else {
					model.currentStack.setOver(false);
					model.play(src, dst);
				}
				dst = null;
				src = null;
			}

			// While cards are held, their currentStack stays highlighted until the next release.
			if (src != null && model.currentStack != null) {
				model.currentStack.setOver(true);
			}

			remove(table);
			addTable();
		}

	}

	public boolean dupla = false;

	/**
	 * Implementation of mouse adapter to move the cards
	 * 
	 */
	public class DragMouseManager extends MouseAdapter implements
			MouseMotionListener {

		/**
		 * Time of the previous release, used for double-click detection; reset to 0 after a
		 * double-click.
		 */
		private long lastRelease = 0;
		private final long doubleClickThreshold = 300;

		private CardStack src;
		private CardStack dst;

		/**
		 * Center of the first held card. It stays null until a card has been lifted, and
		 * mouseReleased uses that to skip playing.
		 */
		private Point cardsCenter;
		/**
		 * Offset of the pointer from the grabbed card's top-left corner, kept so that the held
		 * cards don't jump to the pointer while dragging.
		 */
		private Point translation;

		/**
		 * The stack with the largest overlap found during the drag; it becomes dst on release.
		 */
		private CardStack dstStack;

		@Override
		public void mousePressed(MouseEvent e) {

			Point point = e.getPoint();
			boolean clickWasOnCard = false;
			ClassicCard card;
			if (model.tableauStacks != null) {
				for (int i = 0; i < model.tableauStacks.length; i++) {
					if (model.tableauStacks[i].contains(point)) {
						clickWasOnCard = true;
						card = model.tableauStacks[i].getClickedCard(point);
						// Only cards at or past firstValidIndex can be lifted. Pressing a card
						// below that logs INVALID_PLAY_INVALID_BELOW and holds nothing.
						if (card != null
								&& model.tableauStacks[i].indexOf(card) >= model.tableauStacks[i]
										.firstValidIndex()) {
							// For example, pressing at (130, 220) on a card at (100, 175) stores
							// (30, 45). mouseDragged then places the held cards at the pointer
							// minus this offset.
							translation = new Point(point.x
									- card.getLocation().x, point.y
									- card.getLocation().y);
							model.currentStack = model.tableauStacks[i]
									.pop(card);
							model.currentStack.reverse();
							src = model.tableauStacks[i];
						} else {
							log.push(LogCodes.INVALID_PLAY_INVALID_BELOW);
						}
					}
				}
			}

			if (model.reserveStacks != null) {
				for (int i = 0; i < model.reserveStacks.length; i++) {
					if (model.reserveStacks[i].contains(point)) {
						clickWasOnCard = true;
						if (model.reserveStacks[i].isEmpty()) {
							log.push(LogCodes.INVALID_PLAY_FROM_EMPTY_RES);
						} else {
							card = model.reserveStacks[i].getCard();
							translation = new Point(point.x
									- card.getLocation().x, point.y
									- card.getLocation().y);
							// The reserve card moves into a new one-card holding stack named
							// "current".
							model.currentStack = new TableauStack("current");
							model.currentStack.push(model.reserveStacks[i]
									.pop());
							src = model.reserveStacks[i];
						}
					}
				}
			}

			if (model.currentStack != null && model.currentStack.size() > 0) {

				ClassicCard draggedCard = model.currentStack.elementAt(0);
				Point draggedPoint = draggedCard.getLocation();
				Dimension draggedDim = draggedCard.getSize();

				cardsCenter = new Point(draggedPoint.x
						+ Math.round(draggedDim.width / 2), draggedPoint.y
						+ Math.round(draggedDim.height / 2));

			}

			if (model.foundationStacks != null) {
				for (int i = 0; i < model.foundationStacks.length; i++) {
					if (model.foundationStacks[i] != null
							&& model.foundationStacks[i].contains(point)) {
						clickWasOnCard = true;
						// A press on a foundation is only logged, since cards can't be taken back
						// from it.
						log.push(LogCodes.INVALID_PLAY_FROM_FOUNDATIONS);
					}
				}
			}

			// INVALID_CLICK_NOT_ON_CARD is logged only when the press hit no stack area at all.
			if (!clickWasOnCard) {
				log.push(LogCodes.INVALID_CLICK_NOT_ON_CARD);
			}

		}

		@Override
		public void mouseDragged(MouseEvent e) {
			Point point = e.getPoint();
			// A drag does nothing when no cards are held or when a release has already cleared
			// translation.
			if (model.currentStack != null && translation != null) {
				Point location = new Point(point.x - translation.x, point.y
						- translation.y);
				model.currentStack.location = location;
				ClassicCard card;
				if (!model.currentStack.isEmpty()) {
					ClassicCard draggedCard = model.currentStack.elementAt(0);
					Point draggedPoint = draggedCard.getLocation();
					Dimension draggedDim = draggedCard.getSize();

					cardsCenter = new Point(draggedPoint.x
							+ Math.round(draggedDim.width / 2), draggedPoint.y
							+ Math.round(draggedDim.height / 2));

					// Stacks are compared in the order tableau, reserve, foundation, and a later
					// stack needs strictly more overlap to win, so ties keep the earlier stack.
					int biggestOverlap = 0;

					// lastStack starts as a new stack that is not on the board, so the first
					// setOver(false) below touches no real stack.
					CardStack lastStack = new TableauStack();

					// highlight the stack that overlaps the dragged card the most
					for (int i = 0; i < model.tableauStacks.length; i++) {
						if (model.tableauStacks[i] != null) {

							// A column with cards is measured by its top card; an empty column is
							// measured by its own area.
							card = model.tableauStacks[i].getTopCard();
							if (card != null) {
								if ((card.overlaps(draggedCard))
										&& (card.overlapArea(draggedCard) > biggestOverlap)) {
									biggestOverlap = card
											.overlapArea(draggedCard);
									lastStack.setOver(false);
									lastStack = model.tableauStacks[i];
									model.tableauStacks[i].setOver(true);
									dstStack = model.tableauStacks[i];
								} else {
									model.tableauStacks[i].setOver(false);
								}
							} else {
								if (model.tableauStacks[i]
										.overlaps(draggedCard)
										&& model.tableauStacks[i]
												.overlapArea(draggedCard) > biggestOverlap) {
									biggestOverlap = model.tableauStacks[i]
											.overlapArea(draggedCard);
									lastStack.setOver(false);
									lastStack = model.tableauStacks[i];
									model.tableauStacks[i].setOver(true);
									dstStack = model.tableauStacks[i];
								} else {
									model.tableauStacks[i].setOver(false);
								}
							}
						}
					}

					for (int i = 0; i < model.reserveStacks.length; i++) {
						if (model.reserveStacks[i] != null) {
							if (model.reserveStacks[i].overlaps(draggedCard)
									&& model.reserveStacks[i]
											.overlapArea(draggedCard) > biggestOverlap) {

								biggestOverlap = model.reserveStacks[i]
										.overlapArea(draggedCard);
								lastStack.setOver(false);
								lastStack = model.reserveStacks[i];
								model.reserveStacks[i].setOver(true);
								dstStack = model.reserveStacks[i];
							} else {
								model.reserveStacks[i].setOver(false);
							}
						}
					}

					for (int i = 0; i < model.foundationStacks.length; i++) {
						if (model.foundationStacks[i] != null) {
							if (model.foundationStacks[i].overlaps(draggedCard)
									&& model.foundationStacks[i]
											.overlapArea(draggedCard) > biggestOverlap) {
								biggestOverlap = model.foundationStacks[i]
										.overlapArea(draggedCard);
								lastStack.setOver(false);
								lastStack = model.foundationStacks[i];
								model.foundationStacks[i].setOver(true);
								dstStack = model.foundationStacks[i];
							} else {
								model.foundationStacks[i].setOver(false);
							}
						}

					}
				}

				// Dragging only repaints; the Table is not replaced until the release.
				table.repaint();
			}

		}

		@Override
		public void mouseReleased(MouseEvent e) {

			// Highlights from the drag are cleared on every release.
			for (int i = 0; i < model.tableauStacks.length; ++i)
				model.tableauStacks[i].setOver(false);
			for (int i = 0; i < model.reserveStacks.length; ++i)
				model.reserveStacks[i].setOver(false);
			for (int i = 0; i < model.foundationStacks.length; ++i)
				model.foundationStacks[i].setOver(false);

			long eventTime = e.getWhen();
			// The absolute value keeps out-of-order timestamps from giving a negative gap. For
			// example, releases at 1000 and 1200 ms give 200, which is below the 300 ms threshold,
			// so the release counts as a double-click.
			long timeDiff = eventTime - lastRelease;
			if (timeDiff < 0) {
				timeDiff = -timeDiff;
			}
			lastRelease = eventTime;
			if (timeDiff < doubleClickThreshold) {
				// Reset so that a third quick release starts a new pair instead of counting as
				// another double-click.
				lastRelease = 0;
				if (model.currentStack != null) {
					// A double-click acts only when the second press lifted a card.
					// playDoubleClick places that card or puts it back, and all drag state is
					// cleared here.
					if (src != null) {
						model.playDoubleClick(src);

						model.currentStack = null;
						translation = null;
						dstStack = null;
						dst = null;
						src = null;
						dupla = true;
						remove(table);
						addTable();
						return;
					}
				}
			}

			// dst is null if the held cards never overlapped a stack; play then logs
			// INVALID_PLAY_NOT_ON_CARD and returns them to the source.
			dst = dstStack;

			// Before any card has been lifted there is no center, so the release only clears state
			// and does not repaint.
			if (cardsCenter == null) {
				model.currentStack = null;
				translation = null;
				dstStack = null;
				dst = null;
				src = null;
				return;
			}

			if (src != null && model.currentStack != null) {
				model.play(src, dst);
			}

			model.currentStack = null;
			translation = null;
			dstStack = null;
			dst = null;
			src = null;

			remove(table);
			addTable();

		}

	}

	/**
	 * Rebuilds the table when the window is resized.
	 * 
	 */
	public class ResizeListener implements ComponentListener {

		@Override
		public void componentHidden(ComponentEvent e) {
		}

		@Override
		public void componentMoved(ComponentEvent e) {
		}

		@Override
		public void componentResized(ComponentEvent e) {
			// Skips resize events that arrive before addTable has set table.
			if (table != null) {
				// A new Table is needed because each Table creates its off-screen image once, at
				// its first size.
				remove(table);
				addTable();
				validate();
			}

		}

		@Override
		public void componentShown(ComponentEvent e) {
		}

	}

	public Color backgroundColor = new Color(150, 23, 23);

	/**
	 * Represents the game table
	 */
	public class Table extends JPanel {

		private static final long serialVersionUID = 1159419956848067823L;
		private Image offscreen;
		private Graphics2D offscreenGr;

		/**
		 * Rewrite of the update method to invoke paint only once.
		 */
		@Override
		public void update(Graphics g) {
			// Sends update straight to paintComponent, which redraws the whole buffer anyway.
			paintComponent(g);

		}

		/**
		 * Implementation of paint to draw the table, cards, etc. in the panel
		 * using an off screen image.
		 * 
		 * @param g
		 *            Graphics context
		 */
		@Override
		public void paintComponent(Graphics g) {
			// The buffer is created on the first paint at the panel's size at that time and is
			// reused afterwards; resizing replaces the Table, which gives a new buffer.
			if (offscreen == null) {
				offscreen = createImage(getWidth(), getHeight());
				offscreenGr = (Graphics2D) offscreen.getGraphics();
			}

			paintBackgroundTexture(offscreenGr);

			if (model.tableauStacks != null) {
				// Spreads the columns with equal gaps, including both edges: gap = (width -
				// n*cardWidth)/(n+1). For example, a width of 890 with 8 columns and a card width
				// of 90 gives (890 - 720)/9 ≈ 18.9, rounded to 19. A negative gap is clamped to 0
				// only for the first column's x.
				int gap = Math.round((float) (getWidth() - model.tableauStacks.length
						* ClassicCard.DEFAULT_SIZE.width)
						/ (model.tableauStacks.length + 1));
				Point location = new Point(Math.max(gap, 0), 175);

				for (int i = 0; i < model.tableauStacks.length; i++) {
					model.tableauStacks[i].setLocation(location);
					int availableHeight = getHeight() - location.y;
					// This is float division, so an empty column gives infinity; Math.round turns
					// that into Integer.MAX_VALUE, and the clamp gives 35. If no card fits below y
					// = 175, the negative result is clamped to 0.
					int spreadSize = Math.round((float) (availableHeight - ClassicCard.DEFAULT_SIZE.height)
							/ model.tableauStacks[i].size());
					model.tableauStacks[i].setSpreadSize(Math.max(Math.min(
							spreadSize, 35), 0));
					model.tableauStacks[i].paint(offscreenGr);
					location = new Point(location.x + gap
							+ ClassicCard.DEFAULT_SIZE.width, location.y);
				}

			}
			
			// Reserves start at (25, 25), 105 px apart. Foundations continue from where the
			// reserves stop, so with four reserves the first foundation is at x = 25 + 4*105 =
			// 445.
			Point location = new Point(25, 25);
			if (model.reserveStacks != null) {
				for (int i = 0; i < model.reserveStacks.length; i++) {
					model.reserveStacks[i].setLocation(location);
					model.reserveStacks[i].paint(offscreenGr);
					location = new Point(location.x + 105, location.y);
				}
			}
			if (model.foundationStacks != null) {
				for (int i = 0; i < model.foundationStacks.length; i++) {
					model.foundationStacks[i].setLocation(location);
					location = new Point(location.x + 105, location.y);
				}
			}
			// The rounded panel is drawn after the foundation locations are set and before the
			// foundations are painted, so it sits behind them with a 10 px margin.
			if(model.foundationStacks != null){
				if(model.foundationStacks.length != 0){
					offscreenGr.setColor(new Color(246, 65, 82));
					offscreenGr.fillRoundRect(model.foundationStacks[0].getLocation().x-10, model.foundationStacks[0].getLocation().y - 10, model.foundationStacks[model.foundationStacks.length-1].getLocation().x + ClassicCard.DEFAULT_SIZE.width + 10 - (model.foundationStacks[0].getLocation().x-10), model.foundationStacks[model.foundationStacks.length-1].getLocation().y + ClassicCard.DEFAULT_SIZE.height + 10 - (model.foundationStacks[0].getLocation().y-10), 30, 30);
				}
			}
			if(model.foundationStacks != null){
				for (int i = 0; i < model.foundationStacks.length; i++) {
					model.foundationStacks[i].paint(offscreenGr);
				}
			}
			 
			// Held cards are drawn after every stack, so they appear on top.
			if (model.currentStack != null) {
				model.currentStack.paint(offscreenGr);
			}

			if (model.isWon()) {
				// resBundle must already have been set by setLoc, or this line throws
				// NullPointerException.
				String wonStr = resBundle.getString("Won");
				int fontSize = 200;
				Font gameWonFont = new Font("Arial", Font.BOLD, fontSize);
				FontMetrics gameWonFontMetrics = offscreenGr
						.getFontMetrics(gameWonFont);
				// shrink the font until the text fits the width
				while (getWidth() - 50 < gameWonFontMetrics.charsWidth(
						wonStr.toCharArray(), 0, wonStr.length())) {
					// Shrinks in steps of 2 points; the loop stops once the size falls below 12,
					// even if the text is still too wide.
					fontSize -= 2;
					gameWonFont = new Font("Arial", Font.BOLD, fontSize);
					gameWonFontMetrics = offscreenGr.getFontMetrics(gameWonFont);

					if (fontSize < 12) {
						break;
					}
				}
				offscreenGr.setFont(gameWonFont);
				offscreenGr.setColor(Color.BLACK);
				// The black copy is drawn 2 px lower and to the right first, then the white copy
				// on top, giving a shadow.
				offscreenGr.drawString(wonStr, 25, 420);
				offscreenGr.setColor(Color.WHITE);
				offscreenGr.drawString(wonStr, 23, 418);
			}

			// Copies the finished buffer to the screen in one step.
			g.drawImage(offscreen, 0, 0, this);

		}

		private void paintBackgroundTexture(Graphics g) {
			g.setColor(backgroundColor);

			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	public class NewGameListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			newGame();
		}
	}

	public class UndoListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			model.undo();
		}

	}

	public class ClickDragListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Both the click and the motion listener are swapped, so the new manager gets every
			// event at once.
			table.removeMouseListener(mouseManager);
			table.removeMouseMotionListener(mouseManager);
			if (!menuItemClickToMove.getState()) {
				model.clickMode = false;
				mouseManager = new DragMouseManager();
			} else {
				model.clickMode = true;
				mouseManager = new ClickMouseManager();
			}
			table.addMouseListener(mouseManager);
			table.addMouseMotionListener(mouseManager);
		}

	}

	public class RulesListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// toFront brings an already open rules window forward.
			frameRules.setVisible(true);
			frameRules.toFront();
		}
	}

	public class LocaleListener implements ActionListener {

		Locale locale;

		public LocaleListener(Locale locale) {
			this.locale = locale;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			setLoc(locale);
		}

	}

	class RatingFinishedListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The three slider values are read before the rating frame is disposed.
			RatingData data = new RatingData(
					frameRating.panel.slider1.getValue(),
					frameRating.panel.slider2.getValue(),
					frameRating.panel.slider3.getValue());

			frameRating.dispose();

			// The rating data is logged before postLog is called.
			log.logRatingData(data);
			log.postLog();
			// The same teardown as the non-test path of exitGame.
			model = null;
			ClassicCard.images = null;
			dispose();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the "exit" command is handled; any other command is ignored.
		if (e.getActionCommand().equals("exit")) {
			exitGame();
		}
	}
}
