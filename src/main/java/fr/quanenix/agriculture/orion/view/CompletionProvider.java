package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.model.CompletionItem;

import java.util.List;

/**
 * To be implemented by graphical elements that are suitable for providing auto completion like auto complete, tree
 * mapper, etc...
 */
public interface CompletionProvider {

	/** @return a data structure designed to efficiently return known completions corresponding to a given pattern. */
	List<CompletionItem> getCompletionData();

	/**
	 * Called when the completion is started so to setup all the data which will be used by the completion engine,
	 * getCompletionData() will only be called after this method. The completion engine is dependent on the type of
	 * parameter value, therefore it is of the responsibility of the implementer to change it if needed.
	 * 
	 * @param parameter
	 *            transmitted parameter.
	 */
	void startCompletion(Object parameter);

	/**
	 * Called when the completion result is validated so to clean all data which have been set by <code>startCompletion
	 * </code>. Note that if the completion is canceled, this method will not be called.
	 * 
	 * @param parameter
	 *            transmitted parameter - see startCompletion().
	 */
	void endCompletion(Object parameter);
}
