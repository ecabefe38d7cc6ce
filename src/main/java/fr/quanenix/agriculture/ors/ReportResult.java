/*
 * Serializable holder of one named output file's bytes.
 */
package fr.quanenix.agriculture.ors;

import java.io.Serializable;

public final class ReportResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public byte[] data;
	
	public String toString()
	{
	    
	    return "ReportResult : " + name ;
	}
	
	/**
	 * Rounds up to thousands of bytes: 1001 gives 2, zero gives 0.
	 */
	public long getSize(){
		return (data.length + 999) / 1000;
	}
}
