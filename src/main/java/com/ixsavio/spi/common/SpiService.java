package com.ixsavio.spi.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;

/**
 * Générateur des services.  Comparable à l'implémentation de <code>java.util.ServiceLoader</code>.
 * Fonctionne pour une implémenation unique.
 *
 * @see <code>java.util.ServiceLoader</code>
 */
@SuppressWarnings({ "BroadCatchBlock","TooBroadCatch","UseSpecificCatch" })
public class SpiService {

  // Declarations are resources named by this prefix plus the interface's binary name, one class
  // name per line.
  public static final String SPI_DIRECTORY = "META-APP/spi/";

  public static final Class<?> EMPTY_CLASS_ARRAY[] = new Class[] { };
  public static final Object EMPTY_OBJECT_ARRAY[] = new Object[] { };

  /**
   * Load a spi object from meta srv directory.
   *
   * @param <T> les instances à rechercher
   * @param ifc The interface of the service, may not be <code>null</code>
   *
   * @return The loaded service instances, empty if no service is declared
   *
   * @throws IOException if there was an I/O problem
   * @throws ClassNotFoundException if the service implementation was not found
   * @throws NoSuchMethodException if the service implementation was not found
   * @throws InstantiationException if the service implementation was not found
   * @throws IllegalAccessException if the service implementation was not found
   * @throws InvocationTargetException if the service implementation was not found
   * @throws IllegalArgumentException if the service implementation was not found
   */
  @SuppressWarnings("unchecked")
  public static <T> Iterable<T> load(Class<T> ifc) throws IOException,ClassNotFoundException,NoSuchMethodException,InstantiationException,IllegalAccessException,InvocationTargetException,IllegalArgumentException {
    final ClassLoader classLoader=Thread.currentThread().getContextClassLoader();
    // Every resource with that name visible to the context class loader is read, not only the
    // first, and each once: a loader that also asks its parent may list the same resource twice.
    final Enumeration<URL> found=classLoader.getResources(SPI_DIRECTORY+ifc.getName());
    final Enumeration<URL> urls=Collections.enumeration(new LinkedHashSet<>(Collections.list(found)));
    Collection<T> services=new ArrayList<>();
    while(urls.hasMoreElements()) {
      final URL url=urls.nextElement();
      InputStream is=url.openStream();
      try {
        BufferedReader br=new BufferedReader(new InputStreamReader(is,"UTF-8"));
        while(true) {
          String line=br.readLine();
          if(line==null) {
            break;
          }
          // Text after '#' is a comment, so blank or comment-only lines are skipped.
          final int indx=line.indexOf('#');
          if(indx>=0) {
            line=line.substring(0,indx);
          }
          line=line.trim();
          if(line.length()>0) {
            // At most one implementation in total: a second non-empty line, even in another
            // resource, fails with IOException.
            if(services.size()>=1) {
              throw new IOException("Found more than one implementation for "+ifc);
            }
            try {
              Class<?> clz=Class.forName(line,true,classLoader);
              Class<? extends T> impl=clz.asSubclass(ifc);
              T srv=newInstance(impl);
              services.add(srv);
            } catch(Throwable ex) {
              throw new IOException(line+" cannot be instantiate");
            }
          }
        }
      } finally {
        // Closed even when a declaration fails.
        is.close();
      }
    }
    // Empty when no resource declares an implementation.
    return services;
  }

  // Calls the no-argument constructor; setAccessible lets private constructors be used.
  public static <T> T newInstance(Class<T> clazz) throws SecurityException,NoSuchMethodException,IllegalArgumentException,InstantiationException,IllegalAccessException,InvocationTargetException {
    final Class<?> enclosingClass=clazz.getEnclosingClass();
    T instance;
    // A static nested class is built like a top-level one; an inner class first needs an instance
    // of its enclosing class, built recursively.
    if(enclosingClass!=null) {
      // Cas d'une classe interne
      if((clazz.getModifiers()&java.lang.reflect.Modifier.STATIC)!=0) {
        Constructor<T> ctor=clazz.getDeclaredConstructor(EMPTY_CLASS_ARRAY);
        ctor.setAccessible(true);
        instance=ctor.newInstance(EMPTY_OBJECT_ARRAY);
      } else {
        // ATTENTION: Cas qui ne peut pas exister si la classe interne où externe n'existe pas
        Object instanceOfEnclosingClass=newInstance(enclosingClass);
        // An inner class's no-argument constructor takes the enclosing instance as its only
        // parameter.
        Constructor<T> ctor=clazz.getDeclaredConstructor(new Class<?>[] { enclosingClass });
        ctor.setAccessible(true);
        instance=ctor.newInstance(new Object[] { instanceOfEnclosingClass });
      }
    } else {
      Constructor<T> ctor=clazz.getDeclaredConstructor(EMPTY_CLASS_ARRAY);
      ctor.setAccessible(true);
      instance=ctor.newInstance(EMPTY_OBJECT_ARRAY);
    }
    return instance;
  }

}
