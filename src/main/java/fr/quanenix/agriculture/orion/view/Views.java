package fr.quanenix.agriculture.orion.view;

/**
 * Orion views. The views listed and referenced here doesn't define any
 * extension.
 */
public abstract class Views {

    /**
     * Reload the current page.
     */
    public static final String RELOAD_VIEW = null;

    /**
     * Empty link action. Use this navigation outcome when you want to do
     * nothing in the action method.
     */
    public static final String EMPTY_LINK_ACTION = "EmptyLinkAction";

    /**
     * Home page. Be careful to correctly choose the extension (JSF or XHTML).
     */
    public static final String HOME = "/index.xhtml";
}
