package fr.quanenix.agriculture.orion.helper;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.quanenix.agriculture.orion.business.Business;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Class helper
 * 
 *
 */
public final class PreferenceHelper {
	
	/**
	 * Serialize an object to XML; for business objects only the identifier fields are kept.
	 * 
	 * @param object
	 * @return the XML representation of the object
	 */
	public static String marshall(final Object object) {
		XStream xstream = new XStream(new PureJavaReflectionProvider() {
			
			@Override
			protected boolean fieldModifiersSupported(Field field) {
				// The filter applies to the class that declares a field. On Business classes only
				// id and compositeId are written, so related entities are serialized as their key
				// alone.
				Class clazz = field.getDeclaringClass();
				if (Business.class.isAssignableFrom(clazz)) {
					if ("id".equals(field.getName()) ||
						"compositeId".equals(field.getName()))
					{
						return true;
					}
					return false;
				}
				// Fields of other classes follow the provider's default modifier rules.
				return super.fieldModifiersSupported(field);
			}
		});
		return xstream.toXML(object);
	}

	/**
	 * 
	 * @param xmlObject
	 * @return the object read from the XML
	 */
	public static Object unmarshall(final String xmlObject) {
		// Parsing uses the DOM driver. It does not have to match the driver used by marshall for
		// plain XML.
		XStream xstream = new XStream(new DomDriver());
		// XStream 1.4.18+ refuse par defaut les types hors du JDK : ceux du projet sont admis
		xstream.allowTypesByWildcard(new String[] {"fr.quanenix.agriculture.**"});
		return xstream.fromXML(xmlObject);
	}
		
	/**
	 * 
	 * @param marshalledExpresssion
	 * @return the gzip-compressed bytes
	 * @throws IOException 
	 */
	public static byte[] gzipMarshalledExpression(final String marshalledExpresssion) throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream os = new GZIPOutputStream(baos);
		// Encoded with the platform default charset. ungzipMarshalledExpression decodes with the
		// same default, so the round trip holds only between JVMs with matching defaults.
		byte[] data = marshalledExpresssion.getBytes();
		os.write(data);
		// Closing writes the gzip trailer. Reading baos before close would give a truncated
		// stream.
		os.close();
		return baos.toByteArray();
	}
	
	/**
	 * 
	 * @param data
	 * @return the decompressed expression
	 * @throws IOException 
	 */
	public static String ungzipMarshalledExpression(final byte[] data) throws IOException {
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		GZIPInputStream is = new GZIPInputStream(bais);
		ByteArrayOutputStream decompressedExpression = new ByteArrayOutputStream();
		byte[] b = new byte[255];
		// GZIPInputStream.available() turns to 0 once the end of the compressed data has been
		// reached, which ends the loop. 255 is only the chunk size.
		while(is.available() == 1) {
			int i = is.read(b);
			if(i > 0) {
				decompressedExpression.write(b, 0, i);
			}
		}
		is.close();
		return new String(decompressedExpression.toByteArray());
	}

}
