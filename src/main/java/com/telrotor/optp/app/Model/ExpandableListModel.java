/*
 * Holds checkboxes grouped by position, where the outer list index is the group position. disable
 * and enable change the state of every box in one group. Each method swallows all exceptions, so
 * an unknown group index or a null entry makes the call do nothing from that point on.
 */
package com.telrotor.optp.app.Model;

import android.widget.CheckBox;

import java.util.ArrayList;

public class ExpandableListModel
{
    public ArrayList<ArrayList<CheckBox>> children = new ArrayList<>();


    /**
     * Example: with a group of "Small", "Medium" and "Large", disable(0, "Medium") checks Medium
     * and disables the other two. Medium keeps whatever enabled state it had, and every box whose
     * text matches is checked.
     */
    public void disable(int groupPosition, String text) {
        try{
            for(int i=0;i<children.get(groupPosition).size();i++) {
                if(!children.get(groupPosition).get(i).getText().toString().equals(text)) {
                    children.get(groupPosition).get(i).setEnabled(false);
                }
                else {
                    children.get(groupPosition).get(i).setChecked(true);
                }
            }
        }catch(Exception e){}
    }

    /**
     * Re-enables every box in the group but leaves their checked state unchanged.
     */
    public void enable(int groupPosition) {
        try{
            for(int i=0;i<children.get(groupPosition).size();i++) {
                children.get(groupPosition).get(i).setEnabled(true);
            }
        }catch(Exception e){}
    }
}
