/*
 * Combo box model over Sprav entries that shows their names and tracks the chosen Sprav, so
 * callers can read or set the selection by id instead of by name.
 */
package com.quaranor.bgc.ui;

import com.quaranor.bgc.object.Sprav;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class SpravComboBoxModel extends AbstractListModel implements ComboBoxModel {
	private Object selectedItem = null;
	private List<Sprav> elements;
	private Sprav current = null;
	
	public SpravComboBoxModel(List<Sprav> ops) {
		elements = ops;
	}

	@Override
	public Object getElementAt(int i) {
		Sprav row =  elements.get(i);
		return row.getName();
	}

	@Override
	public int getSize() {
		return elements.size();
	}

	@Override
	public void setSelectedItem(Object newValue) {
		if (newValue == null) {
            // a null selection is ignored; the current item is kept
            return;
        }
		
		selectedItem = newValue;
		for(int i=0;i<elements.size();i++) {
			Sprav row = elements.get(i);
			// Names match case-insensitively and the first match wins; an unknown name keeps the
			// previous current.
			if(row.getName().equalsIgnoreCase((String) selectedItem)) {
				current = row;
				break;
			}
		}
		fireContentsChanged(this,-1,-1);
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}
	
	public Sprav getCurrent() {
		return current;
	}
	
	public Integer getCurrentId() {
		// Returns 0 when nothing has been chosen yet.
		if(current!=null)		
			return current.getId();
		else
			return 0;
	}
	
	/**
	 * Finds the entry by id, then selects it through its name so that listeners get the change
	 * event; an unknown id leaves the selection unchanged.
	 */
	public void setCurrent(Integer currentID) {
		for(int i=0;i<elements.size();i++) {
			Sprav row = elements.get(i);
			Integer id = row.getId();
			if(id.compareTo(currentID)==0) {
				setSelectedItem(row.getName());
				return;
			}
		}
	}

}
