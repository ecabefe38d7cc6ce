package fr.quanenix.agriculture.orion.metadata.report;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.KernelHolder;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.beans.FeatureDescriptor;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.StandardELContext;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Résout les expressions EL ({@code #{...}} ou {@code ${...}}) des attributs du catalogue des rapports (libellé, nom
 * du fichier, commentaire, nom du modèle) ; un texte sans expression est rendu tel quel.
 * <p>
 * Pendant une requête JSF, l'expression est évaluée dans le contexte EL de la page (beans du noyau, variables de la
 * page). Ailleurs, elle l'est dans un contexte EL autonome où un nom désigne un bean du noyau courant, et
 * {@code messages['clé']} un texte des messages d'Orion.
 */
public class DefaultMetadataELResolver implements MetadataELResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultMetadataELResolver.class);

    /** Nom de la variable des messages d'Orion dans le contexte EL autonome. */
    public static final String MESSAGES = "messages";

    private ExpressionFactory expressionFactory;

    @Override
    public String resolve(String str) {
        // A null or plain text is returned untouched, without building any EL context.
        if (str == null || (!str.contains("#{") && !str.contains("${"))) {
            return str;
        }
        try {
            FacesContext facesContext = FacesContext.getCurrentInstance();
            // Inside a JSF request the page context is used, and StandaloneResolver is not added.
            // In that case messages['key'] only works if the page defines messages.
            if (facesContext != null) {
                ELContext elContext = facesContext.getELContext();
                // With String as the expected type, EL coerces a null result to an empty string.
                return (String) facesContext.getApplication().getExpressionFactory()
                        .createValueExpression(elContext, str, String.class).getValue(elContext);
            }
            ExpressionFactory factory = getExpressionFactory();
            StandardELContext elContext = new StandardELContext(factory);
            elContext.addELResolver(new StandaloneResolver());
            return (String) factory.createValueExpression(elContext, str, String.class).getValue(elContext);
        } catch (ELException e) {
            LOGGER.warn("Expression du catalogue des rapports non résolue : {} ({})", str, e.getMessage());
            return str;
        }
    }

    private ExpressionFactory getExpressionFactory() {
        // Created on the first use outside JSF, then reused for later calls.
        if (expressionFactory == null) {
            expressionFactory = ExpressionFactory.newInstance();
        }
        return expressionFactory;
    }

    /** Les noms de premier niveau hors JSF : les messages d'Orion, puis les beans du noyau courant. */
    private static final class StandaloneResolver extends ELResolver {

        /**
         * A lookup-only map. containsKey is true for every non-null key, and entrySet is empty, so
         * its size is 0 and iteration sees nothing. A missing key gives ???key??? and a warning
         * from Messages.
         */
        private static final Map<String, String> MESSAGES_MAP = new AbstractMap<String, String>() {
            @Override
            public String get(Object key) {
                return key == null ? null : Messages.getMessage(key.toString());
            }

            @Override
            public boolean containsKey(Object key) {
                return key != null;
            }

            @Override
            public Set<Map.Entry<String, String>> entrySet() {
                return Collections.emptySet();
            }
        };

        @Override
        public Object getValue(ELContext context, Object base, Object property) {
            // Handles only top-level names. Returning null without marking the property resolved
            // lets the other resolvers of the context try, including for messages['key'].
            if (base != null || property == null) {
                return null;
            }
            String name = property.toString();
            // Checked before the kernel beans, so a kernel bean named "messages" cannot be reached
            // here.
            if (MESSAGES.equals(name)) {
                context.setPropertyResolved(true);
                return MESSAGES_MAP;
            }
            Kernel kernel = KernelHolder.getKernel();
            if (kernel != null && kernel.containsBean(name)) {
                context.setPropertyResolved(true);
                return kernel.getBean(name);
            }
            return null;
        }

        @Override
        public Class<?> getType(ELContext context, Object base, Object property) {
            return null;
        }

        @Override
        public void setValue(ELContext context, Object base, Object property, Object value) {
        }

        @Override
        public boolean isReadOnly(ELContext context, Object base, Object property) {
            return true;
        }

        @Override
        public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
            return null;
        }

        @Override
        public Class<?> getCommonPropertyType(ELContext context, Object base) {
            // Top-level names are strings.
            return base == null ? String.class : null;
        }
    }
}
