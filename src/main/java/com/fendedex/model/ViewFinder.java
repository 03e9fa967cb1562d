/*
 * Finds a view by id in an activity, dialog or view and casts it to whatever view type the caller
 * assigns, so a mismatched type fails with ClassCastException at that assignment.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

class ViewFinder {
	@SuppressWarnings("unchecked")
	public static final <T extends View> T findView(Activity activity,int id){
		return (T) activity.findViewById(id);
	}
	@SuppressWarnings("unchecked")
	public static final <T extends View> T findView(Dialog dialog,int id){
		return (T) dialog.findViewById(id);
	}
	@SuppressWarnings("unchecked")
	public static final <T extends View> T findView(View view,int id){
		return (T) view.findViewById(id);
	}
	
}
