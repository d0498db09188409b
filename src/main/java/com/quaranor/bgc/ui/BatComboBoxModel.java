/*
 * Combo box model over a list of BatInfo entries: it shows each entry's name and maps the chosen
 * name back to its BatInfo, which getCurrent returns.
 */
package com.quaranor.bgc.ui;

import com.quaranor.bgc.object.BatInfo;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class BatComboBoxModel extends AbstractListModel implements ComboBoxModel {
	private Object selectedItem = null;
	private List<BatInfo> elements;
	private BatInfo current = null;
	
	public BatComboBoxModel(List<BatInfo> ops) {
		// The given list is kept as is, so later changes to it show in the combo box.
		elements = ops;
	}

	@Override
	public Object getElementAt(int i) {
		BatInfo row =  elements.get(i);
		return row.name;
	}

	@Override
	public int getSize() {
		return elements.size();
	}

	@Override
	public void setSelectedItem(Object newValue) {
		// A null choice clears current but leaves selectedItem as it was.
		if (newValue == null) {
            current = null;
            return;
        }
		
		selectedItem = newValue;
		for(int i=0;i<elements.size();i++)
		{
			BatInfo bat = elements.get(i);
			// Names match case-insensitively, and the value must be a String; if nothing matches,
			// current keeps its previous entry.
			if(bat.name.equalsIgnoreCase((String) selectedItem)) {
				current = bat;
				break;
			}
		}
		fireContentsChanged(this,-1,-1);
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}
	
	public BatInfo getCurrent() {
		return current;
	}

}
