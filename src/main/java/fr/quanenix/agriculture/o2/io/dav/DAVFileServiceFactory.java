/*
 * Builds DAVFileService instances from a URL, user name and password kept in the factory's fields.
 * createFileService(Map) first copies the map's "userName", "userPassword" and "url" entries into
 * those fields, then delegates to the no-argument createFileService, so the values stay set for
 * later calls. getFileServiceParameters returns the same three keys, so its result can be passed
 * back to createFileService(Map).
 */
package fr.quanenix.agriculture.o2.io.dav;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.FileServiceException;
import fr.quanenix.agriculture.o2.io.FileServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DAVFileServiceFactory implements FileServiceFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(DAVFileServiceFactory.class);

    // Le nom utilis? pour cette usine
    private String name;

    // Propri?t? d'identification sur le DAVSERS
    private String userName;

    private String userPassword;

    // Adresse de connection du DAVSERS qui reprensente un repertoires.
    private String url;

    @Override
    public FileService createFileService() throws FileServiceException {
        FileService fileService = null;
        try {
            // The DAVFileService constructor only stores the three values and opens no connection,
            // so a bad URL shows up later, when connect creates the connection.
            fileService = new DAVFileService(getUrl(),getUserName(),getUserPassword());

            LOGGER.debug("Cr\u00e9ation du service webdav de gestion de fichier :URL :" + getUrl());
        }
        catch (Exception e) {
            throw new FileServiceException("Impossible de cr\u00e9er un instance de FilePersistenceService", e);
        }
        return fileService;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param theName
     *            The name to set.
     */
    public void setName(String theName) {
        this.name = theName;
    }

    public String getUrl() {
        return url;
    }



    public String getUserName() {
		return userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUrl(String url) {
        this.url = url;
    }



    public void setUserName(String user) {
		this.userName = user;
	}

	public void setUserPassword(String pwd) {
		this.userPassword = pwd;
	}




    @Override
    public Map getFileServiceParameters() {
        Map fileServiceParameters = new HashMap();
        fileServiceParameters.put("userName",getUserName());
        fileServiceParameters.put("userPassword",getUserPassword());
        // These keys must match the ones read in createFileService(Map).
        fileServiceParameters.put("url",getUrl());

        return fileServiceParameters;
    }

    @Override
    public FileService createFileService(final Map parameters) {
        // Overwrites the factory's fields. A missing key sets the field to null, a null map throws
        // NullPointerException, and a non-String value throws ClassCastException.
        setUserName((String) parameters.get("userName"));
        setUserPassword((String) parameters.get("userPassword"));
        setUrl((String) parameters.get("url"));

        return createFileService();
    }


}
