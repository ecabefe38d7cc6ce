package fr.quanenix.agriculture.o2.io.dav.acl;

import fr.quanenix.agriculture.o2.io.dav.ResourceProperty;

/**
 * Implémentation de l'interface {@link User} pour le serveur de contenu Slide.
 * <br/>
 * <p>
 * Un {@link SlideUser} a un nom et un mot de passe. Il est créé sous l'espace
 * de nom <code>/slide/users</code> du serveur distant, le mot de passe étant
 * affecté au travers de la propriété <code>password</code>.
 * </p>
 * 
 */
public class SlideUser extends SlidePrincipal implements User {
	/**
	 * Le mot de passe associé au compte d'utilisateur.
	 */
	private String password;

	/**
	 * Chemin de l'espace de nom propre aux comptes d'utilisateurs Slide.
	 */
	private static final String SLIDE_USERS_PATH = "slide/users/";

	/**
	 * Le nom de la propriété password associée à l'utilisateur.
	 */
	private static final String PASSWORD = "password";

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanenix.agriculture.o2.io.dav.acl.User#setPassword(java.lang.String)
	 */
	public void setPassword(String passWord) {
		// Only stored; create() is what writes it to the server.
		this.password = passWord;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanenix.agriculture.o2.io.dav.acl.Principal#create()
	 */
	@Override
	public boolean create() {
		// Ecriture du fichier sous l'espace de noms de Slide
		super.getCollectionResource().setRelativePath(SLIDE_USERS_PATH + name);
		// The property is written even if make() fails; the result is true only if both succeed.
		boolean successMake = super.getCollectionResource().make();

		// On etiquette le fichier pour obtenir un compte
		ResourceProperty login_pass = new ResourceProperty();
		login_pass.setName(PASSWORD);
		// The password is sent as a DAV:password property on the user's resource.
		login_pass.setValue(password);
		login_pass.setNamespace("DAV:");

		boolean successProperty = super.getCollectionResource().addProperty(
				login_pass);

		boolean result = successMake && successProperty;
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.quanenix.agriculture.o2.io.dav.acl.User#getPassword()
	 */
	public String getPassword() {
		return this.password;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quanenix.agriculture.o2.io.dav.acl.SlidePrincipal#getPrincipalPath()
	 */
	@Override
	protected String getPrincipalPath() {
		// Prefix of user resources, under which create() places the user's name.
		return SLIDE_USERS_PATH;
	}
}
