/*
 * Walks an XML stream event by event and returns the text of the last element named "contect", or
 * null if there is none; the stream is not closed here.
 */
package com.zensavo.util;

import android.util.Log;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlService
{  
     public String readXml(InputStream inputStream,String inputEncoding) throws Exception {              
                 Log.i("readxml", "begin");
                 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();                    
                 XmlPullParser parser = factory.newPullParser();                    
                 // If the encoding is null, the parser works it out from the document itself.
                 parser.setInput(inputStream,inputEncoding);                    
                int eventType = parser.getEventType(); 
                // Each later match overwrites this value, so the last one wins.
                String content=null;
                       while (eventType != XmlPullParser.END_DOCUMENT){                       
                               switch (eventType){                           
                                case XmlPullParser.START_TAG:
                                	// The name match is exact and case-sensitive.
                                	if("contect".equals(parser.getName()))
                                	  {
                                		// nextText leaves the parser on the matching end tag, so
                                		// the next() below moves past it.
                                		content=parser.nextText();
                                		Log.i("content", content);
                                	  }
                                break;
                                default:
                                break;                          
                                }                           
                                eventType = parser.next();                       
                                 }
                       return content;
    }
}
