/*
 * Parses an XML stream with JDOM as soon as the parser is constructed and keeps only the root
 * element. The static helpers pass a null element through as null, so lookups can be nested, as in
 * getText(getChild(getChild(root, "a"), "b")). Such a chain returns null when any step is missing
 * instead of throwing.
 */
package cn.js.icode.common.file;

import java.io.InputStream;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XMLParser 
{
	private InputStream is = null;
	private Element root = null;
	
	public XMLParser(InputStream is) throws Exception
	{
		this.is = is;
		
		this.readDocument();
	}
	
	private void readDocument() throws Exception
	{		
		SAXBuilder sb = new SAXBuilder();
		// keep external entities and DTDs from being loaded
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		// Reads the whole stream now, so a malformed document makes the constructor throw.
		this.root = sb.build(this.is).getRootElement();
	}
	
	public Element getRootElement()
	{
		return this.root;
	}
	
	public static String getText(Element ele)
	{
		return ele != null ? ele.getText() : null;
	}

	public static String getAttributeValue(Element ele, String name)
	{
		return ele != null ? ele.getAttributeValue(name) : null;
	}
		
	public static Element getChild(Element ele, String childTag)
	{
		return ele != null ? ele.getChild(childTag) : null;
	}
	
	public static List<Element> getChildren(Element ele)
	{
		return ele != null ? ele.getChildren() : null;
	}
	
	public static List<Element> getChildren(Element ele, String childTag)
	{
		return ele != null ? ele.getChildren(childTag) : null;
	}
	
}
