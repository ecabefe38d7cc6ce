/*
 * Mutable state carried through one translation: the target alias, the named parameters gathered
 * so far, a counter for generating parameter names, the query being translated and the last
 * fragment translated. Strategies read and write it as they recurse, so one instance should serve
 * one translation at a time. The primary key lookup depends on the query being set first.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.conf.ClassMapping;
import fr.quanenix.agriculture.orion.persistence.conf.Identifier;
import fr.quanenix.agriculture.orion.query.AbstractBaseQuery;
import fr.quanenix.agriculture.orion.query.QueryFragment;

import java.util.HashMap;
import java.util.Map;

public class TranslatorContext {

  @Inject
  private PersistenceServiceFactory persistenceServiceFactory;

  private PersistenceService persistenceService;

  private String targetAlias;
  /**
   * Named parameter values collected during translation; putParameter overwrites a value already
   * stored under the same name.
   */
  private Map<String, Object> parameters = new HashMap<String, Object>();
  /**
   * Starts at zero and only moves through setParameterSeq, incrementParameterSeq or reset.
   */
  private int parameterSeq = 0;
  private AbstractBaseQuery query;
  private QueryFragment previousQuery;


  public TranslatorContext() {
  }

  public TranslatorContext(String alias){
    targetAlias=alias;
  }

  /**
   * Clears the gathered parameters and the counter, but leaves the alias, query and previous
   * fragment as they are.
   */
  public void reset(){
    parameterSeq=0;
    parameters.clear();
  }

  public String getTargetAlias() {
    return targetAlias;
  }

  public void setTargetAlias(String alias) {
    targetAlias = alias;
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }

  public void setParameters(Map<String, Object> parameters) {
    this.parameters = parameters;
  }

  public int getParameterSeq() {
    return parameterSeq;
  }

  public void setParameterSeq(int parameterSeq) {
    this.parameterSeq = parameterSeq;
  }

  public void incrementParameterSeq(){
    parameterSeq++;
  }

  public void putParameter(String name, Object value){
    parameters.put(name, value);
  }

	public AbstractBaseQuery getQuery() {
		return query;
	}

	public void setQuery(AbstractBaseQuery query) {
		this.query = query;
	}

	public QueryFragment getPreviousQuery() {
		return previousQuery;
	}
	
	public void setPreviousQuery(QueryFragment queryFragment){
		this.previousQuery=queryFragment;
	}



	/**
	 * Fetches a persistence service from the factory, then looks up the class mapping under the
	 * fully qualified name of the query's class and returns the identifier's name. It requires
	 * setQuery to have been called and a mapping to exist for that class. Each call replaces the
	 * stored persistenceService.
	 */
	public String getPrimaryKeyAttributeName(){
		persistenceService = persistenceServiceFactory.createPersistenceService();
			MappingConfiguration mappingConfiguration = persistenceService.getMappingConfiguration();
			
 
	    Map<String, ClassMapping> classMappings = mappingConfiguration.getClassMappings();
	    ClassMapping classMapping = classMappings.get(getQuery().getClazz().getName());
	    Identifier identifier = classMapping.getIdentifier();
	    String id =identifier.getName();
	  
	  return id;
	}

}
