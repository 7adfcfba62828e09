/*
 * Holds one form field's definition: its name, title, required, search and popup flags, its popup
 * button, and a list of tag/value choices with a selected index. addChoices fills the choices from
 * a JSON array, sorts them by tag, can put a "No … required" entry first, and picks the initial
 * selection.
 */
package com.brarerex.BrareRex;

import com.norledex.net.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class InfoField
{
    String name;
    String title;
    ArrayList<TagValue> choices = new ArrayList<TagValue>();
    /**
     * Index into choices, or -1 for no selection.
     */
    int selection;
    int required;
    int hassearch;
    int ispopup;
    PopupButton popup;
    
    /**
     * Each child must carry both named fields, with an integer in the value field, or parsing
     * throws; choices are appended to, never cleared.
     */
    public void addChoices(JSONObject choicesfield, String noconsolation, String tagName, String valueName, int defaultchoice, int optional)
    {
        int i;
    	for (i=0; i<choicesfield.children.size(); ++i)
        {
            JSONObject child = choicesfield.children.get(i);
            JSONObject tagfield = child.copyField(tagName);
            JSONObject valuefield = child.copyField(valueName);
            TagValue tagvalue = new TagValue();
            tagvalue.tag = tagfield.value;
            tagvalue.value = Integer.parseInt(valuefield.value);
            choices.add(tagvalue);
        }
        // Sorts by tag with case-sensitive String.compareTo, so "Zeta" sorts before "alpha".
        Collections.sort(choices, new Comparator<TagValue>()
        {
        	@Override
        	public int compare(TagValue tv1, TagValue tv2)
	        {
	        	return tv1.tag.compareTo(tv2.tag);
	        }
        });
        // Inserted after sorting so it stays first, with value 0; for example, noconsolation "X"
        // gives "No X required".
        if (optional != 0)
        {
        	TagValue option = new TagValue();
        	option.tag = "No "+noconsolation+" required";
        	option.value = 0;
        	choices.add(0, option);
        }

        // The search also covers the inserted entry, so with optional set a defaultchoice of 0
        // matches it; if nothing matches, selection keeps its previous value.
        if (defaultchoice != -1)
        {
            // The last matching choice wins
            for (i 	= 0; i < choices.size(); ++i)
            {
            	TagValue tagvalue = choices.get(i);
	            if (tagvalue.value == defaultchoice)
	            {
	                selection = i;
	            }
	        }
        }
        else if (choicesfield.children.size() == 1)
            selection = 0;
        else
        	selection = -1;
    }
}
