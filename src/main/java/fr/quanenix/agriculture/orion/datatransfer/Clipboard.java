package fr.quanenix.agriculture.orion.datatransfer;

import fr.quanenix.agriculture.o2.transaction.Transactional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

/**
 * Mechanic to exchange data as transfer object between the business layer 
 * & the presentation layer
 * 
 */
public class Clipboard 
{
	/**
	 * Internal stack of transfers objects
	 */
	private Stack transfers = new Stack();
	
	/**
	 * Constructor
	 */
	public Clipboard() 
	{}
	
	/**
	 * Puts a transfer object in the clipboard
	 * 
	 * @param transfer the transfer object to put
	 */
	@Transactional
	public void addTransfer(Transfer transfer)
	{
		this.transfers.push(transfer);
	}
	
	/**
	 * Empties the clipboard
	 */
	@Transactional
	public void clear()
	{
		this.transfers.clear();
	}
	
	/**
	 * Gets the transfer objecsts contained in the clipboard
	 * 
	 * @return the transfer objects
	 */
	public Collection getTransfers()
	{
		// Returns the live stack, not a copy, so changes made by callers alter the clipboard.
		return this.transfers;
	}
	
	/**
	 * Puts a collection of transfer objects in the clipboard
	 * 
	 * @param transferables the collection of transfer objects to put
	 */
	@Transactional
	public void addTransfers(Collection transferables)
	{
		// Elements are pushed in the collection's iteration order, so the last one ends on top.
		this.transfers.addAll(transferables);
	}
	
	/**
	 * Gets the contents of the transfer contents in the clipboard
	 * 
	 * @return the contents of the transfer objects contained in the clipboard
	 */
	@Transactional
	public Collection toDatas()
	{
		Collection datas = new ArrayList();
		// Stack iteration starts at the bottom, so the result lists transfers oldest first; an
		// empty clipboard gives an empty list.
		for(Iterator iterator = transfers.iterator(); iterator.hasNext(); )
		{
			Transfer transfer = (Transfer) iterator.next();
			datas.add(transfer.getDatas());
		}
		return datas;
	}

}
