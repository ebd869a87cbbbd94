package com.ixsavio.spi.client.embedded;

import com.ixsavio.spi.SpiException;
import com.ixsavio.spi.common.SpiService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service Provider Interface Factory.
 *
 */
public class SpiFactory {

  /**
   * Holds the single instance per interface handed out by getService; newService never reads or
   * fills it.
   */
  private static final Map<Class<?>,Object> cache = new HashMap<>();
  
  /**
   * Create an object of the given service interface type.
   *
   * @param <T> les classes pouvant être instanciées
   * @param ifc The service interface or abstract class
   *
   * @return A single <code>T</code> instance
   *
   */
  public static synchronized <T> T getService(Class<T> ifc) throws SpiException {
    return getService_(ifc,true);
  }
  /**
   * Builds a fresh instance on every call, bypassing the cache.
   */
  public static <T> T newService(Class<T> ifc) throws SpiException {
    return getService_(ifc,false);
  }
  private static <T> T getService_(Class<T> ifc,boolean singleton) throws SpiException {
    // The unchecked cast holds because only an instance of ifc is ever stored under ifc.
    T s=singleton?(T)cache.get(ifc):null;
    if(s==null) {
      try {
        Iterable<T> load = SpiService.load(ifc);
        // Only the first instance is taken; SpiService.load already rejects a second declaration.
        for(Iterator<T> iterator = load.iterator();iterator.hasNext();) {
          s = iterator.next();
          if(singleton) cache.put(ifc,s);
          break;
        }
      } catch(SpiException e) {
        throw e;
      } catch(Exception e) {
        Logger.getLogger(SpiFactory.class.getName()).log(Level.SEVERE,null,e);
        throw new SpiException(e.getMessage());
      }
    }
    // Reached when no resource declares an implementation, so callers never receive null.
    if(s==null) {
      throw new SpiException("No implementation for "+ifc);
    }
    return s;
  }
}
