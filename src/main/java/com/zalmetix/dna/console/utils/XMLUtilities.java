package com.zalmetix.dna.console.utils;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtilities {
	
	public static String getValueFromName(Node nNode, String elementName) {
      Node eElementNode = nNode;
      Element XMLElement = (Element) ((Element) eElementNode).getElementsByTagName(elementName).item(0);
      String strVal="";
      
      if(null!=XMLElement) {
    	  if(XMLElement.getChildNodes().getLength() >0)
    		return XMLElement.getChildNodes().item(0).getNodeValue();
      }
	  
      return strVal;
	}
	
	public static Document getDOCFromString(String XMLContent) throws Exception {		
		Document doc=null;
		
		if(!XMLContent.contains("<?"))
		{
			XMLContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + XMLContent.replace("<![CDATA[", "").replace("]]>", "");
		}
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		doc = dBuilder.parse(new ByteArrayInputStream(XMLContent.getBytes("UTF-8")));
		doc.getDocumentElement().normalize();
		
		return doc;
	}
}
