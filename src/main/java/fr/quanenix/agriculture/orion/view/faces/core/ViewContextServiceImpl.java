/*
 * Adapts the view SPI to the JSF request in progress by fetching FacesContext.getCurrentInstance()
 * on every call and handing off to EL, the external context or the servlet response. The instance
 * keeps no state of its own, so every method needs an active faces request on the calling thread.
 */
package fr.quanenix.agriculture.orion.view.faces.core;

import fr.quanenix.agriculture.orion.view.spi.ViewContextService;

import java.io.IOException;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.VariableResolver;
import javax.servlet.http.HttpServletResponse;

public class ViewContextServiceImpl implements ViewContextService {

    /**
     * A name wrapped in "#{...}" is evaluated as an EL value expression. Any other name is looked
     * up as a bare variable through the application's VariableResolver. A null name gives null,
     * and the result is cast unchecked to the caller's T.
     */
    @Override
    public <T> T resolve(String name) {
        if (name == null) {
            return null;
        }

        if (name.startsWith("#{") && name.endsWith("}")) {
            FacesContext facesContext = getCurrentFacesContext();
            ELContext elContext = facesContext.getELContext();

            ExpressionFactory expressionFactory = facesContext.getApplication()
                    .getExpressionFactory();

            ValueExpression valueExpression = expressionFactory.createValueExpression(elContext,
                    name, Object.class);

            return (T) valueExpression.getValue(elContext);
        } else {
            FacesContext facesContext = FacesContext.getCurrentInstance();
            VariableResolver variableResolver = facesContext.getApplication()
                    .getVariableResolver();

            return (T) variableResolver.resolveVariable(facesContext, name);
        }
    }

    /**
     * A name with no "#{...}" parses as literal text, so it is handed to resolve as a variable
     * lookup. For example, "user" resolves the variable user, while "#{user.name}" is evaluated
     * directly. Either way the name counts as bound only when the result is non-null.
     */
    @Override
    public boolean isBoundToContext(String name) {
        if (name == null) {
            return false;
        }

        FacesContext facesContext = getCurrentFacesContext();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory = facesContext.getApplication()
                .getExpressionFactory();
        ValueExpression valueExpression = expressionFactory.createValueExpression(
                elContext, name, Object.class);

        if (valueExpression != null && (valueExpression.isLiteralText()
                ? this.<Object>resolve(name)
                : valueExpression.getValue(elContext)) != null) {
            return true;
        }

        return false;
    }

    @Override
    public String getContextPath() {
        return getCurrentFacesContext().getExternalContext()
                .getRequestContextPath();
    }

    @Override
    public String encodeURL(String url) {
        FacesContext context = getCurrentFacesContext();
        return context.getExternalContext().encodeResourceURL(url);
    }

    @Override
    public void responseComplete() {
        FacesContext context = getCurrentFacesContext();
        context.responseComplete();
    }

    /**
     * The external response is cast to HttpServletResponse, so this only works in a servlet
     * container. sendRedirect fails if the response is already committed.
     */
    @Override
    public void redirectTo(String url) throws IOException {
        HttpServletResponse httpServletResponse = (HttpServletResponse) getCurrentFacesContext()
                .getExternalContext().getResponse();
        httpServletResponse.sendRedirect(url);
    }

    private FacesContext getCurrentFacesContext() {
        return FacesContext.getCurrentInstance();
    }

    /**
     * The expression string is used verbatim as the session-map key and is not evaluated as EL.
     */
    @Override
    public <T> void boundToContext(String expr, T value) {
        FacesContext.getCurrentInstance().getExternalContext().getSessionMap()
                .put(expr, value);
    }

    /**
     * A request-scope attribute of the same name takes precedence over the context init parameter.
     * The init parameter is read first either way, and the result is null when neither exists.
     */
    public <T> T getParameter(String name) {
        FacesContext context = getCurrentFacesContext();

        String initParamValue = context.getExternalContext().getInitParameter(
                name);

        if (context.getExternalContext().getRequestMap().containsKey(name)) {
            return (T) context.getExternalContext().getRequestMap().get(name);
        } else {
            return (T) initParamValue;
        }
    }
}
