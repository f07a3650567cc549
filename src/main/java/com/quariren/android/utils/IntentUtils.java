/*
 * Copies or moves an intent's action, data and extras into another intent; moveIntent copies
 * first, then clears the source's data and extras but keeps its action.
 */
package com.quariren.android.utils;

import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {
	
	public static void copyIntent(Intent src, Intent dest) {
		if (src == null || dest == null) {
			return;
		}
		
		try {
			String action = src.getAction();				
			dest.setData(src.getData());
			dest.setAction(action);
			
			if(src.getExtras() != null) {
				// putExtras merges into dest's existing extras, overwriting equal keys.
				dest.putExtras(src.getExtras());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void moveIntent(Intent src, Intent dest) {
		if (src == null || dest == null) {
			return;
		}
		
		try {
			copyIntent(src, dest);
			
			src.setData(null);
			src.replaceExtras((Bundle)null);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
