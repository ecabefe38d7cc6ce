package fr.quanenix.agriculture.orion.factory;

import fr.quanenix.agriculture.orion.Factory;
import fr.quanenix.agriculture.orion.http.RequestHandler;

/**
 * Factory for {@link RequestHandler}
 * 
 *
 */
public interface RequestHandlerFactory extends Factory {
    /**
     * 
     * @return the request handler instance
     */
    RequestHandler createRequestHandler() throws Exception;
}
