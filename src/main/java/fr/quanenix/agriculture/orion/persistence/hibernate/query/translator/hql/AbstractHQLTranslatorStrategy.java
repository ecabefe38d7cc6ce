/*
 * Shared base for the query-text strategies. It holds the provider that strategies use to find the
 * strategy for each nested fragment, and the string constants used when building clauses.
 * Subclasses implement performTranslation, and the final translate method wraps it to record the
 * fragment in the context.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategyProvider;
import fr.quanenix.agriculture.orion.query.QueryFragment;

public abstract class AbstractHQLTranslatorStrategy implements TranslatorStrategy {
	protected static final String FROM = " from ";
	protected static final String SELECT = "select ";
	protected static final String WHERE = " where ";
	protected static final String EMPTY_STRING = "";
	protected static final String DOT = ".";
	protected static final String QUOTE = "'";
	protected static final String COMMA = ",";
	public static final String OPENING_PARENTHESIS = "(";
	public static final String CLOSING_PARENTHESIS = ")";
	protected static final String PARAM_NAME_PREFIX = "p";
	
	/**
	 * Must be set, through the constructor or setter, before any translation that has nested
	 * fragments, since nested fragments are looked up through it.
	 */
	private TranslatorStrategyProvider translatorStrategyProvider;
	
	public AbstractHQLTranslatorStrategy(){
	}
	
	public AbstractHQLTranslatorStrategy(TranslatorStrategyProvider translatorStrategyProvider){
		this.translatorStrategyProvider=translatorStrategyProvider;
	}
	
	public TranslatorStrategyProvider getTranslatorStrategyProvider(){
		return translatorStrategyProvider;
	}
	
	public void setTranslatorStrategyProvider(TranslatorStrategyProvider translatorStrategy){
		this.translatorStrategyProvider=translatorStrategy;
	}
	public void savePreviousQueryInContext(QueryFragment queryFragment, TranslatorContext context){
		context.setPreviousQuery(queryFragment);
	}
	
	public abstract String performTranslation(QueryFragment queryFragment, TranslatorContext context) throws TranslationException;
	

	/**
	 * Requires the context's query to be set. It returns the fully qualified class name used as
	 * the entity name.
	 */
	protected String getBusinessClassName(TranslatorContext context){
		return context.getQuery().getClazz().getName();
	}
	/**
	 * The fragment is recorded after its own translation finishes, so nested translate calls made
	 * along the way are overwritten. When this call returns, the context's previous query is this
	 * fragment.
	 */
	public final Object translate(QueryFragment queryFragment, TranslatorContext context) throws TranslationException{
		String translatedObject=performTranslation(queryFragment, context);
		savePreviousQueryInContext(queryFragment,context);
		return translatedObject;
	}
}
