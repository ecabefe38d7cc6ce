package fr.quanenix.agriculture.orion.metadata.report;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.Metadata;
import fr.quanenix.agriculture.orion.report.Target;

/**
 * Report target metadata.
 */
public class TargetMetadata implements Metadata {

    private static final long serialVersionUID = 1L;
    protected String type;
    /**
     * Boxed so that an unset flag stays null. isDefaultTarget reads null as false, while
     * getDefaultTarget returns it as is.
     */
    protected Boolean defaultTarget;

    /**
     * Gets type.
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * sets type.
     *
     * @param type target type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the defaut target flag.
     * 
     * @return the defaut target flag
     */
    public Boolean getDefaultTarget() {
        return defaultTarget;
    }

    /**
     * Indicates if this target class is the default target or not.
     * 
     * @return true if this target class is the defautl target else false
     */
    public boolean isDefaultTarget() {
        if (defaultTarget != null) {
            return defaultTarget;
        }
        return false;
    }

    /**
     * Sets the default target flag.
     * 
     * @param defaultTarget the default target flag
     */
    public void setDefaultTarget(Boolean defaultTarget) {
        this.defaultTarget = defaultTarget;
    }

    /**
     * Gets the String representation of the target, that is its type.
     * 
     * @return the target string representation
     */
    public String toString() {
        return type;
    }
    
    /**
     * Gets target for this target metadata
     *
     * @return the target type of this target metadata
     */
    public Target getTarget() {
    	// Unlike the other metadata classes, failures here become the unchecked
    	// OrionRuntimeException, with the cause attached. Each call returns a new instance.
    	try {
    		Target target = (Target) Class.forName(getType()).newInstance();
    		return target;
    	} catch (ClassNotFoundException e) {
            throw new OrionRuntimeException(Messages.getMessage("metadata.report.TargetMetadata.unvalableTarget") + this.getType(), e);
    	} catch (InstantiationException e) {
    		throw new OrionRuntimeException(Messages.getMessage("metadata.report.TargetMetadata.unvalableTarge") + this.getType(), e);
    	} catch (IllegalAccessException e) {
    		throw new OrionRuntimeException(Messages.getMessage("metadata.report.TargetMetadata.unvalableTarge") + this.getType(), e);
    	}
    }

}
