/*
 * Holds three rating answers and writes them as a rating XML element, in the order like, hard,
 * fun, indented to sit inside a larger document.
 */
package m3w.lib;

/**
 * Entity class for Rating data.
 */
public class RatingData implements IXMLData {

	private int answer1;
	private int answer2;
	private int answer3;
	
	public RatingData(int a1, int a2, int a3) {
		answer1 = a1;
		answer2 = a2;
		answer3 = a3;
	}

	@Override
	public String toXMLString() {
		String str = "";
		str = str + "  <rating>\n";
		str = str + "    <like>" + answer1 + "</like>\n";
		str = str + "    <hard>" + answer2 + "</hard>\n";
		str = str + "    <fun>" + answer3 + "</fun>\n";
		str = str + "  </rating>\n";
		
		return str;
	}
}
