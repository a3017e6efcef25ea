package m3w.lib;

/**
 * Interface for an object that can be transformed into a string 
 * (which is an XML element ready to be put into an XML document i.e.
 * it contains no special chars that are not allowed in an XML file).
 */
public interface IXMLData {
	/**
	 * The result must already be escaped and form one complete element.
	 */
	public String toXMLString();
}
