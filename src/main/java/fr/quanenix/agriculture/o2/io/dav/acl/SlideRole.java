package fr.quanenix.agriculture.o2.io.dav.acl;

import fr.quanenix.agriculture.o2.io.dav.ResourceProperty;

/**
 * Implémentation de l'interface {@link Role} pour le serveur de contenu Slide.
 * <br/>
 * Un rôle est créé sous l'espace de nom <code>/slide/roles</code> du serveur
 * distant. Les utilisateurs sont associés au rôle au travers de la propriété
 * <code>group-member-set</code>.
 * 
 */
public class SlideRole extends SlidePrincipal implements Role {
	/**
	 * L'espace de noms Slide pour les rôles.
	 */
	private static final String SLIDE_ROLES_PATH = "slide/roles/";

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanenix.agriculture.o2.io.dav.acl.Role#addUser(fr.quanenix.agriculture
	 * .o2.io.dav.acl.User)
	 */
	public boolean addUser(User user) {
		// Membres actuels du role, echappes comme ils ont ete ecrits
		super.getCollectionResource().setRelativePath(SLIDE_ROLES_PATH + name);
		// Without the property, the member list starts empty and the new user becomes the only
		// member.
		ResourceProperty members = super.getCollectionResource().getProperty("group-member-set");
		String currentMembers = members == null ? ""
				: escapeXml(members.getValue());

		// NODE A INSERER : NODE TEST
		String XML_USER_DEFINITION = "&lt;D:href xmlns:D='DAV:'&gt;/users/"
				+ escapeXml(user.getName()) + "&lt;/D:href&gt;";

		// The whole member list is rewritten: the previous members followed by the new user's
		// href.
		ResourceProperty users = new ResourceProperty();
		String GROUP_MEMBER_PROPERTY = "group-member-set";
		users.setName(GROUP_MEMBER_PROPERTY);
		users.setNamespace("DAV:");
		users.setValue(currentMembers + XML_USER_DEFINITION);

		// Set again so that the write goes to the role's own path.
		super.getCollectionResource().setRelativePath(SLIDE_ROLES_PATH+name);
		
		boolean result = super.getCollectionResource().addProperty(users);

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanenix.agriculture.o2.io.dav.acl.Principal#create()
	 */
	public boolean create() {
		// Etiquette role
		super.getCollectionResource().setRelativePath( getPrincipalPath()+ name);

		// Création du role sous l'espace de noms de Slide
		boolean result = super.getCollectionResource().make();
		return result;
	}

	@Override
	protected String getPrincipalPath() {
		// create() builds its path from this prefix, so create and addUser address the same role.
		return SLIDE_ROLES_PATH;
	}

	/**
	 * Echappe les caracteres speciaux XML d'un texte.
	 */
	private static String escapeXml(String text) {
		// & is replaced first, or the & of each new entity would be escaped again: "<" gives
		// "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
