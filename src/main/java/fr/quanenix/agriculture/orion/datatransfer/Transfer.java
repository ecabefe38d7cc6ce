package fr.quanenix.agriculture.orion.datatransfer;

/**
 * Objet to manage the proxy between business layer and presentation layer
 * throught the clipboard.<br>
 * It is kind of like an envelope keeping data to be send and indicating some useful 
 * informations for keeping datas from borrowing the same road.
 */
public class Transfer 
{
	/** Transfer kind value constants **/ 
	public static final String COPY = "copy";
	/**
	 * The type is a plain String; nothing here checks it against COPY or CUT.
	 */
	public static final String CUT = "cut";
	
	/**
	 * Transfer kind contains the Transfer.COPY or Transfer CUT value
	 */
	private String type;
	
	/**
	 *  Contents of the transfer, it's the core of the envelope.
	 */
	private Object datas;
	
	/**
	 *  Owner of the object is the object where the transfer object is sent from.
	 */
	private Object owner;
	
	/**
	 * Getter for the contents of the object to transfer 
	 * @return the objects to transfer
	 */
	public Object getDatas() {
		return datas;
	}
	
	/**
	 * Setter for the contents of the object to transfer
	 * @param datas the datas to transfer
	 */
	public void setDatas(Object datas) {
		this.datas = datas;
	}
	
	/**
	 * Getter for the transfer type (COPY or CUT)
	 * @return the transfer type
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Setter for the transfer type (COPY or CUT)
	 * @param type the transfer type
	 */
	public void setType(String type) {
		// Accepts any string, null included; only COPY and CUT are defined as constants.
		this.type = type;
	}
	
	/**
	 * Gives the transfer type followed by the datas as a string
	 * @return a string representing the datas kept as a transfer object
	 */
	public String toString()
	{
		String out = "";
		// Null parts print as "null", e.g. type "copy" with null datas gives "copy null".
		out += getType() + " " + getDatas();
		return out;
	}

	/**
	 * Getter for the owner of the contents
	 * @return owner of the transfer contents, that is to say the object where the transfer object comes from.
	 */
	public Object getOwner() {
		return owner;
	}

	/**
	 * Setter for the owner of the contents
	 *  @param owner of the transfer contents, that is to say the object where the transfer object comes from.
	 */
	public void setOwner(Object owner) {
		this.owner = owner;
	}	
}
