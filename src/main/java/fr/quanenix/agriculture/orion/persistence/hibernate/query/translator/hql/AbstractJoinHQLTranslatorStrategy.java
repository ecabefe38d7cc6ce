/*
 * Renders a join fragment as the subclass's join keyword, an optional fetch keyword, the source
 * alias, a dot, the joined property, a space and the join alias. For example, with no source,
 * target alias "a", property "children" and alias "c", it produces keyword + " fetch " +
 * "a.children c". Nothing is inserted before the keyword, so the keyword text must carry its own
 * spacing.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.query.Join;
import fr.quanenix.agriculture.orion.query.QueryFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractJoinHQLTranslatorStrategy extends AbstractHQLTranslatorStrategy {
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractJoinHQLTranslatorStrategy.class);
	@Override
	public String performTranslation(QueryFragment queryFragment, TranslatorContext context) throws TranslationException {
		StringBuilder translatedObject=new StringBuilder("");
		Join join=(Join) queryFragment;
		
		translatedObject.append(getJoinKeyWord());
		if (join.isFetch()) {
			translatedObject.append(getFetchKeyWord());
		}
		translatedObject.append(computeFrom(join,context));
		translatedObject.append(".");
		translatedObject.append(join.getOn());
		translatedObject.append(" ");
		translatedObject.append(join.getAlias());
    LOGGER.debug("Translation {}", translatedObject.toString());
		return translatedObject.toString();
	}
	/**
	 * Includes surrounding spaces, because it sits between the join keyword and the source alias.
	 */
	protected Object getFetchKeyWord() {
		return " fetch ";
	}

	protected abstract String getJoinKeyWord();

	/**
	 * Retourne le premier composant de la chaine qui sera à joindre dans la table "from" de la HQL
	 */
	protected String computeFrom(Join join, TranslatorContext context) {
		if(join.getFrom()==null){
			return context.getTargetAlias();
		}else{
			return join.getFrom();
		}
		
	}
	
}
