package fr.quanenix.agriculture.orion.view.faces.standard.component.list;

/**
 * A possible value for the number of rows per page, with its 
 * selection state.
 */
public class RowsPerPage {
	
	/**
	 * No check is made on nbRows. Fields are package-visible and can also be set directly.
	 */
	int nbRows;
	boolean selected;

	public RowsPerPage( int p_nbRows, boolean p_selected ) {
		this.nbRows = p_nbRows;
		this.selected = p_selected;
	}

	public int getNbRows() {
		return nbRows;
	}

	public void setNbRows(int nbRows) {
		this.nbRows = nbRows;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}


}
