/*
 * Creates FileService instances, with or without a parameter map, and exposes its parameters.
 */
package fr.quanenix.agriculture.o2.io;

import java.util.Map;

public interface FileServiceFactory
{
    FileService createFileService();

    FileService createFileService(Map parameters);

    Map getFileServiceParameters();
}
