/*
 * Records FreeCell game events as one-line XML-like entries, keeps timing and foundation
 * statistics for each game, and builds one XML text covering every game played. Each addToLog call
 * formats an entry from a log code, a bundle text and an optional description, then pushes it onto
 * this stack and onto fullLog; push also queues valid moves with a board snapshot. A NEW_GAME code
 * opens a GameData record, and newGame, gameWon or postLog fold the finished game into
 * logOfAllGames. postLog should come last, since it hands the whole text to the DataSaver in
 * framework mode or writes it to a local file.
 */
package hu.sytalia.logging;

import hu.sytalia.FreeCell.FoundationStack;
import hu.sytalia.FreeCell.FreeCell;
import hu.sytalia.card.Suit;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.PropertyResourceBundle;
import java.util.Queue;
import java.util.Stack;

import m3w.lib.DataSaver;
import m3w.lib.RatingData;

/**
 * The inherited stack holds the current game's entries only; it is cleared each time a game is
 * folded into logOfAllGames.
 */
public final class Log extends Stack<String>{
    
    /**
     * Mirrors the entries of this stack and is replaced by a fresh stack when a game is folded.
     */
    public Stack<String> fullLog;
    /**
     * Static, so every Log instance shares it; it is created only when framework is true, and only
     * the framework branches use it.
     */
    public static DataSaver dataSaver;
    public boolean framework;
    private PropertyResourceBundle logStrings;
    
    /**
     * Replaced in the constructor by a FreeCellLogQueue, so this initial list is never used.
     */
    private Queue<LogEntry> queue = new LinkedList<LogEntry>();
    
    long startTime;
    /**
     * Moves to the current time on every timed entry, so each move time is the gap since the
     * previous timed entry, or since game start for the first one.
     */
    long lastMoveTime;
    
    /**
     * Null before the first NEW_GAME and after a game is folded; addToLog dereferences it, so a
     * NEW_GAME entry must come before any other code.
     */
    private GameData gameData;
    
    private Disturb.DisturbType disturbType;
    
    private StringBuffer logOfAllGames;
    
    private FreeCell.Model model;
    
    public Log(FreeCell.Model model, boolean framework) {
        this.queue = new FreeCellLogQueue(model, this);
        this.model = model;
        this.framework = framework;
        logOfAllGames = new StringBuffer();
        if (framework) dataSaver = new DataSaver("FreeCell");
        fullLog = new Stack<String>();
        // Keys in this bundle are log codes written in decimal, looked up for every entry's info
        // attribute.
        logStrings = (PropertyResourceBundle)(PropertyResourceBundle.getBundle("hu.sytalia.logging.freecell_logcodes"));
        
    }
    
    public void setDisturbType(Disturb.DisturbType disturbType) {
        this.disturbType = disturbType;
    }
    
    /**
     * Copies the entry text, duration, click mode and response statistics into gameData, appends
     * its XML to logOfAllGames, then resets the per-game stacks.
     */
    private void addThisGameToAllGames() {
        if (gameData == null ) return;

        // Must be read before clear() below empties this stack.
        gameData.log = this.toString();
        
        gameData.duration = new Date().getTime()-startTime;
        gameData.clickMode = model.clickMode;
        for (int i=0;i<model.foundationStacks.length;i++) {
            FoundationStack foundation = model.foundationStacks[i];
            
            if (foundation == null || foundation.isEmpty()) continue;
            
            // The suit comes from the bottom card, so each foundation's size is credited to that
            // suit.
            Suit suit = foundation.elementAt(0).getSuit();
            if (suit == Suit.CLUB) gameData.clubsInFoundations = foundation.size();
            else if (suit == Suit.DIAMOND) gameData.diamondsInFoundations = foundation.size();
            else if (suit == Suit.HEART) gameData.heartsInFoundations = foundation.size();
            else if (suit == Suit.SPADE) gameData.spadesInFoundations = foundation.size();
        }
        
        long sumOfTimes = 0, min = -1, max=-1;
        // With no move times, min and max stay -1 and the average is set to 0.
        if (gameData.moveTimes.size() > 0) min = max = gameData.moveTimes.get(0);
        for(int i=0; i<gameData.moveTimes.size(); i++) {
            long l = gameData.moveTimes.get(i);
            sumOfTimes+=l;
            min = (l<min)?l:min;
            max = (l>max)?l:max;
        }
        if (gameData.moveTimes.isEmpty()) gameData.averageResponse = 0; else gameData.averageResponse = sumOfTimes / gameData.moveTimes.size();
        gameData.shortestResponse = min;
        gameData.longestResponse = max;
        
        // statistics over the fastest 90% of the moves
        Collections.sort(gameData.moveTimes);
        sumOfTimes = 0; min=-1; max=-1;
        // For 10 moves this is round(9.0) = 9, the nine fastest; for 1 move round(0.9) = 1; for 0
        // moves it is 0 and the average is 0.
        long sliced90 = Math.round(gameData.moveTimes.size()*0.9);
        // The list is sorted ascending, so the 90% minimum equals the overall minimum and the
        // maximum is the last of the kept entries.
        if (gameData.moveTimes.size() >0) min = max = gameData.moveTimes.get(0);
        for(int i=0; i<sliced90; i++) {
            long l = gameData.moveTimes.get(i);
            sumOfTimes+=l;
            min = (l<min)?l:min;
            max = (l>max)?l:max;
        }
        
        if (sliced90 == 0) gameData.averageResponse90 = 0; else gameData.averageResponse90 = sumOfTimes / sliced90;
        gameData.shortestResponse90 = min;
        gameData.longestResponse90 = max;
        
        fullLog = new Stack<String>();
        
        clear();
        
        logOfAllGames.append("<game>\n");
        logOfAllGames.append(gameData.toXMLString());
                
        logOfAllGames.append("</game>\n");
        // Folded once: a later newGame or postLog does not add this game again.
        gameData = null;
    }

    private void newGame (String descr) {
        if (gameData != null) {
            addThisGameToAllGames();
        }
        
        // The seed is the text after the last space, e.g. "Game 1234" gives 1234; a description
        // with no space or a non-numeric tail throws.
        int seed = Integer.parseInt(descr.substring(descr.lastIndexOf(' ')).trim());
        gameData = new GameData(seed);
        gameData.disturbType = disturbType;
        
        startTime = new Date().getTime();
        // The first move's time is measured from game start.
        lastMoveTime = startTime;
        
        gameData.startTime = Long.toString(startTime);
    }
    
    public String push(int logCode) {
        return push(logCode, null);
    }
    
    /**
     * Writes the entry at once; a valid move is also queued with the board after it, for the
     * queue's checker to analyse.
     */
    public String push(int logCode, String descr) {
        addToLog(logCode, descr);
        if (LogCodes.isValidMove(logCode)) {
            queue.add(new LogEntry(logCode, descr, model.boardToString()));
        }
        // Always returns an empty string; the formatted entry is only returned by addToLog.
        return ("");
    }
    
    public String addToLog (int logCode ) {
        return addToLog(logCode, null);
    }
    
    public String addToLog (int logCode, String descr) {
        
        // Starting a new game first folds any unfinished one into logOfAllGames.
        if (logCode == LogCodes.NEW_GAME) {
            newGame(descr);
        }
        
        // these codes replace the previously logged entry
        if (logCode == LogCodes.INVALID_PLAY_DOUBLECLICK || logCode == LogCodes.INVALID_PLAY_DOUBLE_ON_FOUND || logCode == LogCodes.INVALID_PLAY_DOUBLE_ON_STACK || logCode == LogCodes.VALID_PLAY_DOUBLE_FOUND || logCode == LogCodes.VALID_PLAY_DOUBLE_RES) {
            // These codes need a previous entry to remove; they also skip the timing branch, so a
            // replaced entry adds no move time.
            super.pop();
            fullLog.pop();
            if (gameData != null) {
                gameData.undoLast();
            }
        }
        
        else if (logCode >= 200 && logCode < 300 || logCode >= 400 && logCode < 500 || logCode >= 600 && logCode < 700) {
            long now = new Date().getTime();
            long moveTime = now-lastMoveTime;
            lastMoveTime = now;
            gameData.moveTimes.add(moveTime);
        }
        
        gameData.add(logCode);
        
        StringBuffer msgToLog = new StringBuffer();
        
        // Valid plays and misplaced drops put descr in a step attribute; clicks and other codes
        // use description.
        if (logCode >= 200 && logCode < 300) { //valid play
            msgToLog.append("<valid time=\"");
            msgToLog.append(new Date().getTime());
            msgToLog.append("\" id=\"");
            msgToLog.append(logCode);
            msgToLog.append("\" info=\"");
            // getString throws MissingResourceException for a code that has no key in the bundle.
            msgToLog.append(logStrings.getString(String.valueOf(logCode))); 
            msgToLog.append("\"");
            
            if (descr!=null) {
                msgToLog.append(" step=\"");
                msgToLog.append(descr);
                msgToLog.append("\"");
            }
            msgToLog.append(" />");
        }
        else if (logCode >= 400 && logCode < 500) { //misplaced drop
            msgToLog.append("<misplaced time=\"");
            msgToLog.append(new Date().getTime());
            msgToLog.append("\" id=\"");
            msgToLog.append(logCode);
            msgToLog.append("\" info=\"");
            msgToLog.append(logStrings.getString(String.valueOf(logCode)));
            msgToLog.append("\"");
            
            if (descr!=null) {
                msgToLog.append(" step=\"");
                msgToLog.append(descr);
                msgToLog.append("\"");
            }
            msgToLog.append(" />");
        }
        else if (logCode >= 600 && logCode < 700) { //invalid click
            msgToLog.append("<click time=\"");
            msgToLog.append(new Date().getTime());
            msgToLog.append("\" id=\"");
            msgToLog.append(logCode);
            msgToLog.append("\" info=\"");
            msgToLog.append(logStrings.getString(String.valueOf(logCode)));
            msgToLog.append("\"");
            
            if (descr!=null) {
                msgToLog.append(" description=\"");
                msgToLog.append(descr);
                msgToLog.append("\"");
            }
            msgToLog.append(" />");
        }
        else {
            msgToLog.append("<info time=\"");
            msgToLog.append(new Date().getTime());
            msgToLog.append("\" id=\"");
            msgToLog.append(logCode);
            msgToLog.append("\" info=\"");
            msgToLog.append(logStrings.getString(String.valueOf(logCode)));
            msgToLog.append("\"");
            
            if (descr!=null) {
                msgToLog.append(" description=\"");
                msgToLog.append(descr);
                msgToLog.append("\"");
            }
            msgToLog.append(" />");
        }
        
        // Every entry is also echoed to standard output.
        System.out.println(msgToLog);
        super.addElement(msgToLog.toString());
        fullLog.addElement(msgToLog.toString());
        
        return msgToLog.toString();
    }


    @Override
    public String toString () {
        // An empty stack yields an empty string; otherwise each entry is followed by a newline.
        String str = "";
        if (this.size()==0) return str;
        for (int i=0;i< this.size();i++) {
            str= str +elementAt(i)+"\n";
        }
        return str;
    }
    
    /**
     * Prints newest first and empties this stack, leaving fullLog untouched.
     */
    public void printLog() {
        while (!this.isEmpty()) {
            System.out.println(this.pop());
        }
    }

    /**
     * Folding here sets gameData to null, so a later postLog does not add the game twice.
     */
    public void gameWon() {
        if (gameData != null) {
            addThisGameToAllGames();
        }
    }
    
    public void postLog() {
        
        if (gameData != null) {
            addThisGameToAllGames();
        }
        
        if (framework)
        {
            dataSaver.saveStringData(logOfAllGames.toString());
            dataSaver.finish();
        }
        else {
            try{
            // Writes log.m3w relative to the working directory, replacing any earlier file.
            BufferedWriter bw = new BufferedWriter(new FileWriter("log.m3w"));

            bw.write("<m3wlog>\n" + logOfAllGames.toString() + "\n</m3wlog>");
            bw.close();
            }
            catch (Exception ex) {
                // Write failures are only printed; the accumulated text is not written elsewhere.
                System.out.println("Error writing file: "+ex);
            }
            
        }
        
    }
    
    /**
     * Does nothing unless framework is true.
     */
    public void logRatingData (RatingData ratingData) {
        if (framework)
        {
            dataSaver.saveXMLData(ratingData);
        }
    }
}
