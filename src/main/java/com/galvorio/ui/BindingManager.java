/*
 * Keeps a key-value store of bound values and pushes them as text into widgets registered by key.
 * A widget whose key has no value gets an empty string. setBindings swaps in a new store, marks
 * the manager bound and calls refreshAll. refreshAll first replaces the pending and changes stores
 * with empty ones, then rewrites every widget's text.
 */
package com.galvorio.ui;

import java.util.ArrayList;
import java.util.HashMap;

public class BindingManager {
		private KeyValueStore values;
		private KeyValueStore pending;
		private KeyValueStore changes;
		private ArrayList list;
		private HashMap controls;
		private HashMap controlMap;
		private boolean bound;
		
		public BindingManager() {
			values = new KeyValueStore();
			pending = new KeyValueStore();
			changes = new KeyValueStore();
			list = new ArrayList();
			controls =  new HashMap();
			controlMap = new HashMap();
			bound = false;
		}
		
		public void refreshValues() {
			// Keys are copied into a list first; the casts expect String keys and Widget values.
			ArrayList valueList = new ArrayList (controls.keySet());
			for (int i=0; i<valueList.size(); i++) {
				String valueKey = (String) valueList.get(i);
				Widget control =  (Widget) (controls.get(valueKey));
				if (values.containsKey(valueKey)) {
					String value = values.get(valueKey);
					control.setText(value);
				} else {
					control.setText("");
				}
			}
		}
		
		public void setBindings(KeyValueStore bindings) {
			// Keeps the given store itself rather than a copy.
			values = bindings;
			this.bound = true;
			refreshAll();
		}
		
		public void refreshAll() {
			this.resetStores();
			this.refreshValues();
		}
		
		public void resetStores() {
			pending = new KeyValueStore();
			changes = new KeyValueStore();
		}
}
