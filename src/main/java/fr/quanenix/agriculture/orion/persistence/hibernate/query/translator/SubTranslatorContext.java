/*
 * Lets a nested translation share its parent's parameter map and parameter sequence, so names
 * generated inside a sub-translation keep counting from the parent's numbers and their values land
 * in the parent's map. Target alias, query and previous query stay local to this context.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator;

import java.util.Map;

public class SubTranslatorContext extends TranslatorContext{
	private final TranslatorContext parentTranslatorContext;

	public SubTranslatorContext(TranslatorContext parentTranslatorContext){
		this.parentTranslatorContext=parentTranslatorContext;
	}
	
	/**
	 * Left empty so that resetting a nested context cannot clear the parameters and sequence it
	 * shares with the parent.
	 */
	@Override
	public void reset(){
		
	}
	
	@Override
	public Map<String, Object> getParameters(){
		return parentTranslatorContext.getParameters();
	}

	@Override
	public void setParameters(Map<String, Object> parameters){
		parentTranslatorContext.setParameters(parameters);
	}

	@Override
	public int getParameterSeq(){
		return parentTranslatorContext.getParameterSeq();
	}

	@Override
	public void setParameterSeq(int parameterSeq){
		parentTranslatorContext.setParameterSeq(parameterSeq);
	}

	@Override
	public void incrementParameterSeq(){
		parentTranslatorContext.incrementParameterSeq();
	}

	@Override
	public void putParameter(String name, Object value){
		parentTranslatorContext.putParameter(name, value);
	}
}
