package fr.quanenix.agriculture.orion.view.helper;

import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.view.spi.ViewContextService;

import java.io.IOException;

/**
 * The view helper fragments allows to use View utilities over the whole layers
 * of the application.
 */
public final class ViewHelper {

    /**
     * Private constructor to avoid the instanciation of the ViewHelper.
     */
    private ViewHelper() {
        // Do nothing.
    }

    /**
     * Return the ViewContextService service instance.
     * 
     * @return The ViewContextService service.
     */
    private static ViewContextService getViewContextService() {
        // This runs on every helper call instead of being kept in a static field, so each call
        // uses whatever OrionHelper.loadService returns at that moment.
        final ViewContextService viewContextService = OrionHelper
                .loadService(ViewContextService.class);
        return viewContextService;
    }

    /**
     * Return the value of a parameter which has the given name.
     * 
     * @param name Parameter name.
     * @param <T> Parameter type.
     * @return The parameter value.
     */
    public static <T> T getParameter(final String name) {
        final ViewContextService viewContextService = getViewContextService();
        // T is inferred at the call site and is not checked here. A wrong type shows up as a
        // ClassCastException where the caller assigns the result.
        return viewContextService.getParameter(name);
    }

    /**
     * Resolve a component reference such as #{user.firstName} and return the
     * value. The argument is the name of the value that will be resolved by the
     * framework,<br/>
     * i.e., the complete expression is built generically by surrounding it by
     * <code>#\{</code> and <code>\}</code>. No type of value is enforced, this
     * value will be resolved and return as an object reference.
     * 
     * @param name The component logic name as defined in JSF.
     * @param <T> The component value type.
     * @return The component value.
     */
    public static <T> T resolve(final String name) {
        final ViewContextService viewContextService = getViewContextService();
        // This takes only the name inside the braces, e.g. user.firstName. boundToContext and
        // isBoundToContext take the full #{...} expression instead.
        return viewContextService.resolve(name);
    }

    /**
     * Bound the given value to the current context under the given expression.<br/>
     * eg: <code>boundToContext("#\{user.firstName\}", "Joe")</code>: bound the
     * String "Joe" to the context expression <code>#\{user.firstName\}</code>.
     * 
     * @param expression The expression to which the value will be bound.
     * @param value The value
     */
    public static <T> void boundToContext(final String expression, final T value) {
        final ViewContextService viewContextService = getViewContextService();
        // T only lets any value type be passed. It adds no type check against the expression's
        // target.
        viewContextService.boundToContext(expression, value);
    }

    /**
     * Indicate if the given expression is bound to the current context.<br/>
     * eg: <code>isBoundToContext("#\{user.firstName\}")</code> returns
     * <code>true</code> if the data represented by
     * <code>#\{user.firstName\}</code> is bound to the current context.
     * 
     * @param expression The expression to inspect.
     * @return <code>true</code> if the given expression is bound to the current
     *         context.
     */
    public static boolean isBoundToContext(final String expression) {
        final ViewContextService viewContextService = getViewContextService();
        // Same full-expression form as boundToContext, e.g. "#{user.firstName}", not the bare name
        // used by resolve.
        return viewContextService.isBoundToContext(expression);
    }

    /**
     * Return the current context path.
     * 
     * @return The current context path.
     */
    public static String getContextPath() {
        final ViewContextService viewContextService = getViewContextService();
        return viewContextService.getContextPath();
    }

    /**
     * Encode the given URL with all necessary informations (session number,
     * cookies indicators, etc.) for the URL to target correctly its resource.
     * 
     * @param url URL to encode.
     * @return The URL ready to use.
     */
    public static String encodeURL(final String url) {
        final ViewContextService viewContextService = getViewContextService();
        return viewContextService.encodeURL(url);
    }

    /**
     * Indicate that the HTTP request-response processing life cycle must be
     * stopped here.
     */
    public static void responseComplete() {
        final ViewContextService viewContextService = getViewContextService();
        viewContextService.responseComplete();
    }

    /**
     * Redirect the user to the given URL.
     * 
     * @param url The target URL.
     * @throws IOException Exception occurred during the redirection.
     */
    public static void redirectTo(final String url) throws IOException {
        final ViewContextService viewContextService = getViewContextService();
        // The IOException from the service is passed to the caller unchanged; nothing is caught
        // here.
        viewContextService.redirectTo(url);
    }

}
