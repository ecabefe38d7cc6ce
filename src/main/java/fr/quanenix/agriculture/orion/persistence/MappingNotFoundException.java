package fr.quanenix.agriculture.orion.persistence;

import fr.quanenix.agriculture.orion.OrionException;
import fr.quanenix.agriculture.orion.i18n.Messages;

/**
 * Cette exception est levée lorsque le ClassMapping d'une classe du metier n'a pas été trouvée
 * 
 */
public class MappingNotFoundException extends OrionException {

	private static final long serialVersionUID = 3546638806855136310L;

	/**
	 * The message is the localized prefix, the class name, then the localized suffix.
	 * String.valueOf turns a missing prefix into the text "null".
	 */
	public MappingNotFoundException(Class mappedClass) {
		super(new StringBuilder(String.valueOf(Messages.getMessage("persistence.MappingNotFoundException.classMapping")))
				.append(mappedClass.getName())
				.append(Messages.getMessage("persistence.MappingNotFoundException.notFound")).toString());

	}
}
