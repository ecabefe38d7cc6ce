/*
 * Declares a getter and setter pair for one String property name.
 */
package fr.quanenix.agriculture.orion.file;

public interface FileDescriptorHolder {

    public String getFileDescriptorPropertyName();

    public void setFileDescriptorPropertyName(String propertyName);

}
