/*
 * Declares a factory, extending Factory, that builds FileService instances with or without an
 * options map and reports their parameters as a map.
 */
package fr.quanenix.agriculture.orion.factory;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.orion.Factory;

import java.util.Map;

public interface FileServiceFactory extends Factory {

    public FileService createFileService();

    public FileService createFileService(Map options);

    public Map getFileServiceParameters();

}
