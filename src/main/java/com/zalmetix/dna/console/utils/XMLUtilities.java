/*
 * Parses XML text into a DOM Document and reads the text of the first descendant element with a
 * given tag name.
 */
package com.zalmetix.dna.console.utils;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtilities {
	
	/**
	 * Casts node to Element, so a non-element node throws ClassCastException. Returns the first
	 * child's value of the first match, or "" when there is no match or no child.
	 */
	public static String getValueFromName(Node node, String elementName) {
      Node element = ((Element) node).getElementsByTagName(elementName).item(0);
      
      if(null!=element) {
    	  if(element.getChildNodes().getLength() >0)
    		return element.getChildNodes().item(0).getNodeValue();
      }
	  
      return "";
	}
	
	public static Document getDOCFromString(String xmlContent) throws Exception {		
		Document doc=null;
		
		// Only text with no "<?" anywhere gets a declaration prepended and its CDATA markers
		// removed, so "<a><![CDATA[x]]></a>" becomes "<?xml ...?><a>x</a>".
		if(!xmlContent.contains("<?"))
		{
			xmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + xmlContent.replace("<![CDATA[", "").replace("]]>", "");
		}
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Disabling external entities stops the parse from loading outside resources; if the
		// parser does not support these features, parsing goes ahead without them.
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		// Encodes as UTF-8 to match the prepended declaration.
		doc = dBuilder.parse(new ByteArrayInputStream(xmlContent.getBytes("UTF-8")));
		// Merges adjacent text nodes, so getValueFromName's first child holds the element's whole
		// text.
		doc.getDocumentElement().normalize();
		
		return doc;
	}
}
