package fr.quanenix.agriculture.orion.view;

/**
 * The Renderable interface indicate the possibility for an object to be
 * rendered or not.<br/>
 * This interface is especially useful for class implementing a business
 * interface or representing a business concept.
 */
public interface Renderable {

    /**
     * Name of the rendered attribute.
     */
    String ATT_RENDERED = "rendered";

    /**
     * Name of the render lock attribute.
     */
    String ATT_RENDERED_LOCKED = "renderedLocked";

    /**
     * Return <code>true</code> if the object is rendered.
     *
     * @return <code>true</code> if the object is rendered.
     */
    boolean isRendered();

    /**
     * Indicate if an object is rendered or not.
     *
     * @param rendered <code>true</code> if the object is rendered.
     */
    void setRendered(final boolean rendered);

    /**
     * Lock or unlock the rendered attribute.
     *
     * @param renderedLocked <code>true</code> to lock the rendered attribute.
     */
    void setRenderedLocked(final boolean renderedLocked);

    /**
     * Return <code>true</code> if the object render is locked.
     *
     * @return <code>true</code> if the object render is locked.
     */
    boolean isRenderedLocked();

}
