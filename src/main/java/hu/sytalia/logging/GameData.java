/*
 * Collects one game's statistics and writes them as XML elements with no single root element. add
 * counts moves per log code in a map, undoLast takes one back from the most recent code, and the
 * public fields are set from outside before toXMLString writes seed, mode, timing, disturbance
 * type, win flag, foundation counts, both sets of response times, the non-zero move counts and the
 * raw log text.
 */
package hu.sytalia.logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import m3w.lib.IXMLData;

public class GameData implements IXMLData {
	private HashMap<Integer, Integer> gameData = new HashMap<Integer, Integer>();
	private int seed = -1;
	public String startTime = "";
	public long duration = -1;
	public Disturb.DisturbType disturbType;
	public String log;
	public ArrayList<Long> moveTimes = new ArrayList<Long>();
	public long averageResponse = -1;
	public long shortestResponse = -1;
	public long longestResponse = -1;
	public long averageResponse90 = -1;
	public long shortestResponse90 = -1;
	public long longestResponse90 = -1;
	public int clubsInFoundations = 0;
	public int heartsInFoundations = 0;
	public int spadesInFoundations = 0;
	public int diamondsInFoundations = 0;
	public boolean clickMode = false;

	/**
	 * Starts at -1, so undoLast needs at least one add first; otherwise the map has no entry to
	 * decrement. Repeated undoLast calls keep decrementing the same code and can push it below
	 * zero.
	 */
	int lastCode = -1;
	
	public GameData(int seed) {
		this.seed = seed;
	}
	
	public void add(final int code) {
		if(!gameData.containsKey(code)) {
			gameData.put(code, 0);
		}
		// Calling add(5) twice leaves the entry for 5 at 2 and lastCode at 5.
		gameData.put(code,  gameData.get(code) + 1);
		lastCode = code;
	}

	public void undoLast() {
		gameData.put(lastCode, gameData.get(lastCode) - 1);
	}
	
	@Override
	public String toXMLString() {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<seed>" + seed + "</seed>\n");
		xmlString.append("<mode>" + (clickMode ? "click" : "drag") + "</mode>\n");
		xmlString.append("<startTime>" + startTime + "</startTime>\n");
		xmlString.append("<duration>" + duration + "</duration>\n");
		// The won element that follows only checks that LogCodes.GAME_WON was ever added; after
		// undoLast its count is 0 but the key remains, so it still reads true.
		xmlString.append("<disturbType>" + disturbType + "</disturbType>\n");
		// 306: a megnyert játék kódja
		xmlString.append("<won>" + (gameData.containsKey(LogCodes.GAME_WON) ? "true" : "false") + "</won>\n");
		
		xmlString.append("<statistics>\n");
		
		xmlString.append("  <foundationsInTheEnd>\n");
		xmlString.append("    <clubs>" + clubsInFoundations + "</clubs>\n");
		xmlString.append("    <diamonds>" + diamondsInFoundations + "</diamonds>\n");
		xmlString.append("    <hearts>" + heartsInFoundations + "</hearts>\n");
		xmlString.append("    <spades>" + spadesInFoundations + "</spades>\n");
		xmlString.append("  </foundationsInTheEnd>\n");
		
		xmlString.append("  <responseTimes>\n");
		xmlString.append("    <average>" + averageResponse + "</average>\n");
		xmlString.append("    <shortest>" + shortestResponse + "</shortest>\n");
		xmlString.append("    <longest>" + longestResponse + "</longest>\n");
		xmlString.append("  </responseTimes>\n");
		xmlString.append("  <response90Times>\n");
		xmlString.append("    <average>" + averageResponse90 + "</average>\n");
		xmlString.append("    <shortest>" + shortestResponse90 + "</shortest>\n");
		xmlString.append("    <longest>" + longestResponse90 + "</longest>\n");
		xmlString.append("  </response90Times>\n");
		// Codes whose count fell back to 0 are skipped; entries come out in HashMap order, not
		// sorted by code.
		Iterator<Map.Entry<Integer, Integer>> iterator = gameData.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<Integer, Integer> entry = iterator.next();
			if(entry.getValue() != 0) {
				xmlString.append("\t<numberOfMoves id=\"" + entry.getKey() + "\">");
				xmlString.append(entry.getValue());
				xmlString.append("</numberOfMoves>\n");
			}
		}
		xmlString.append("</statistics>\n");
		xmlString.append("<log>\n");
		// A log that was never set is written as the text null.
		xmlString.append(log);
		xmlString.append("</log>\n");
		return xmlString.toString();
	}

}
