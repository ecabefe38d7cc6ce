package fr.quanenix.agriculture.orion.view.faces.standard.component.action.file;

import fr.quanenix.agriculture.orion.action.ShowFileAction;
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

import javax.faces.component.UICommand;
import javax.faces.component.html.HtmlCommandButton;
import javax.faces.component.html.HtmlCommandLink;

/**
 * Fenêtre des composants ShowFile* : un fichier que le navigateur montre (format qui n'impose pas le téléchargement)
 * s'ouvre dans une fenêtre à part, de la taille donnée s'il y en a une ; un fichier à télécharger est reçu sans
 * quitter la page. Le clic ouvre la fenêtre et y envoie le formulaire, dont la cible est rendue aussitôt après.
 */
final class ShowFileWindow {

    /** Nom de la fenêtre où les fichiers sont montrés. */
    static final String WINDOW_NAME = "orionShowFile";

    /**
     * Static helper only; never instantiated.
     */
    private ShowFileWindow() {
    }

    /**
     * Pose sur la commande le script qui ouvre la fenêtre du fichier, si le navigateur le montre.
     *
     * @param value le fichier du composant
     */
    static void apply(UICommand command, Object value, Integer width, Integer height) {
        String onclick = (String) command.getAttributes().get(Tags.Attributes.ONCLICK.toString());
        if (onclick != null && onclick.contains(WINDOW_NAME)) {
            onclick = onclick.substring(onclick.indexOf("/*" + WINDOW_NAME + "*/") + WINDOW_NAME.length() + 4);
        }
        // Only a FileDescriptor whose format does not force download gets the window. For any
        // other value, an earlier script is still removed.
        if (value instanceof FileDescriptor
                && !ShowFileAction.getFormat(((FileDescriptor) value).getFileName()).isForceDownload()) {
            // For example, width 800 and height 600 give
            // "width=800,height=600,resizable=yes,scrollbars=yes". With neither set, features stay
            // empty and the browser picks the size.
            StringBuilder features = new StringBuilder();
            if (width != null) {
                features.append("width=").append(width.intValue()).append(',');
            }
            if (height != null) {
                features.append("height=").append(height.intValue()).append(',');
            }
            if (features.length() > 0) {
                features.append("resizable=yes,scrollbars=yes");
            }
            // Opens or reuses the named window and points the form at it for this submit. The old
            // target is restored after the click, so later submits stay on the page. this.form
            // covers buttons; links fall back to the closest form.
            String script = "var f=this.form||jQuery(this).closest('form')[0],t=f.target;window.open('','" + WINDOW_NAME
                    + "','" + features + "');f.target='" + WINDOW_NAME + "';setTimeout(function(){f.target=t;},0);/*"
                    + WINDOW_NAME + "*/";
            // Prepended so that it runs before the existing onclick.
            onclick = onclick == null ? script : script + onclick;
        }
        // An empty handler is dropped rather than rendered as an empty attribute.
        if (onclick != null && onclick.isEmpty()) {
            onclick = null;
        }
        // Only HTML buttons and links take the handler; other command types are left unchanged.
        if (command instanceof HtmlCommandButton) {
            ((HtmlCommandButton) command).setOnclick(onclick);
        } else if (command instanceof HtmlCommandLink) {
            ((HtmlCommandLink) command).setOnclick(onclick);
        }
    }
}
