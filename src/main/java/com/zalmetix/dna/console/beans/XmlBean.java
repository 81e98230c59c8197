/*
 * Subclasses implement parse to read their own element and log to print their fields, and they
 * share the helpers here. readTextFromTag reads leaf elements, skip passes over unwanted subtrees,
 * and parseXML starts a parser on a string. readFromAssets loads a bundled asset file as text.
 */
package com.zalmetix.dna.console.beans;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.zalmetix.decatur.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/***
 * Base class for beans that are filled from XML with a pull parser.
 */
public abstract class XmlBean
{
    public abstract void log(int level);

    /**
     * Adds one tab per level, so level 2 prints two tabs before the message; zero or negative
     * levels add none.
     */
    protected void log(int level, String message)
    {
        String indent = "";
        for (int i=0; i<level; i++)
        {
            indent += "\t";
        }
        Log.d("XmlBean", indent + message);
    }

    public abstract void parse(XmlPullParser parser) throws XmlPullParserException, IOException;

    /**
     * Precondition: the parser is on the start tag named tagName. Afterwards it is on the matching
     * end tag, and require throws otherwise.
     */
    protected String readTextFromTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return value;
    }

    /**
     * An empty element such as an empty self-closing tag gives END_TAG on next and returns "";
     * after text, nextTag moves on to the end tag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element with all its children and leaves the parser on the matching end
     * tag. depth tracks nesting, so an element a holding one empty child b goes 1, 2, 1, 0. Each
     * call logs the tag name and dumps a stack trace, and calling it anywhere other than a start
     * tag throws IllegalStateException.
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Log.e("XmlBean", "Error parsing tag " + parser.getName());
        Thread.dumpStack();
        if (parser.getEventType() != XmlPullParser.START_TAG)
        {
            Log.e("XmlBean", "Wrong event type: " + parser.getEventType());
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0)
        {
            switch (parser.next())
            {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * With namespace processing off, getName returns names with any prefix as written. nextTag
     * leaves the parser on the root start tag, ready for a bean's parse.
     */
    protected static XmlPullParser parseXML(String xml) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        return parser;
    }

    /**
     * Any failure, such as a missing asset, is logged and returns "".
     */
    public static String readFromAssets(Context context, String filename) {
        AssetManager am = context.getAssets();
        String response = "";
        try {
            InputStream is = am.open(filename);
            response = convertStreamToString(is);
        } catch (Exception e) {
            Log.e(e);
        }
        return response;
    }

    /**
     * Reads line by line and ends each line with \n, so a file without a final newline gains one
     * and \r\n endings become \n; bytes are decoded with the default charset.
     */
    private static String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }
}
