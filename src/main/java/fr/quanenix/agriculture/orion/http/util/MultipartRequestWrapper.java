package fr.quanenix.agriculture.orion.http.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Requête multipart/form-data décodée par commons-fileupload : les champs de formulaire deviennent des
 * paramètres (avec ceux de l'URL), les fichiers sont rendus par {@link #getFileItem(String)}.
 * <p>
 * Le corps est lu au premier accès aux paramètres ou aux fichiers, avec l'encodage de la requête à ce
 * moment-là (UTF-8 s'il n'y en a pas), pour que celui posé par JSF s'applique. Si le conteneur décode lui-même
 * les requêtes multipart de la servlet ({@code @MultipartConfig}), ses paramètres et ses {@link Part} sont repris.
 */
public class MultipartRequestWrapper extends HttpServletRequestWrapper {

	private static final String DEFAULT_ENCODING = "UTF-8";

	/** Taille maximale de la requête en octets, -1 sans limite. */
	private final long sizeMax;

	/**
	 * Stays null until the body has been read. parse() treats a non-null value as "done", so this
	 * must be the last field assigned.
	 */
	private Map<String, String[]> parameters;

	private Map<String, FileItem> fileItems;

	public MultipartRequestWrapper(HttpServletRequest request) {
		this(request, -1);
	}

	public MultipartRequestWrapper(HttpServletRequest request, long sizeMax) {
		super(request);
		this.sizeMax = sizeMax;
	}

	/** Vrai si la requête est un POST multipart (à envelopper). */
	public static boolean isMultipart(HttpServletRequest request) {
		return ServletFileUpload.isMultipartContent(request);
	}

	/** Le fichier envoyé sous ce nom de champ, null s'il n'y en a pas. */
	public FileItem getFileItem(String name) {
		parse();
		return fileItems.get(name);
	}

	/** Les fichiers envoyés, par nom de champ. */
	public Map<String, FileItem> getFileItems() {
		parse();
		return Collections.unmodifiableMap(fileItems);
	}

	@Override
	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		return (values == null || values.length == 0) ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		parse();
		String[] values = parameters.get(name);
		// Returns a copy so that callers cannot change the stored values.
		return (values == null) ? null : values.clone();
	}

	@Override
	public Enumeration<String> getParameterNames() {
		parse();
		return Collections.enumeration(parameters.keySet());
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		parse();
		return Collections.unmodifiableMap(parameters);
	}

	/**
	 * Synchronized because the request body can be read only once, so two threads asking for
	 * parameters at the same time must not both parse it.
	 */
	private synchronized void parse() {
		if (parameters != null) {
			return;
		}
		// Checked first because, once the container has decoded the body itself,
		// commons-fileupload would find it already consumed.
		if (parseParts()) {
			return;
		}
		Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
		// paramètres de l'URL
		for (Map.Entry<String, String[]> entry : super.getParameterMap().entrySet()) {
			values.put(entry.getKey(), new ArrayList<String>(Arrays.asList(entry.getValue())));
		}
		Map<String, FileItem> files = new HashMap<String, FileItem>();
		// Read at first access, not in the constructor, so an encoding set later by JSF applies.
		// The same encoding decodes the part headers (field and file names) and the field values.
		String encoding = getCharacterEncoding() != null ? getCharacterEncoding() : DEFAULT_ENCODING;
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		// -1 means no limit. A larger body raises FileUploadException, which is rethrown as
		// IllegalStateException.
		upload.setSizeMax(sizeMax);
		upload.setHeaderEncoding(encoding);
		try {
			for (FileItem item : upload.parseRequest((HttpServletRequest) getRequest())) {
				if (item.isFormField()) {
					List<String> list = values.get(item.getFieldName());
					if (list == null) {
						list = new ArrayList<String>();
						values.put(item.getFieldName(), list);
					}
					list.add(item.getString(encoding));
				} else {
					// One file per field name: a later file sent under the same name replaces the
					// earlier one.
					files.put(item.getFieldName(), item);
				}
			}
		} catch (FileUploadException e) {
			throw new IllegalStateException("Lecture de la requete multipart impossible : " + e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Encodage inconnu : " + encoding, e);
		}
		Map<String, String[]> result = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, List<String>> entry : values.entrySet()) {
			result.put(entry.getKey(), entry.getValue().toArray(new String[0]));
		}
		fileItems = files;
		// Assigned after fileItems, because its non-null value makes later calls skip parsing.
		parameters = result;
	}

	/**
	 * Quand le conteneur décode lui-même le corps multipart (servlet déclarée {@code @MultipartConfig}, comme la
	 * FacesServlet de JSF 2.2), ses paramètres portent les champs et ses {@link Part} les fichiers : le corps n'est
	 * plus lisible par commons-fileupload.
	 *
	 * @return faux si le conteneur ne décode pas cette requête
	 */
	private boolean parseParts() {
		HttpServletRequest request = (HttpServletRequest) getRequest();
		Collection<Part> parts;
		try {
			parts = request.getParts();
		} catch (IllegalStateException | ServletException e) {
			// pas de configuration multipart pour cette servlet : corps lu par commons-fileupload
			return false;
		} catch (IOException e) {
			throw new IllegalStateException("Lecture de la requete multipart impossible : " + e.getMessage(), e);
		}
		Map<String, FileItem> files = new HashMap<String, FileItem>();
		DiskFileItemFactory factory = new DiskFileItemFactory();
		for (Part part : parts) {
			// A part without a submitted file name is a plain field, which is already in the
			// container's parameters.
			if (part.getSubmittedFileName() == null) {
				continue;
			}
			// The part is copied into a disk FileItem, so getFileItem returns the same type
			// whichever path decoded the body.
			FileItem item = factory.createItem(part.getName(), part.getContentType(), false, part.getSubmittedFileName());
			try (InputStream in = part.getInputStream(); OutputStream out = item.getOutputStream()) {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} catch (IOException e) {
				throw new IllegalStateException("Lecture du fichier " + part.getSubmittedFileName() + " impossible", e);
			}
			files.put(part.getName(), item);
		}
		fileItems = files;
		// The container's parameters hold both the URL values and the form fields.
		parameters = new LinkedHashMap<String, String[]>(super.getParameterMap());
		return true;
	}
}
