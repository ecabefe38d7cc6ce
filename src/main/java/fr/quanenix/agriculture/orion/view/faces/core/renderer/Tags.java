package fr.quanenix.agriculture.orion.view.faces.core.renderer;

/**
 * Class regroupant les énumérations de constantes xhtml et css.
 */
public class Tags {

    /**
     * Style class for invisible elements.
     */
    public static final String INVISIBLE_CLASS = "o-invisible";

    /**
     * Enum des attributs html.
     */
    public static enum Attributes {
        /**
         * L'attribut href.
         */
        HREF,
        /**
         * L'attribut class.
         */
        CLASS,
        /**
         * L'attribut styleClass.
         */
        STYLE_CLASS("styleClass"),
        /**
         * L'attribut id.
         */
        ID,
        /**
         * L'attribut title.
         */
        TITLE,
        /**
         * L'attribut escape.
         */
        ESCAPE,
        /**
         * L'attribut disabled.
         */
        DISABLED,
        /**
         * L'attribut onclick.
         */
        ONCLICK,
        /**
         * L'attribut role.
         */
        ROLE,
        /**
         * L'attribut data-o-role.
         */
        ROLE_ORION("data-o-role");

        /**
         * String representation of the enum field.
         */
        private String stringRepresentation;

        /**
         * Constructor for specific use.
         * 
         * @param stringRepresentation
         *            String representation of this enum element
         */
        Attributes(final String stringRepresentation) {
            // An explicit string is needed where the attribute name is not the lowercased constant
            // name, such as "styleClass" or "data-o-role".
            this.stringRepresentation = stringRepresentation;
        }

        /**
         * Default constructor.
         */
        Attributes() {
            this(null);
        }

        /**
         * @return this object as string, whether in the form of the enum name, in lowercase, or in the form of the
         *         string representation (if one was provided).
         */
        @Override
        public String toString() {
            // Constants without an explicit string render as their lowercased name: HREF becomes
            // "href" and ONCLICK becomes "onclick". Renaming such a constant changes the emitted
            // attribute name.
            if (stringRepresentation != null) {
                return stringRepresentation;
            } else {
                return super.toString().toLowerCase();
            }
        }
    }

    /**
     * Enum des balises xhtml.
     */
    public static enum Xhtml {
        /**
         * Balise a.
         */
        A, /**
         * Balise button.
         */
        BUTTON, /**
         * Balise article.
         */
        ARTICLE, /**
         * Balise section.
         */
        SECTION, /**
         * Balise div.
         */
        DIV, /**
         * Balise h2.
         */
        H2, /**
         * Balise h4.
         */
        H4, /**
         * Balise li.
         */
        LI, /**
         * Balise span.
         */
        SPAN, /**
         * Balise strong.
         */
        STRONG, /**
         * Balise ul.
         */
        UL, /**
         * Balise p.
         */
        P, /**
         * Balise hr.
         */
        HR, /**
         * Balise table.
         */
        TABLE, /**
         * Balise caption.
         */
        CAPTION, /**
         * Balise thead.
         */
        THEAD, /**
         * Balise tfoot.
         */
        TFOOT, /**
         * Balise tr.
         */
        TR, /**
         * Balise th.
         */
        TH, /**
         * Balise tbody.
         */
        TBODY, /**
         * Balise td.
         */
        TD, /**
         * Balise label.
         */
        LABEL, /**
         * Balise fieldset.
         */
        FIELDSET, /**
         * Balise legend.
         */
        LEGEND, /**
         * Balise script.
         */
        SCRIPT, /**
         * Balise i.
         */
        I;

        @Override
        public String toString() {
            // The element name is always the lowercased constant name, for example SPAN becomes
            // "span" and H2 becomes "h2". A constant's name must therefore spell the XHTML element
            // exactly.
            return super.toString().toLowerCase();
        }
    }

}
