package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.controller.PageController;
import fr.quanenix.agriculture.orion.controller.QueryFormControllerInterface;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.view.helper.ViewHelper;

import java.util.Collection;
import java.util.Objects;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * L'action de navigation affiche l'url donné dans une pop-up.
 */
public class ShowPopUpAction extends NavigationAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(
            ShowPopUpAction.class);

    private String url;

    private int width;

    private int height;

    private String openerController;

    /**
     * le nom de la propriété de l'objet contrôleur qui utilisera l'objet valeur
     * renvoyées par la modale.
     */
    private String propertyName;

    /**
     * La cible de la pop-up.
     */
    private String target;

    private boolean openGuide;

    /**
     * Row index of the base controller's selection, captured when the guide is opened. Null means
     * there is nothing to compare, and the guide stays valid.
     */
    private Integer currentRowIndex = null;

    public ShowPopUpAction() {
        // Aucun outcome de navigation.
        setOutcome(null);
    }

    @Override
    public Object execute() throws Exception {
        // le contrôleur courant doit accepter les mises à jour.
        Controller controller = getController();
        // The query is refreshed from the view only for controllers that implement both
        // interfaces. A failure is logged, and the pop-up still opens.
        if (controller instanceof QueryFormControllerInterface && controller instanceof ControllerListener) {
            try {
                LOGGER.debug("Mise à jour de la requête à l'entrée dans le pop-up d'action");
                controller.processControllerEvent(new ControllerEvent(getController(), "update query from view", null));
            } catch (Exception e) {
                LOGGER.warn(
                        "Impossible de procéder à la mise à jour de la requête.",
                        e);
            }
        }
        // This has to run before super.execute(). It captures the base controller's selected row,
        // which isOpenGuide later compares against.
        setOpenGuide(true);
        Object o = super.execute();
        return o;
    }

    public String getJavascript() {
        ApplicationSession applicationSession = getController().getApplicationSession();
        NavigationContext navigationContext = applicationSession.getCurrentNavigationContext();
        PageController pageController = navigationContext.getCurrentPageController();
        String targetUrl = getTargetUrl(
                navigationContext, pageController);
        // The query parameters above are appended without per-value encoding. The whole URL goes
        // through ViewHelper.encodeURL only at this point.
        return ViewHelper.encodeURL(targetUrl);
    }

    private String getTargetUrl(NavigationContext navigationContext, PageController pageController) {
        StringBuilder urlBuffer = new StringBuilder();

        String url = getUrl();
        // The url must be set before the JavaScript is built, because startsWith is called on it
        // directly.
        if (mustRewriteAbsoluteURLsLikeRelatives(url)) {
            urlBuffer.append(rewriteURLLikeRelativeFromCurrentView(url));
        } else {
            urlBuffer.append(url);
        }
        // The "?" is always added, so the configured url is expected to carry no query string of
        // its own.
        urlBuffer.append("?");

        // Le pageController ayant ouvert la pop-up
        urlBuffer.append("openerPageController=");
        urlBuffer.append(pageController.getName());

        // l'instance controleur ayant ouvert la boite de dialogue
        urlBuffer.append("&openerController=");
        urlBuffer.append(secureGetOpenerController());

        // La propriété du contrôleur appelant
        if (getPropertyName() != null) {
            urlBuffer.append("&openerProperty=");
            urlBuffer.append(getPropertyName());
        }

        if (getBaseController() instanceof ListController) {
            ListController listController = (ListController) getBaseController();
            Collection selection = listController.getSelection();
            if (selection != null && !selection.isEmpty()) {
                // Only the first element of the selection is used. With several selected rows,
                // which one this is depends on the collection's iteration order.
                Object objectSelected = selection.iterator().next();
                Integer rowIndex = listController.getListModel().findObject(objectSelected);
                // findObject returns -1 when the selected object is no longer in the list model.
                // In that case no row index is sent to the pop-up.
                if (rowIndex != -1) {
                    urlBuffer.append("&openerRowIndex=");
                    urlBuffer.append(rowIndex);
                }
            }
        }

        urlBuffer.append("&openerNavigationContext=");
        urlBuffer.append(navigationContext.getName());

        if (getController() instanceof ListController) {
            ((ListController) getController()).getSelection();
        }
        return urlBuffer.toString();
    }

    /**
     * Permet d'intégrer une url absolue comme une url relative. L'url resultera
     * de l'url appelante et il seront rendu de façon équivalente dans le
     * navigateur. Par convention, si l'url démarre par un /, on considère qu'il
     * est préceder du contextPath.
     *
     * @param url
     *            l'URL absolue telle qu'on souhaite l'afficher comme relative
     * @return URL contextuel de la view courante.
     */
    private String rewriteURLLikeRelativeFromCurrentView(String url) {
        StringBuilder rewritedUrlBuilder = new StringBuilder();

        String pathInfo = Context.getCurrentContext().getHttpServletRequest().
                getServletPath();
        StringTokenizer stringTokenizer = new StringTokenizer(pathInfo, "/");

        // The first path segment is not counted as a directory. For a servlet path "/a/b/page.jsf"
        // there are 3 tokens, so 2 "../" are added. An empty servlet path gives -1 and no prefix
        // at all.
        int nbSlash = stringTokenizer.countTokens() - 1;

        for (int i = 0; i < nbSlash; i++) {
            rewritedUrlBuilder.append("../");
        }
        rewritedUrlBuilder.append(url);
        // Joining "../../" with "/x.jsf" yields "../..//x.jsf", which this collapses to
        // "../../x.jsf". The replace is literal and affects every "//" in the URL, including any
        // inside the target path itself.
        String s = rewritedUrlBuilder.toString().replace("//", "/");
        return s;
    }

    private boolean mustRewriteAbsoluteURLsLikeRelatives(String url) {
        boolean prefixWithContextPath = false;
        // Only URLs starting with "/" are candidates. Boolean.valueOf enables the rewrite only for
        // "true", case-insensitive; any other non-empty value leaves the URL untouched.
        if (url.startsWith("/")) {
            String encodeAbsoluteUrlsLikeRelatives = (String) ViewHelper.
                    getParameter("rewriteAbsoluteURLsLikeRelatives");
            if (encodeAbsoluteUrlsLikeRelatives != null && !"".equals(
                    encodeAbsoluteUrlsLikeRelatives)) {
                prefixWithContextPath = Boolean.valueOf(
                        encodeAbsoluteUrlsLikeRelatives);
            }
        }
        return prefixWithContextPath;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Renvoyer le nom du contrôleur à partir duquel l'action a été déclenchée,
     * qui n'est pas forcément le contrôleur courant dans le navigation context.
     *
     * @return le nom de l'openerController.
     */
    public String getOpenerController() {
        return openerController;
    }

    /**
     * Permet de securiser l'appel de la méthode getOpenerController pour
     * prendre en compte la valeur par défaut.
     *
     * @return le nom d'un contrôleur jamais null.
     */
    public String secureGetOpenerController() {
        String openerController = getOpenerController();
        String name;
        if (openerController == null) {
            // valeur par défaut
            name = getController().getName();
        } else {
            name = openerController;
        }
        return name;
    }

    /**
     * Renseigne le nom du contrôleur qui a déclenché l'action (si différent du
     * contrôleur courant)
     *
     * @param openerController le nom du contrôleur à placer dans l'url.
     */
    public void setOpenerController(String openerController) {
        this.openerController = openerController;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * openGuide and currentRowIndex are left out of both hashCode and equals. Two actions with the
     * same configuration are therefore equal whatever their guide state.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + (this.url != null ? this.url.hashCode() : 0);
        hash = 47 * hash + this.width;
        hash = 47 * hash + this.height;
        hash = 47 * hash + (this.openerController != null ? this.openerController.
                hashCode() : 0);
        hash = 47 * hash + (this.propertyName != null ? this.propertyName.
                hashCode() : 0);
        hash = 47 * hash + (this.target != null ? this.target.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ShowPopUpAction other = (ShowPopUpAction) obj;
        if ((this.url == null) ? (other.url != null) : !this.url.equals(
                other.url)) {
            return false;
        }
        if (this.width != other.width) {
            return false;
        }
        if (this.height != other.height) {
            return false;
        }
        if ((this.openerController == null) ? (other.openerController != null)
                : !this.openerController.equals(other.openerController)) {
            return false;
        }
        if ((this.propertyName == null) ? (other.propertyName != null)
                : !this.propertyName.equals(other.propertyName)) {
            return false;
        }
        if ((this.target == null) ? (other.target != null) : !this.target.
                equals(other.target)) {
            return false;
        }
        return true;
    }

    /**
     * doit retourner true si le contrôleur appelant est encore valide.
     * bsasiquement, on vérifie si la ligne présentée par le contrôleur base est
     * identique à l'ancienne ligne.
     *
     * @return true si la ligne courante est encore celle d'origine.
     */
    public boolean isOpenGuide() {
        // If no row was captured at opening, the guide is always considered valid. Otherwise,
        // clearing or changing the selection makes it invalid, because the current index (possibly
        // null) no longer equals the captured one.
        if (openGuide) {
            if (currentRowIndex == null) {
                return true;
            } else {
                return Objects.equals(currentRowIndex, findCurrentRowIndex());
            }
        }
        return openGuide;
    }

    public void setOpenGuide(boolean openGuide) {
        if (openGuide) {
            // The capture is only attempted for a ListController base, since findCurrentRowIndex
            // casts unconditionally.
            if (getBaseController() instanceof ListController) {
                this.currentRowIndex = findCurrentRowIndex();
            }

        } else {
            // Closing the guide drops the captured row, so the next opening starts from a fresh
            // capture.
            this.currentRowIndex = null;
        }
        this.openGuide = openGuide;
    }

    public Integer findCurrentRowIndex() {
        // Throws ClassCastException when the base controller is not a ListController, so callers
        // must check this first. Unlike getTargetUrl, -1 is returned as-is when the selected
        // object is missing from the model.
        ListController listController = (ListController) getBaseController();
        Collection selection = listController.getSelection();
        Integer rowIndexResult = null;
        if (selection != null && !selection.isEmpty()) {
            Object objectSelected = selection.iterator().next();
            Integer rowIndex = listController.getListModel().findObject(objectSelected);
            rowIndexResult = rowIndex;
        }
        // rowIndexResult null indique une absence de sélection.
        return rowIndexResult;
    }

}
