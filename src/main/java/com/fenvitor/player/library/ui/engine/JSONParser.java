/*
 * Converts a nested JSON structure, given either as a map tree or as org.json objects, into a tree
 * of UIObject nodes holding one UIAttribute per key with a non-null value. Both overloads recurse:
 * nested objects become child UIObjects, and the handling of each array is chosen from its first
 * element (strings, integers or objects, plus nested string lists in the map form). Arrays that
 * are empty, start with null or an unhandled type, or filter down to nothing are left out of the
 * result. The map overload also expands "repeater" entries in object lists into repeated entries
 * of their content.
 */
package com.fenvitor.player.library.ui.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class used for parsing JSON objects
 */

public class JSONParser {

  /**
   * Parses a HashMap containing a hierarchical representation of a JSON
   * @param params the HashMap to parse
   * @return the corresponding UIObject representing the contents of the JSON 
   * object provided
   */
  
  public static UIObject parseJSON(Map<String, Object> params) {
    UIObject obj = new UIObject();
    Iterator<String> it = params.keySet().iterator();
    while (it.hasNext()) {
      String key = it.next();
      Object val = params.get(key);
      if (val != null) {
        if (val instanceof Map<?, ?>) {
          val = JSONParser.parseJSON((Map<String, Object>) val);
        } else if (val instanceof List<?>) {
          List<?> list = (List<?>) val;
          List<Object> destLst = null;
          // An empty list or a null first element leaves destLst null, so the key is dropped at
          // the check below.
          if (list.size() > 0 && list.get(0) != null) {
            if (list.get(0) instanceof String) {
              destLst = new ArrayList<Object>();
              populateStringList(list, destLst);
            } else if (list.get(0) instanceof Integer) {
              destLst = new ArrayList<Object>();
              for (int i = 0; i < list.size(); i++) {
                Integer number = (Integer) list.get(i);
                if (number != null)
                  destLst.add(number);
              }
            } else if (list.get(0) instanceof List<?>) {
              destLst = new ArrayList<Object>();
              for (int i = 0; i < list.size(); i++) {
                List<?> strLst = (ArrayList<?>) list.get(i);
                // Only inner lists whose first element is a String are kept; any other inner list
                // is skipped without an error.
                if (strLst != null && strLst.size() > 0 && strLst.get(0) instanceof String) {
                  List<String> p = new ArrayList<String>();
                  populateStringList(strLst, p);
                  destLst.add(p);
                }
              }
            } else if (list.get(0) instanceof Map<?, ?>) {
              destLst = new ArrayList<Object>();
              for (int i = 0; i < list.size(); i++) {
                Map<String, Object> node = (Map<String, Object>) list.get(i);
                if (node.get(UIObject.TYPENAME) != null && node.get(UIObject.TYPENAME).equals("repeater")) {
                  // a repeater expands into "count" copies of its "content" object
                  UIObject repeaterUIO = JSONParser.parseJSON(node);
                  UIAttribute contentAttr = repeaterUIO.getParamAttribute("content");
                  UIAttribute countAttr = repeaterUIO.getParamAttribute("count");
                  // A repeater with no "count" yields one entry; a count of zero or less adds
                  // nothing.
                  int count = 1;
                  if (countAttr != null) {
                    count = countAttr.getIntValue(1);
                  }
                  if (contentAttr != null && count > 0) {
                    if (contentAttr.getValue() != null) {
                      UIObject repeatedUIO = (UIObject) contentAttr.getValue();
                      for (int j = 0; j < count; j++) {
                        // The same UIObject instance is added count times, so with count 3 the
                        // list holds three references to one object and a change to it shows up in
                        // all three.
                        destLst.add(repeatedUIO);
                      }
                    }
                  }
                } else {
                  UIObject child = JSONParser.parseJSON(node);
                  if (child != null)
                    destLst.add(child);
                }
              }
            }
          }
          // A list that filtered down to nothing becomes null so no attribute is created for the
          // key.
          if (destLst != null && destLst.size() > 0) {
            val = destLst;
          } else {
            val = null;
          }
        }
      }
      if (val != null) {
        obj.addAttribute(new UIAttribute(key, val));
      }
    }
    return obj;
  }

  /**
   * Copies the non-null strings of list into destLst in order; the cast is unchecked, so list is
   * expected to hold only strings.
   */
  private static void populateStringList(List<?> list, List<? super String> destLst) {
    for (String s : (List<String>) list) {
      if (s != null) {
        destLst.add(s);
      }
    }
  }

  /**
   * Parses a JSONObject containing a hierarchical representation of a JSON
   * @param params the JSONObject to parse
   * @return the corresponding UIObject representing the contents of the JSON 
   * object provided
   */
  
  public static UIObject parseJSON(JSONObject params) {
    UIObject obj = new UIObject();
    Iterator<String> it = params.keys();
    while (it.hasNext()) {
      String key = it.next();
      Object val = null;
      try {
        // If get fails, val stays null and the key is skipped instead of aborting the whole parse.
        val = params.get(key);
      } catch (JSONException e1) {
        e1.printStackTrace();
      }
      if (val != null) {
        if (val instanceof JSONObject) {
          val = JSONParser.parseJSON((JSONObject) val);
        } else if (val instanceof JSONArray) {
          JSONArray list = (JSONArray) val;
          List<Object> destLst = null;
          if (list.length() > 0 && list.opt(0) != null) {
            if (list.opt(0) instanceof String) {
              destLst = new ArrayList<Object>();
              for (int i = 0; i < list.length(); i++) {
                String text = list.optString(i);
                if (text != null)
                  destLst.add(text);
              }
            } else if (list.opt(0) instanceof Integer || list.opt(0) instanceof Long) {
              destLst = new ArrayList<Object>();
              for (int i = 0; i < list.length(); i++) {
                // Integer.MAX_VALUE serves as the marker for elements that cannot be read as an
                // int, so [1, "x", 3] becomes [1, 3]; an element equal to Integer.MAX_VALUE is
                // also dropped, and Long values are narrowed to int.
                int number = list.optInt(i, Integer.MAX_VALUE);
                if (number != Integer.MAX_VALUE)
                  destLst.add(number);
              }
            } else if (list.opt(0) instanceof JSONObject) {
              destLst = new ArrayList<Object>();

              for (int i = 0; i < list.length(); i++) {
                UIObject child;
                try {
                  // getJSONObject throws for an element that is not an object; the exception is
                  // printed, that element is skipped and the loop goes on with the rest.
                  child = JSONParser.parseJSON(list.getJSONObject(i));
                  if (child != null)
                    destLst.add(child);
                } catch (JSONException e) {
                  e.printStackTrace();
                }

              }
            }
          }
          if (destLst != null && destLst.size() > 0) {
            val = destLst;
          } else {
            val = null;
          }
        }
      }
      if (val != null) {
        obj.addAttribute(new UIAttribute(key, val));
      }
    }
    return obj;
  }
}
