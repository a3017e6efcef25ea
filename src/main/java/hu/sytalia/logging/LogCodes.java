/*
 * Integer codes that Log uses to tag events, grouped by hundreds: 106 for logging start, 2xx valid
 * plays, 3xx game events, 4xx invalid drops, 5xx auto plays and 6xx invalid clicks. Log chooses an
 * entry's element name and whether it is timed from these ranges, so a new code's range decides
 * how it is logged.
 */
package hu.sytalia.logging;

public class LogCodes {
    public final static int STARTED_LOGGING = 106;
    
    //valid plays
    public final static int VALID_PLAY_TO_TABLEAU = 201;
    public final static int VALID_PLAY_TO_RESERVE = 202;
    public final static int VALID_PLAY_TO_FOUNDATIONS = 203;
    /**
     * 205 and 206 count as valid moves yet replace the previous entry in Log.addToLog.
     */
    public final static int VALID_PLAY_DOUBLE_RES = 205;
    public final static int VALID_PLAY_DOUBLE_FOUND = 206;
    
    //misc
    public final static int NEW_GAME = 301;
    public final static int RESTART_GAME = 304;
    public final static int CLOSING_GAME = 305;
    public final static int GAME_WON = 306;
    public final static int UNDO = 307;
    
    //single invalid plays
    public final static int INVALID_PLAY = 401;
    public final static int INVALID_PLAY_DOUBLECLICK = 402;
    public final static int INVALID_PLAY_NOT_ON_CARD = 406;
    public final static int INVALID_PLAY_SAME_PLACE = 407;
    public final static int INVALID_PLAY_NOT_ENOUGH_FREE = 408;
    
    //auto plays
    public final static int AUTOPLAY_FROM_TABLEAU = 501;
    /**
     * Auto plays fall outside every timed range, so Log writes them as info entries without a move
     * time.
     */
    public final static int AUTOPLAY_FROM_RESERVE = 502;
            
    //invalid clicks
    public final static int INVALID_CLICK_NOT_ON_CARD =601;
    /**
     * Though named as plays, 602 to 606 sit in the click range and are written as click elements.
     */
    public final static int INVALID_PLAY_FROM_EMPTY_RES =602;
    public final static int INVALID_PLAY_FROM_FOUNDATIONS = 603;
    public final static int INVALID_PLAY_DOUBLE_ON_FOUND = 604;
    public final static int INVALID_PLAY_INVALID_BELOW = 605;
    public final static int INVALID_PLAY_DOUBLE_ON_STACK = 606;
    
    /**
     * True only for 200 to 299, e.g. 205 gives true and 301 gives false.
     */
    public static boolean isValidMove(int i) {
        if (i>=200 && i<300) return true;
        
        return false;
    }
}
