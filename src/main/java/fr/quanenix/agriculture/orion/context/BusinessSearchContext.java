package fr.quanenix.agriculture.orion.context;

/**
 * <p>
 * Contexte de recherche Business.<BR>
 * Possede, contrairement a un BusinessContext classique, la maniere de gerer la Stack lorsqu'il est dispose, 
 * et des criteres d'optimisation de la recherche si elle est cacheable.
 * </p>
 */
public class BusinessSearchContext extends BusinessContext {

    /**
     * The mode is a plain String; any value can be set, but only these three constants are
     * defined.
     */
    public static final String CLOSE_PARENT_SP_MODE = "close parent mode";
    public static final String ALL_PARENTS_SP_MODE = "all parents mode";
    public static final String NONE_SP_MODE = "none mode";

    /**
     * Mode de traitement de la pile une fois le contexte dispose.
     */
    private String stackProcessMode = CLOSE_PARENT_SP_MODE;

    /**
     * Flag optimisant les recherches si la repository est susceptible de ne pas etre modifiee.
     */
    protected boolean cacheable = false;

    /**
     * Contraindre le nombre de resultats. <BR>
     * A null signifie qu'il n y a pas de contrainte.
     */
    protected Integer maxObjects;

    /**
     * Defaults to CLOSE_PARENT_SP_MODE.
     */
    public String getStackProcessMode() {
        return this.stackProcessMode;
    }

    public void setStackProcessMode(String stackProcessMode) {
        this.stackProcessMode = stackProcessMode;
    }

	public boolean isCacheable() {
		return this.cacheable;
	}

    /**
     * Off by default, so searches assume the repository may have changed.
     */
    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public Integer getMaxObjects() {
        return this.maxObjects;
    }

    /**
     * Passing null removes the limit on the number of results.
     */
    public void setMaxObjects(Integer maxObjects) {
        this.maxObjects = maxObjects;
    }
}
